/*
 * Hides the unpublished tip in the chat room fragment when clicked, then saves a true flag to
 * preferences for the current forum.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;

import com.syledor.tapatalkpro.util.PreferenceUtil;
import shared.util.text.builder.StringHelper;

class UnpublishedTipClickListener implements View.OnClickListener {
    final ChatRoomFragment fragment;

    UnpublishedTipClickListener(ChatRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tip is hidden and takes up no layout space.
        this.fragment.unpublishedTip.setVisibility(View.GONE);
        // The key is per forum: a forum id of 42 gives has_shown_unpublished_tip_in_chatroom42.
        // apply() writes in the background without blocking the click.
        PreferenceUtil.getPrefs(this.fragment.activity).edit().putBoolean(StringHelper.newBuilder("has_shown_unpublished_tip_in_chatroom").append(this.fragment.forum.getId()).toString(), true).apply();
    }
}
