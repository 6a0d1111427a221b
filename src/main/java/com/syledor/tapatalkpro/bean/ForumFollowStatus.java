/*
 * Maps stored codes 1 and 2 to AUTO_SSO and DELAY, and any other code to UNDEFINED. It decides
 * whether login is delayed, with UNDEFINED deferring to the caller's default.
 */
package com.syledor.tapatalkpro.bean;

public enum ForumFollowStatus {
    UNDEFINED(0),// default value
    AUTO_SSO(1),// sso login
    DELAY(2),// delay login
    ;

    private int value = 0;
    ForumFollowStatus(int value) {
        this.value = value;
    }

    public static ForumFollowStatus valueOf(int value) {
        switch (value) {
            case 1:
                return AUTO_SSO;
            case 2:
                return DELAY;
            case 0:
            default:
                return UNDEFINED;
        }
    }

    /**
     * Inverts shouldDelay with an inverted default, so UNDEFINED returns defValue:
     * shouldAutoSso(true) calls shouldDelay(false) and returns true.
     */
    public boolean shouldAutoSso(boolean defValue) {
        return !shouldDelay(!defValue);
    }

    public boolean shouldDelay(boolean defValue) {
        switch (this) {
            case UNDEFINED:
                return defValue;
            case AUTO_SSO:
                return false;
            case DELAY:
            default:
                return true;
        }
    }

    public int value() {
        return value;
    }
}
