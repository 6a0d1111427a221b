package com.syledor.tapatalkpro.forum.sso;

/**
 * The state of a forum account joined through the Tapatalk ID, as the account list stores it.
 */
public class SsoStatus {

    public enum ErrorStatus {
        SSO_SUCCESS_MEMBER(1),
        SSO_SUCCESS_ADMIN(2),
        SINGIN_REQUIRED(3),
        FORUM_ACCOUNT_BANNED(4);

        private final int value;

        ErrorStatus(int value) {
            this.value = value;
        }

        /** The code stored with the forum account. */
        public int value() {
            return value;
        }
    }
}
