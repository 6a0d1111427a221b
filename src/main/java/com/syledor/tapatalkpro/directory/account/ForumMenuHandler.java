/*
 * Adds list-ordering and expand callbacks to the menu listener; ForumMenuDialog queries the four
 * position checks to choose entries and calls the other three on a tap.
 */
package com.syledor.tapatalkpro.directory.account;

import android.view.View;

import com.syledor.tapatalkpro.bean.TapatalkForum;

public interface ForumMenuHandler extends MenuActionListener {
    void moveToTop(TapatalkForum forum, int position, View anchorView);
    void moveToEnd(TapatalkForum forum, int position, View anchorView);
    void toggleExpand(Object target, int position, View anchorView);
    boolean canMoveToTop(int position);
    boolean canMoveToEnd(int position);
    boolean hasSubforums(int position);
    boolean isExpanded(int position);
}
