/*
 * The callbacks ForumMenuDialog needs from any caller: removing an item and handling add-more.
 */
package com.syledor.tapatalkpro.directory.account;

import android.view.View;

import com.syledor.tapatalkpro.bean.ForumListItem;

public interface MenuActionListener {
    void removeForum(ForumListItem target, int position, View anchorView);
    void onAddMore();
}
