/*
 * Wraps a single ItemType per row of the profile list; the fragment builds one item per type, in
 * order, and switches on getType to handle clicks.
 */
package com.syledor.tapatalkpro.directory.profile;

public class EntryProfileItem {
    private ItemType type;

    public EntryProfileItem(ItemType type) {
        this.type = type;
    }

    public ItemType getType() {
        return type;
    }

    public enum ItemType {
        Profile, UnConfirmEmail, SilentTid, FollowList, Space, NarrowSpace, MiddleSpace,
        Setting, ConnectUs, Vip, PushSetting, FeedSetting, EditProfile, Groups,
        AppVer, SignOut, @Deprecated CreateProboardForum, DividerOuter, DividerInner,
        SectionCPF, MyPosts, MyHistory, MyResourse, AppVersion, SilentTidCard, TellFriends, MyAccount
    }
}
