/*
 * Dialog button listener that sends the text field's current contents to the fragment's settings
 * updater as a request of type 5, then hides the keyboard. The keyboard is hidden as soon as the
 * request is issued, not when the result arrives. On success the callback's second argument is
 * stored as the forum's welcome message and also passed to updateWelcomeMessage. On failure that
 * argument is shown as a toast.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.forum.createforum.ForumSettingsUpdater;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class WelcomeMessageClickListener implements DialogInterface.OnClickListener {
    private final ForumFeedFragment owner;
    private final EditText editText;

    WelcomeMessageClickListener(ForumFeedFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.settingsUpdater.updateForumField(ForumSettingsUpdater.UpdateRequest.create(5,
                        editText.getText().toString()),
                new ForumSettingsUpdater.ResultCallback() {
                    @Override
                    public void onResult(boolean success, String errorMessage) {
                        if (success) {
                            owner.forumStatus.tapatalkForum.setWelcomeMessage(errorMessage);
                            owner.updateWelcomeMessage(errorMessage);
                        } else {
                            StringUtils.showToast(owner.activity, errorMessage);
                        }
                    }
                });
        TkUtils.hideKeyboard(owner.activity, editText);
    }
}
