/*
 * OK handler of the new-password dialog: reads the text of two EditTexts when pressed and passes
 * both to ForgetPasswordFragment.changePassword, which validates and sends them.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;
import android.widget.EditText;

import app.common.util.text.StringHelper;

class PasswordResetConfirmListener implements DialogInterface.OnClickListener {
    final ForgetPasswordFragment fragment;
    final EditText usernameEdit;

    /**
     * ForgetPasswordFragment passes its new-password field first and the confirm field second, so
     * usernameEdit holds the new password here.
     */
    PasswordResetConfirmListener(ForgetPasswordFragment fragment,
                                 EditText usernameEdit,
                                 EditText passwordEdit) {
        this.fragment = fragment;
        this.usernameEdit = usernameEdit;
        this.passwordEdit = passwordEdit;

    }
    final EditText passwordEdit;

    @Override
    public void onClick(DialogInterface dialogInterface,
                        int i) {
        // Text is read at click time, not when the listener was built.
        String inputUserName = StringHelper.getText(usernameEdit);
        String inputPwd = StringHelper.getText(passwordEdit);

        fragment.changePassword(inputUserName, inputPwd);
    }
}
