/*
 * Sends text typed into a dialog as the new value of one forum field, chosen by the option's type,
 * through the activity's group service. On success the option shows the new text. For a name or
 * description change, the activity's forum is updated, its favorite copy refreshed and an event
 * posted with the forum id and the text. For a welcome message, only a welcome-message update is
 * posted. On failure the returned content, the server's error text, is shown as a toast.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.ForumUpdateOption;

class EditForumClickListener implements DialogInterface.OnClickListener {

    final ManageGroupActivity activity;
    final ForumUpdateOption option;
    final EditText textInput;

    EditForumClickListener(ManageGroupActivity activity, ForumUpdateOption option, EditText textInput) {
        this.activity = activity;
        this.option = option;
        this.textInput = textInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // updateForumField may reject the text before sending, for example a two-letter name, and
        // then shows its own toast and never calls this callback.
        activity.groupService.updateForumField(ForumSettingsUpdater.UpdateRequest.create(activity.getOptionType(option), textInput.getText().toString()), new ForumSettingsUpdater.ResultCallback() {
            @Override
            public void onResult(boolean result, String content) {
                // On success content is the value that was sent, not text echoed by the server, so
                // the option shows exactly what the user typed.
                if (result) {
                    option.setDescription(content);
                    int updateType = activity.getOptionType(option);
                    // 3: name, 4: description, 5: welcome message
                    if (updateType == 3) {
                        activity.getForum().setName(content);
                        new ForumManager().updateIfFavorite(activity, activity.getForum());
                        int fid = activity.forumStatus.getId();
                        EventMessage e = new EventMessage("update_forum_name");
                        e.getData().put("forumid", fid);
                        e.getData().put("param_forum_update_content", content);
                        ForumUtils.postEvent(e);
                    } else if (updateType == 4) {
                        activity.getForum().setDescription(content);
                        new ForumManager().updateIfFavorite(activity, activity.getForum());
                        int fid = activity.forumStatus.getId();
                        EventMessage e = new EventMessage("update_forum_decp");
                        e.getData().put("forumid", fid);
                        e.getData().put("param_forum_update_content", content);
                        ForumUtils.postEvent(e);
                    } else if (updateType == 5) {
                        ForumUtils.postWelcomeMessageUpdate(activity.forumStatus.getId(), content);
                    }
                } else {
                    StringUtils.showToast(activity, content);
                }
            }
        });
    }
}
