package com.syledor.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.image.ImageResult;
import com.syledor.tapatalkpro.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Avatar and picture helpers: the email avatar url, showing a loaded image result in a view, and
 * the size and EXIF turn of a picture file.
 */
public class AvatarUrlBuilder {

    /** The avatar url of an email address (MD5 of the trimmed lower-case address), at that size. */
    public static String build(String email, int size) {
        String hash = StringUtils.md5(email == null ? "" : email.trim().toLowerCase(Locale.US));
        return "https://www.gravatar.com/avatar/" + hash + "?s=" + size + "&d=404";
    }

    /** Shows a loaded image: a bitmap, or a drawable such as an animated GIF. */
    public static void displayImage(ImageView view, ImageResult result) {
        if (view == null || result == null) return;
        Object value = result.getValue();
        if (value instanceof Bitmap) {
            view.setImageBitmap((Bitmap) value);
        } else if (value instanceof Drawable) {
            view.setImageDrawable((Drawable) value);
        }
    }

    public static void displayResult(ImageView view, ImageResult result) {
        displayImage(view, result);
    }

    public static void applyImage(ImageView view, ImageResult result) {
        displayImage(view, result);
    }

    public static void setImage(ImageView view, ImageResult result) {
        displayImage(view, result);
    }

    /** How far the picture must be turned to stand upright, from its EXIF orientation. */
    public static int getRotationDegrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Size in bytes of the file behind a uri, 0 when it cannot be read. */
    public static int getFileSize(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return (int) cursor.getLong(0);
        } catch (Exception ignored) {
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return 0;
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) total += read;
            return (int) total;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Size in KB, rounded down. */
    public static int getImageSizeKb(Context context, Uri uri) {
        return getFileSize(context, uri) / 1024;
    }
}
