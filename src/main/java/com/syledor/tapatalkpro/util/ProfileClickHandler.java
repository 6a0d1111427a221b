package com.syledor.tapatalkpro.util;

/**
 * Holds the device id once it has been read and formatted for request URLs, so ad requests need
 * not read it again; null until it is stored.
 */
public class ProfileClickHandler {

    public static String cachedDeviceId;
}
