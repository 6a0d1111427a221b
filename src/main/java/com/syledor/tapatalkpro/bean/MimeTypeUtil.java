package com.syledor.tapatalkpro.bean;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The MIME type of a file by its extension ("jpg" gives "image/jpeg"); null for an extension
 * the system doesn't know.
 */
public class MimeTypeUtil {

    public static String getMimeTypeFromExtension(String extension) {
        if (extension == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    public static String getMimeType(String extension) {
        return getMimeTypeFromExtension(extension);
    }
}
