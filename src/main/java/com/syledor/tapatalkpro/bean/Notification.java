/*
 * Holds values only: each count is written through a setter, and of the counts only the total
 * badge number has a getter. The entry list is created with the object and has no setter, so it is
 * never null, and callers add entries to the list that getNotificationDatas returns.
 */
package com.syledor.tapatalkpro.bean;

import java.util.ArrayList;

/**
 * One page of the notification feed: the unread counts, the badge numbers and the parsed entries.
 */
public class Notification {

    private int unreadSubCount;
    private int unreadMeCount;
    private int unreadMsgCount;
    private int unreadTotalCount;
    private int countSinceLastvisit;
    private int totalBadgeNumber;
    private int subBadgeNumber;
    private int youBadgeNumber;
    /**
     * A new page starts with this list empty.
     */
    private ArrayList<NotificationData> notificationDatas = new ArrayList<>();

    public void setUnreadSubCount(int unreadSubCount) {
        this.unreadSubCount = unreadSubCount;
    }

    public void setUnreadMeCount(int unreadMeCount) {
        this.unreadMeCount = unreadMeCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public void setUnreadTotalCount(int unreadTotalCount) {
        this.unreadTotalCount = unreadTotalCount;
    }

    public void setCountSinceLastvisit(int countSinceLastvisit) {
        this.countSinceLastvisit = countSinceLastvisit;
    }

    /**
     * Zero until setTotalBadgeNumber is called, since int fields default to 0.
     */
    public int getTotalBadgeNumber() {
        return totalBadgeNumber;
    }

    public void setTotalBadgeNumber(int totalBadgeNumber) {
        this.totalBadgeNumber = totalBadgeNumber;
    }

    public void setSubBadgeNumber(int subBadgeNumber) {
        this.subBadgeNumber = subBadgeNumber;
    }

    public void setYouBadgeNumber(int youBadgeNumber) {
        this.youBadgeNumber = youBadgeNumber;
    }

    public ArrayList<NotificationData> getNotificationDatas() {
        return notificationDatas;
    }
}
