/*
 * On each edit of the tag search field, shows the clear button only for non-blank text and then
 * runs a new search.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ObSearchTagTextWatcher implements TextWatcher {
    final ObSearchTagActivity activity;

    ObSearchTagTextWatcher(ObSearchTagActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads and trims the field's current text, so text made only of spaces counts as empty
        // and hides the button; the search still runs in that case.
        if (activity.searchEdit.getText().toString().trim().length() == 0) {
            activity.clearButton.setVisibility(View.INVISIBLE);
        } else {
            activity.clearButton.setVisibility(View.VISIBLE);
        }
        activity.performSearch();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
