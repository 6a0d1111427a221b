/*
 * Watches the search field. After each edit it shows or hides the clear button and pushes the
 * trimmed text into the activity's querySubject.
 */
package com.syledor.tapatalkpro.forum.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.syledor.tapatalkpro.util.StringUtils;

class SearchTextWatcher implements TextWatcher {
    final ForumSearchListActivity activity;
    final ImageView clearButton;

    SearchTextWatcher(ForumSearchListActivity activity, ImageView clearButton) {
        this.activity = activity;
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text made only of whitespace counts as empty, so it hides the clear button.
        if (StringUtils.isEmpty(s.toString().trim()))
            clearButton.setVisibility(View.GONE);
        else
            clearButton.setVisibility(View.VISIBLE);
        // Every edit is pushed, empty text included, so clearing the field also reaches the
        // query's listeners.
        activity.querySubject.onNext(s.toString().trim());
    }
}
