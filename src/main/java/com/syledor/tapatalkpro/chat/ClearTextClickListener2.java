package com.syledor.tapatalkpro.chat;

import android.view.View;
import android.widget.EditText;

class ClearTextClickListener2 implements View.OnClickListener {
    final EditText editText;

    ClearTextClickListener2(ChatAddPeopleFragment ac, EditText et) {
        editText = et;
    }

    @Override
    public void onClick(View v) {
        editText.setText("");
    }
}
