package com.syledor.tools;

/**
 * State of the in-app bug report log setting ("instabuglogenable" in the default preferences).
 */
public class InstabugConfig {

    /** Set once the setting has been read from the server's user info in this process. */
    public static boolean synced = false;
}
