/*
 * Submit-button listener for the protected-subforum login dialog. It sends the typed password and
 * the subforum through ForumLoginHelper, routes the login response back into
 * SubforumActions.handleLoginResponse, and hides the keyboard.
 */
package com.syledor.tapatalkpro.activity.forum.subforum;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumLoginHelper;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class LoginSubmitListener implements DialogInterface.OnClickListener {
    final SubforumActions owner;
    final EditText input;
    final Subforum subforum;

    LoginSubmitListener(SubforumActions owner, EditText input, Subforum subforum) {
        this.owner = owner;
        this.input = input;
        this.subforum = subforum;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires owner.context to be an Activity. The password is read once, when the
        // button is clicked.
        new ForumLoginHelper(owner.forumStatus, (Activity) owner.context).login(input.getText().toString(), subforum,
                new ForumLoginHelper.LoginCallback() {
                    @Override
                    public void onResponse(EngineResponse response) {
                        owner.handleLoginResponse(response, subforum);
                    }
                });
        // The keyboard is hidden as soon as the login request has been started, without waiting
        // for the response.
        TkUtils.hideKeyboard(owner.context, input);
    }
}
