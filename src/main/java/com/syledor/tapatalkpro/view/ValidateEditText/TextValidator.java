package com.syledor.tapatalkpro.view.ValidateEditText;

import android.util.Patterns;

/**
 * Checks the text of a sign-up or login field by its type. Screens pick their messages by the
 * position of a Result, so the order of Result is fixed.
 */
public class TextValidator {

    public static final int USERNAME_MIN_LENGTH = 3;
    public static final int USERNAME_MAX_LENGTH = 20;
    public static final int PASSWORD_MIN_LENGTH = 4;
    public static final int PASSWORD_MAX_LENGTH = 32;

    public enum Type {
        EMAIL, PASSWORD, USERNAME_TID
    }

    public enum Result {
        SUCCESS, EMPTY, NAN, PROCESSING, EMAIL_INVALIDATE, USERNAME_TOO_SHORT, USERNAME_TOO_LONG,
        USERNAME_DUPLICATED, USERNAME_FORMAT_INVALIDATE, EMAIL_DUPLICATED, PASSWORD_TOO_SHORT,
        PASSWORD_TOO_LONG;

        public boolean isSuccess() {
            return this == SUCCESS;
        }

        public boolean isLengthTooShort() {
            return this == USERNAME_TOO_SHORT || this == PASSWORD_TOO_SHORT;
        }
    }

    /** The result of the local checks of this type; remote checks (duplicates) come later. */
    public static Result validate(Type type, CharSequence text) {
        String value = text == null ? "" : text.toString().trim();
        if (value.length() == 0) {
            return Result.EMPTY;
        }
        switch (type) {
            case EMAIL:
                return Patterns.EMAIL_ADDRESS.matcher(value).matches() ? Result.SUCCESS : Result.EMAIL_INVALIDATE;
            case PASSWORD:
                if (value.length() < PASSWORD_MIN_LENGTH) return Result.PASSWORD_TOO_SHORT;
                if (value.length() > PASSWORD_MAX_LENGTH) return Result.PASSWORD_TOO_LONG;
                return Result.SUCCESS;
            case USERNAME_TID:
            default:
                if (value.length() < USERNAME_MIN_LENGTH) return Result.USERNAME_TOO_SHORT;
                if (value.length() > USERNAME_MAX_LENGTH) return Result.USERNAME_TOO_LONG;
                // Letters of any script, digits, space, dot, dash and underscore.
                if (!value.matches("[\\p{L}\\p{N} ._-]+")) return Result.USERNAME_FORMAT_INVALIDATE;
                return Result.SUCCESS;
        }
    }
}
