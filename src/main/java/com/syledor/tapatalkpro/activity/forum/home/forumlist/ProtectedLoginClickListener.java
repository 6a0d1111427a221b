package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;

/**
 * Submit button of a protected subforum's password dialog: logs in to the subforum and hands
 * the reply to the opener.
 */
class ProtectedLoginClickListener implements DialogInterface.OnClickListener {
    final SubforumOpener opener;
    final EditText input;
    final Subforum subforum;

    ProtectedLoginClickListener(SubforumOpener opener, EditText input, Subforum subforum) {
        this.opener = opener;
        this.input = input;
        this.subforum = subforum;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        opener.loginHelper.login(input.getText().toString(), subforum, new ForumLoginHelper.LoginCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                opener.onLoginResponse(response, subforum);
            }
        });
        TkUtils.hideKeyboard(opener.activity, input);
    }
}
