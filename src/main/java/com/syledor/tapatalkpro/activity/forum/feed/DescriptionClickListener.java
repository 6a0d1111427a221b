/*
 * Dialog button listener that sends the text field's current contents to the fragment's settings
 * updater as a request of type 4, then hides the keyboard. The keyboard is hidden as soon as the
 * request is issued, not when the result arrives. On success the callback's second argument is
 * stored as the forum description, and the list and header are redrawn. On failure that same
 * argument is shown as a toast.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.forum.createforum.ForumSettingsUpdater;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class DescriptionClickListener implements DialogInterface.OnClickListener {
    final ForumFeedFragment owner;
    final EditText editText;

    DescriptionClickListener(ForumFeedFragment owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.settingsUpdater.updateForumField(ForumSettingsUpdater.UpdateRequest.create(4,
                        editText.getText().toString()),
                new ForumSettingsUpdater.ResultCallback() {
                    @Override
                    public void onResult(boolean success, String errorMessage) {
                        if (success) {
                            owner.forumStatus.tapatalkForum.setDescription(errorMessage);
                            owner.adapter.notifyDataSetChanged();
                            owner.refreshHeader();
                        } else {
                            StringUtils.showToast(owner.activity, errorMessage);
                        }
                    }
                });
        TkUtils.hideKeyboard(owner.activity, editText);
    }
}
