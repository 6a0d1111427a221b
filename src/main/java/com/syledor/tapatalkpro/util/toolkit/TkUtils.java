/*
 * Static helpers in groups with no shared state: keyboard show and hide through
 * InputMethodManager, colours and drawables picked through ThemeUtil.pickByTheme or ThemeManager,
 * name, path, mime type and size lookups on uris through content resolver queries, storing an
 * EXIF-upright copy of a picture in the media store, and sharing or downloading picture urls. Many
 * public methods are aliases that only delegate to one implementation, so behaviour, null handling
 * included, lives in that one method.
 */
package com.syledor.tapatalkpro.util.toolkit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.data.image.model.MediaItem;

import com.ralberia.chatsdk.dao.BMessage;
import com.syledor.tapatalkpro.activity.forum.newtopic.UploadFileInfo;
import com.syledor.tapatalkpro.bean.MimeTypeUtil;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Toolkit helpers: keyboard, themed colours and drawables, file names and paths of content uris,
 * and sharing or saving images.
 */
public class TkUtils {

    // ---- keyboard

    public static void hideKeyboard(Context context, View view) {
        // A null context or view returns quietly; the view's window token tells the manager which
        // window's keyboard to close, and flag 0 adds no conditions.
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Hides the keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view stands in, since its token belongs to the same
        // window and still closes the keyboard.
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    /**
     * Delegates to hideKeyboard(Context, View), so nulls are handled the same way.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        // Focus is requested first because showSoftInput opens the keyboard for the view that
        // takes input; SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    // ---- themed colours and drawables

    /** The light or dark colour resource, resolved. */
    public static int getThemeColor(Context context, int lightColorRes, int darkColorRes) {
        // The id that ThemeUtil.pickByTheme returns is resolved by ContextCompat into a colour
        // int.
        return ContextCompat.getColor(context, ThemeUtil.pickByTheme(context, lightColorRes, darkColorRes));
    }

    public static int getThemedColor(Context context, int lightColorRes, int darkColorRes) {
        return getThemeColor(context, lightColorRes, darkColorRes);
    }

    public static int getColorByTheme(Context context, int lightColorRes, int darkColorRes) {
        return getThemeColor(context, lightColorRes, darkColorRes);
    }

    public static int getOrangeColor(Context context) {
        return ContextCompat.getColor(context, R.color.orange_f0642c);
    }

    /** The forum's own colour, or the app's colour when it has none. */
    public static int getForumColor(Context context, TapatalkForum forum) {
        // Color.parseColor accepts forms such as "#RRGGBB"; for example "#1E88E5" gives
        // 0xFF1E88E5, while a malformed string throws IllegalArgumentException, which is swallowed
        // so control falls through.
        if (forum != null && StringUtils.notEmpty(forum.getColor())) {
            try {
                return Color.parseColor(forum.getColor());
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Reached for a null forum, an empty colour or one that failed to parse.
        return ThemeManager.getInstance().getThemeColor(context);
    }

    /** Main text colour of the theme on a text view. */
    public static void setTextColorFromTheme(Context context, TextView textView) {
        textView.setTextColor(ThemeManager.getInstance().getActionTextColor(context));
    }

    /** Background of the theme colour (unread marks and the like). */
    public static void setViewBackground(Context context, View view) {
        view.setBackgroundColor(ThemeManager.getInstance().getThemeColor(context));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return getDrawable(context, resId);
    }

    public static Drawable getThemedDrawable(Context context, int lightRes, int darkRes) {
        return getDrawable(context, ThemeUtil.pickByTheme(context, lightRes, darkRes));
    }

    public static Drawable getThemeDrawable(Context context, int lightRes, int darkRes) {
        return getThemedDrawable(context, lightRes, darkRes);
    }

    public static int getDrawableByTheme(Context context, int lightRes, int darkRes) {
        return ThemeUtil.pickByTheme(context, lightRes, darkRes);
    }

    /** A copy of the drawable in one colour. */
    private static Drawable tint(Context context, int resId, int color) {
        Drawable drawable = getDrawable(context, resId);
        // A null drawable is passed on as null rather than tinted.
        if (drawable == null) return null;
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource; wrap lets DrawableCompat apply the tint on older API
        // levels.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Drawable tintDrawableWhite(Context context, int resId) {
        return tint(context, resId, Color.WHITE);
    }

    public static Drawable tintDrawableBlack(Context context, int resId) {
        return tint(context, resId, ContextCompat.getColor(context, R.color.text_black_3b));
    }

    /** The drawable for a light page (dark tint). */
    public static Drawable getLightThemeDrawable(Context context, int resId) {
        return tintDrawableBlack(context, resId);
    }

    /** The drawable for a dark page (white tint). */
    public static Drawable getDarkThemeDrawable(Context context, int resId) {
        return tintDrawableWhite(context, resId);
    }

    /** Restarts the activity so a changed theme setting shows. */
    public static void refreshActivity(Activity activity) {
        if (activity == null) return;
        // The activity is finished and relaunched with its own intent, so the new instance is
        // built again and reads the changed setting.
        activity.finish();
        activity.startActivity(activity.getIntent());
    }

    // ---- files of content uris

    /** The display name of a content or file uri. */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                    null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    /** The file path of a file uri or of a media content uri, null when there is none. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        // A file uri's path is returned as is; any other uri is queried for the DATA column, and
        // any exception or empty cursor yields null.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getUriMimeType(Context context, Uri uri) {
        // The resolver's type wins; otherwise the type comes from the url's extension, lowercased
        // because MimeTypeMap matches lower-case extensions, so "JPG" becomes "jpg" and maps to
        // "image/jpeg".
        String type = context.getContentResolver().getType(uri);
        if (type != null) return type;
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Puts the picture into the media store upright (turned by its EXIF orientation) and returns
     * its content uri as text.
     */
    public static String insertRotatedImage(Context context, File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // A file that does not decode as a bitmap is reported as an IOException, as a store
        // failure is further down.
        if (bitmap == null) throw new IOException("Not an image: " + file);
        int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Only the three plain rotations are handled; every other EXIF value, flips included,
        // counts as 0 and leaves the bitmap untouched.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Rotating by 90 or 270 swaps the sides, so a 4000x3000 photo tagged ROTATE_90 is
            // stored as 3000x4000; filter true smooths the resampling.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // insertImage returns the new content uri as text, or null when storing fails, which
        // becomes an IOException so callers have one failure path.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, file.getName(), null);
        if (url == null) throw new IOException("Could not store " + file);
        return url;
    }

    public static String getContentUri(Context context, File file) throws IOException {
        return insertRotatedImage(context, file);
    }

    // ---- sharing

    /** Shares the picture's url. */
    public static void shareImageItem(Context context, MediaItem item) {
        // Only the url text is shared, not the image bytes.
        shareText(context, item.getOriginImageUrl());
    }

    /** Shares a chat image message: its picture's url. */
    public static void shareMessage(Context context, BMessage message) {
        shareText(context, message.getOriginImageUrl());
    }

    /** Saves the picture to the phone's downloads through the download manager. */
    public static void saveImageToGallery(Context context, MediaItem item) {
        android.app.DownloadManager manager =
                (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(item.getOriginImageUrl());
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);
        // The file goes to the public Pictures folder under a name made from "tapatalk_" and the
        // current milliseconds, so repeated saves get distinct names.
        request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_PICTURES,
                "tapatalk_" + System.currentTimeMillis() + ".jpg");
        // Media scanning lets galleries list the file, and the notification stays after the
        // download completes.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        manager.enqueue(request);
        // The toast shows as soon as the request is queued, before the download has finished.
        StringUtils.showToast(context, R.string.util_image_saving);
    }

    private static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Without an app that handles ACTION_SEND, startActivity would throw
        // ActivityNotFoundException, so nothing is done in that case.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        }
    }

    /**
     * Name, mime type and size of the file behind the uri, read from the content resolver or, when
     * it has nothing, from the uri itself.
     */
    public static UploadFileInfo getUploadFileInfo(Context context, Uri uri) {
        String url, filename, mimeType;
        int size;
        Cursor returnCursor = null;

        try {
            // The five columns are read back by position (0 to 4), so their order here must match
            // the getString and getInt indices below.
            returnCursor =
                    context.getContentResolver()
                            .query(
                                    uri,
                                    new String[] {
                                        MediaStore.MediaColumns.MIME_TYPE,
                                        MediaStore.Images.Media.TITLE,
                                        OpenableColumns.SIZE,
                                        OpenableColumns.DISPLAY_NAME,
                                        MediaStore.MediaColumns.DATA,
                                    },
                                    null,
                                    null,
                                    null);

            if (returnCursor != null && returnCursor.moveToFirst()) {
                mimeType = returnCursor.getString(0);
                // TITLE is tried first and DISPLAY_NAME only when TITLE is empty.
                filename = returnCursor.getString(1);
                size = returnCursor.getInt(2);
                if (StringUtils.isEmpty((CharSequence) filename)) {
                    filename = returnCursor.getString(3);
                }
                returnCursor.getString(4);
            } else {
                // No cursor data: derive name, mime type and size from the uri itself
                url = uri.toString();
                mimeType = "";
                size = 0;
                FileInputStream fis = null;
                try {
                    // The mime type comes from the text after the last dot of the whole uri
                    // string, so ".../a.png" gives "png".
                    if (url.contains(".")) {
                        int index = url.lastIndexOf('.');
                        if (index >= 0) {
                            mimeType = MimeTypeUtil.getMimeTypeFromExtension(url.substring(index + 1));
                        }
                    }

                    File file;
                    String uploadpath = Environment.getExternalStorageDirectory() + "/";
                    // Paths under external storage are rebuilt from that root, and anything else
                    // is opened by the uri's path (the raw uri string when it has none). Only the last path segment is kept as the
                    // file name.
                    if (url.contains(uploadpath)) {
                        url = url.split(uploadpath)[1];
                        file = new File(uploadpath + url);
                    } else {
                        file = new File(uri.getPath() != null ? uri.getPath() : uri.toString());
                    }
                    if (url.contains("/")) {
                        // Keeps the last segment as the name, so "DCIM/a.jpg" becomes "a.jpg".
                        url = url.split("\\/")[url.split("\\/").length - 1];
                    }
                    fis = new FileInputStream(file);
                    // available() on a local file stream serves as its size; an IOException such
                    // as a missing file sets size to 0 but keeps the name and mime type already
                    // found.
                    size = fis.available();
                } catch (IOException e) {
                    size = 0;
                } finally {
                    if (fis != null) {
                        try {
                            // Close failures are ignored because the size has already been read.
                            fis.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }
                }
                filename = url;
            }
        } catch (Exception e) {
            // Any other exception, such as one thrown by the query, yields the default info
            // instead of partly filled values.
            return UploadFileInfo.createDefault();
        } finally {
            // The cursor is closed on every path, the early return included.
            if (returnCursor != null && !returnCursor.isClosed()) returnCursor.close();
        }

        return new UploadFileInfo(uri, filename, mimeType, size);
    }
}
