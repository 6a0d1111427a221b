/*
 * Shows a dialog that asks for a reason and, on submit, reports a post through PostModerationApi,
 * then toasts the forum's answer. The activity and forum status given at construction serve the
 * dialog, the request and the toast.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tapatalkpro.b.rxengine.PostModerationApi;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Actions a reader takes on a post of a thread that need a dialog, such as reporting it to the
 * moderators.
 */
public class ThreadActionsHelper {
    public Activity activity;
    private final ForumStatus forumStatus;

    public ThreadActionsHelper(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    /**
     * Asks for a reason and reports the post with it.
     */
    public void reportPost(final PostData post) {
        // The input is made before the dialog so the submit listener can read its text when
        // pressed; an empty reason is sent as it stands.
        final EditText reasonInput = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.report_dialog_title)
                .setView(reasonInput)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PostModerationApi(forumStatus, activity).reportPost(reasonInput.getText().toString(),
                                post.getPostId(), new AbstractEngineCallback() {
                                    @Override
                                    public void onResponse(EngineResponse response) {
                                        // The answer can arrive after the user has left the
                                        // screen, so nothing is toasted once the activity is
                                        // finishing. Otherwise the toast shows the "reported" text
                                        // on success or the engine's error message.
                                        if (!activity.isFinishing()) {
                                            Toast.makeText(activity, response.isSuccess() ? activity.getString(R.string.reported)
                                                    : response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.cancel, new HideKeyboardListener(this, reasonInput))
                .show();
    }
}
