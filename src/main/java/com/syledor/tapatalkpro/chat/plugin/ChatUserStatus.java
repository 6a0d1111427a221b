/*
 * Maps chat member status strings to enum values and back. getValue returns the string each
 * constant was built with, so getValueOf(x.getValue()) returns x for all five constants.
 */
package com.syledor.tapatalkpro.chat.plugin;

public enum ChatUserStatus {

    DEFAULT(""),
    LEFT("left"),
    BANNED("banned"),
    MEMBER("member"),
    GUEST("guest");

    private String mValue = "";

    ChatUserStatus(String value) {
        mValue = value;
    }

    /**
     * Matching is exact and case-sensitive, so anything else, including "" or "Member", gives
     * DEFAULT. A null value throws NullPointerException from the String switch.
     */
    public static ChatUserStatus getValueOf(String value) {
        switch (value) {
            case "left":
                return LEFT;
            case "banned":
                return BANNED;
            case "member":
                return MEMBER;
            case "guest":
                return GUEST;
            default:
                return DEFAULT;
        }
    }

    public String getValue() {
        return mValue;
    }
}
