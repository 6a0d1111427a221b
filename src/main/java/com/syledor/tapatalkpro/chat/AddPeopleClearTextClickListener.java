/*
 * Empties the given text field on each tap of the view this listener is set on.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;
import android.widget.EditText;

class AddPeopleClearTextClickListener implements View.OnClickListener {
    final EditText editText;

    AddPeopleClearTextClickListener(ChatAddPeopleFragment ac, EditText et) {
        editText = et;
    }

    @Override
    public void onClick(View v) {
        editText.setText("");
    }
}
