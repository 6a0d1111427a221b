/*
 * Callbacks for taps in ChatRoomViewHolder's room option rows; each gets the tapped view and the
 * adapter position.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;

 interface RoomOptionListener {
    void onSettingClick(View settingsView, int position);

    void onDisableTipClick(View tipView, int position);

    void onInboxToggle(View toggleView, int position);

    void onItemClick(View itemView, int position);

    void onMuteToggle(View toggleView, int position);
}
