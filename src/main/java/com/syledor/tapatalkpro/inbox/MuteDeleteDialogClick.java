/*
 * Carries out the pick from a chat room menu. The which index selects a label from entries, and
 * that text is compared with localized strings, so entries must hold those exact strings in the
 * order shown. Mute or unmute stores a per-room preference, sends it to a remote setting and
 * redraws the row. Hide, delete, and delete and leave change the chat room and then remove the row
 * through the fragment. The unread badge is refreshed after every click.
 */
package com.syledor.tapatalkpro.inbox;

import android.content.DialogInterface;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.forumdb.ChatRoomThreads;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

/**
 * Runs the chat room menu entry the user picked in the inbox: mute or unmute, hide, delete, or
 * delete and leave. Entries are matched by their text, as the menu shows them.
 */
class MuteDeleteDialogClick implements DialogInterface.OnClickListener {

    final InboxFragment fragment;
    final ArrayList<String> entries;
    final BThread room;
    /**
     * Adapter position of the room's row, redrawn after a mute change.
     */
    final int position;
    final CachedMessage item;

    MuteDeleteDialogClick(InboxFragment fragment, ArrayList<String> entries, BThread room, int position,
            CachedMessage item) {
        this.fragment = fragment;
        this.entries = entries;
        this.room = room;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped entry, so entries must list the labels in the order the
        // menu shows them.
        String entry = entries.get(which);
        // One key serves both the local preference and the remote setting. For example, a room
        // whose id is 42 gives "mute_room_42".
        String muteKey = "mute_room_" + room.getEntityID();
        if (entry.equals(fragment.activity.getString(R.string.notification_settings_mute))
                || entry.equals(fragment.activity.getString(R.string.unmute))) {
            // True for mute and false for unmute; the remote setting gets 1 or 0 to match.
            boolean mute = entry.equals(fragment.activity.getString(R.string.notification_settings_mute));
            PreferenceUtil.getPrefs(fragment.activity).edit().putBoolean(muteKey, mute).apply();
            ForumOpener.fetchRemote(fragment.activity,
                    ServiceUrls.addIntSettingUrl(fragment.activity, muteKey, mute ? 1 : 0), null);
            // Redraws the row so it can reflect the new mute state.
            fragment.adapter.notifyItemChanged(position);
        } else if (entry.equals(fragment.activity.getString(R.string.hide))) {
            // The same value, 2, is passed to deleteMessage below.
            ChatRoomThreads.setHideStatus(fragment.activity, room, 2);
            fragment.deleteMessage(item.getMsgId(), item.getFid(), 2);
        } else if (entry.equals(fragment.activity.getString(R.string.delete_reason_dialog_title))) {
            // The second argument is false here and true for delete and leave, which is the only
            // difference between the two branches.
            ChatManager.getInstance().deleteThread(room, false);
            fragment.deleteMessage(item.getMsgId(), item.getFid(), 2);
        } else if (entry.equals(fragment.activity.getString(R.string.delete_and_leave))) {
            ChatManager.getInstance().deleteThread(room, true);
            fragment.deleteMessage(item.getMsgId(), item.getFid(), 2);
        }
        // Runs for every pick, including a label that matches none of the four.
        fragment.updateUnreadBadge();
    }
}
