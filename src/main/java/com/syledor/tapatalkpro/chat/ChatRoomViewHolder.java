/*
 * Sets up the option view for one chat thread. The constructor decides once, from the thread's
 * kind and the user's role, which tips and setting rows are visible, and bind() fills in the
 * current values each time the row is shown. Forum rooms get a tip, the room-option row and the
 * show-in-inbox switch; invite groups get a name, description and logo block. Taps on rows and
 * switches are passed to the RoomOptionListener together with the adapter position.
 */
package com.syledor.tapatalkpro.chat;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import common.text.builder.util.StringHelper;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

class ChatRoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Receives every tap; if it is null, taps are ignored.
     */
    private RoomOptionListener listener;
    private BThread thread;
    private TextView modTip;
    private View commonTip;

    private View settingTitle;
    private View settingLayout;
    private TextView optionText;
    private View disableTip;
    private View showInInboxLayout;
    private Switch showInInboxSwitch;
    private View muteLayout;
    private Switch muteSwitch;
    private View inviteRoomInfoLayout;
    private ImageView inviteRoomLogo;
    private TextView inviteRoomName;
    private TextView inviteRoomDesc;


    ChatRoomViewHolder(View itemView, BThread thread, RoomOptionListener listener) {
        super(itemView);
        this.thread = thread;
        this.listener = listener;

        modTip = (TextView) itemView.findViewById(R.id.forum_chat_mod_admin_tip);
        commonTip = itemView.findViewById(R.id.forum_chat_common_tip);

        settingTitle = itemView.findViewById(R.id.forum_chat_option_setting_title);
        settingLayout = itemView.findViewById(R.id.forum_chat_option_setting_layout);
        optionText = (TextView) itemView.findViewById(R.id.forum_chat_option_text);
        disableTip = itemView.findViewById(R.id.forum_chat_disable_tip);
        showInInboxLayout = itemView.findViewById(R.id.forum_chat_show_in_inbox_layout);
        showInInboxSwitch = (Switch) itemView.findViewById(R.id.forum_chat_show_in_inbox_switch);

        inviteRoomInfoLayout = itemView.findViewById(R.id.invite_group_room_info_layout);
        inviteRoomLogo = (ImageView) itemView.findViewById(R.id.invite_group_room_logo);
        inviteRoomName = (TextView) itemView.findViewById(R.id.invite_group_room_name);
        inviteRoomDesc = (TextView) itemView.findViewById(R.id.invite_group_room_des);

        muteLayout = itemView.findViewById(R.id.mute_layout);
        muteSwitch =(Switch) itemView.findViewById(R.id.mute_switch);
        // Hidden by default; it is shown only in forum rooms, for users whose role is neither 1
        // nor 2 and whose user level is not 9.
        commonTip.setVisibility(View.GONE);
        if (AppHelpers.isForumRoom(thread)) {
            // Role 2 or user level 9 gets the admin tip plus the setting title, setting row and
            // disable tip; role 1 gets only the moderator tip.
            if (this.thread.getRole() == 2 || UserSession.getInstance().getUserLevel() == 9) {
                modTip.setVisibility(View.VISIBLE);
                modTip.setText(itemView.getContext().getString(R.string.forum_chat_admin_tip));
                settingTitle.setVisibility(View.VISIBLE);
                settingLayout.setVisibility(View.VISIBLE);
                disableTip.setVisibility(View.VISIBLE);
            } else if (this.thread.getRole() == 1) {
                modTip.setVisibility(View.VISIBLE);
                modTip.setText(itemView.getContext().getString(R.string.forum_chat_mod_tip));
            } else {
                commonTip.setVisibility(View.VISIBLE);
            }
            showInInboxLayout.setVisibility(View.VISIBLE);
        } else if (AppHelpers.isInviteGroup(thread)) {
            inviteRoomInfoLayout.setVisibility(View.VISIBLE);
        }
        // Listeners are attached whatever the visibility; rows left GONE receive no taps.
        settingLayout.setOnClickListener(this);
        showInInboxLayout.setOnClickListener(this);
        showInInboxSwitch.setOnClickListener(this);
        muteLayout.setOnClickListener(this);
        muteSwitch.setOnClickListener(this);
    }

    public void bind() {
        SharedPreferences sharedPreferences = PreferenceUtil.getPreferences(itemView.getContext());
        // The key is "mute_room_" plus the thread's entity ID, for example "mute_room_abc" for
        // entity "abc"; a room with no saved value counts as unmuted.
        boolean isMute = sharedPreferences.getBoolean(StringHelper.newBuilder("mute_room_").append(thread.getEntityID()).toString(), false);
        muteSwitch.setChecked(isMute);
        if (AppHelpers.isForumRoom(thread)) {
            // Room option 0 shows disabled, 1 shows member-only, and any other value shows
            // everyone-can-view.
            if (thread.getRoomOption() == 0) {
                optionText.setText(R.string.disabled);
            } else if (thread.getRoomOption() == 1) {
                optionText.setText(R.string.chatroom_member_only);
            } else {
                optionText.setText(R.string.everyone_can_view);
            }

            // The forum ID derived from the room's entity ID is checked against the forums the
            // user is in; if the user isn't in it, both switches are forced off, overriding the
            // saved mute value read above.
            if (AppHelpers.isInForum(itemView.getContext(), String.valueOf(AppHelpers.getForumIdOfRoom(thread.getEntityID())))) {
                // The inbox switch is on when the thread's user-hide flag is 0.
                showInInboxSwitch.setChecked(thread.getUserHide() == 0);
            } else {
                showInInboxSwitch.setChecked(false);
                muteSwitch.setChecked(false);
            }

        } else if (AppHelpers.isInviteGroup(thread)) {
            inviteRoomName.setText(thread.getName());
            inviteRoomDesc.setText(thread.getDescription());
        }
        if (AppHelpers.isInviteGroup(thread)) {
            // Passes the default group avatar drawable along with the logo URL.
            ImageLoader.displayImage(thread.getLogo(), inviteRoomLogo, R.drawable.group_detail_avatar);
        }
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION means the holder is not tied to an adapter item right now, for example after
        // removal while a layout is pending, so there is no position to report.
        if (listener == null || getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        switch (v.getId()) {
            case R.id.forum_chat_show_in_inbox_layout:
            // A tap on the row and a tap on the switch are reported the same way, and both pass
            // the switch view.
            case R.id.forum_chat_show_in_inbox_switch: {
                listener.onInboxToggle(showInInboxSwitch, getAdapterPosition());
            }
            break;
            case R.id.forum_chat_option_setting_layout: {
                listener.onSettingClick(v, getAdapterPosition());
            }
            break;
            case R.id.mute_layout:
            case R.id.mute_switch:
                listener.onMuteToggle(muteSwitch, getAdapterPosition());
        }
    }


}
