package com.syledor.tapatalkpro.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * The type of an image file by its first bytes (its signature), whatever its name says.
 */
public class MimeUtils {

    /**
     * "image/gif", "image/png", "image/webp", "image/bmp" or "image/jpeg"; null when the bytes
     * match none of them. Reads up to 12 bytes of the stream.
     */
    public static String detectMimeType(InputStream in) throws IOException {
        byte[] head = new byte[12];
        int read = 0;
        while (read < head.length) {
            int n = in.read(head, read, head.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        if (read >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return "image/gif";
        }
        if (read >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "image/png";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "image/webp";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "image/bmp";
        }
        if (read >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
            return "image/jpeg";
        }
        return null;
    }

    /**
     * The file name extension for the image, with its dot (".gif", ".png"...); ".jpg" when the
     * type is not known.
     */
    public static String getImageExtension(InputStream in) throws IOException {
        String type = detectMimeType(in);
        if (type == null || "image/jpeg".equals(type)) {
            return ".jpg";
        }
        return "." + type.substring("image/".length());
    }
}
