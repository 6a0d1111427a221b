/*
 * Turns an image given by a content or file Uri into JPEG bytes for upload, and also offers
 * helpers for MIME matching and for parsing an upload reply into UploadInfo. compressToLimit and
 * scaleToFit first call loadMetadata to fill mimeType, fileSize and rotation from MediaStore
 * columns and EXIF. They then decode, rotate, scale and compress into the shared outputStream
 * field and record its size in fileSize. scaleToFit falls back to compressToLimit when no
 * downscale is needed. resizeForForum and compressIfLarge work on whatever outputStream already
 * holds, so one of the first two must run before them, and release frees the held bitmap and
 * stream.
 */
package com.syledor.tools.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.MimeTypeUtil;
import com.syledor.tapatalkpro.bean.UploadInfo;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;

import compat.media.exif.ExifOrientationReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCompressor {

    /**
     * Application context taken in the constructor, so the instance does not keep the caller's
     * Activity reachable; every ContentResolver call goes through it.
     */
    private Context context;
    private Uri uri = null;

    /**
     * Filled by loadMetadata from the MediaStore row or, for file Uris that exist, from the path;
     * it can also be set from outside.
     */
    private String mimeType;

    /**
     * Last decoded bitmap kept by the small-file path of compressToLimit, scaleToFit,
     * resizeForForum or compressIfLarge; it is recycled before compressToLimit refills it, and
     * again by release.
     */
    private Bitmap bitmap;
    /**
     * JPEG bytes of the last compressToLimit or scaleToFit run; it is null until one of them runs,
     * and resizeForForum, compressIfLarge and getOutputStream read it.
     */
    private ByteArrayOutputStream outputStream;
    /**
     * Byte size of the most recent result; every producing method overwrites it, while
     * loadMetadata takes the MediaStore size only while it is still 0.
     */
    private int fileSize;
    /**
     * Degrees to turn the decoded image upright; the values are 0, 90, 180 or 270 when they come
     * from EXIF tags.
     */
    private int rotation = 0;

    /**
     * Reads type, size and orientation from the ContentResolver row, then refines them: file Uris
     * take type and length from the file and rotation from EXIF tags, and other Uris take rotation
     * by parsing a stream with ExifOrientationReader. A failure at any step keeps the value set so
     * far.
     */
    private void loadMetadata(Uri uri) {
        String[] projection = {MediaStore.Images.Media.MIME_TYPE,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Images.Media.ORIENTATION};

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            mimeType = cursor.getString(0);
            cursor.getString(1);

            // A size already recorded is not replaced by the MediaStore column.
            if (fileSize == 0) {
                fileSize = cursor.getInt(2);
            }

            // getInt can throw for this column, and the catch turns that into no rotation.
            try {
                rotation = cursor.getInt(3);
            } catch (Exception e) {
                e.printStackTrace();
                rotation = 0;
            }
        }
        // Runs both after a row was read and when moveToFirst found none, before any stream is
        // opened below.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // For file Uris the file itself overrides the MediaStore type and size; a missing file
        // leaves them as they are, but EXIF is still tried.
        if(uri.toString().startsWith("file://")){
            File file = new File(uri.getPath());
            if(file.exists()){
                mimeType = AppHelpers.getMimeType(uri.getPath());
                try {
                    fileSize = (int) file.length();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Orientations other than the three plain rotations (normal, flips, transposes)
                // assign nothing, so rotation keeps the value from the cursor.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation =  180;break;
                    case  ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270; break;
                }
            }catch (Exception e){
                rotation = 0;
            }
        } else {
            // Content Uris have no file path here, so EXIF is read from a freshly opened stream;
            // any error keeps the cursor rotation, and the finally block closes the stream.
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                ExifOrientationReader ei = new ExifOrientationReader(inputStream);
                rotation = ei.getRotationDegrees();
            } catch (Exception e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Stores the Uri without reading it; metadata is loaded only when compressToLimit or
     * scaleToFit runs.
     */
    public ImageCompressor(Context context, Uri uri) {
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    public static boolean matchesMimeType(String mimeType, String[] acceptedMimeTypes) {
        if (mimeType != null && mimeType.equals("*/*")) {
            return true;
        }

        if (acceptedMimeTypes != null) {
            for (int i = 0; i < acceptedMimeTypes.length; i++) {
                if (acceptedMimeTypes[i].equals(mimeType) || acceptedMimeTypes[i].equals("*/*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first setting is checked for "all extensions" (any case) or "*", and either gives
     * just the wildcard whatever the second holds. Otherwise comma lists are split, entries of the
     * second that are already present are skipped, and each extension is mapped through
     * MimeTypeUtil. Example: "jpg,png" and "png,gif" give the MIME types for jpg, png and gif in
     * that order.
     */
    public static String[] buildAcceptedExtensions(String allowExtensions, String allowExtensions2) {
        List<String> acceptedExtensions = new ArrayList<>();

        if ("all extensions".equalsIgnoreCase(allowExtensions) || ("*".equals(allowExtensions))) {
            return new String[]{"*/*"};
        }

        if (!StringUtils.isEmpty(allowExtensions)) {
            if (allowExtensions.contains(",")) {
                acceptedExtensions.addAll(StringUtils.splitToList(allowExtensions));
            } else {
                acceptedExtensions.add(allowExtensions);
            }
        }

        if (!StringUtils.isEmpty(allowExtensions2)) {
            if (allowExtensions2.contains(",")) {
                List<String> extLisit = StringUtils.splitToList(allowExtensions2);
                for (String extension : extLisit) {
                    if (!acceptedExtensions.contains(extension)) {
                        acceptedExtensions.add(extension);
                    }
                }
            } else {
                if (!acceptedExtensions.contains(allowExtensions2)) {
                    acceptedExtensions.add(allowExtensions2);
                }
            }
        }

        if (StringUtils.isEmpty(acceptedExtensions)) {
            return null;
        }

        String[] cptedMimeTypes = new String[acceptedExtensions.size()];
        for (int i = 0; i < acceptedExtensions.size(); i++) {
            cptedMimeTypes[i] = MimeTypeUtil.getMimeTypeFromExtension(acceptedExtensions.get(i));
        }
        return cptedMimeTypes;
    }

    /**
     * Makes a small JPEG from the bytes already in outputStream, so compressToLimit or scaleToFit
     * must run first. The longer side is scaled to 256 pixels for forums reporting isXF or isIP
     * and to 90 otherwise; the result is returned at quality 90, and outputStream is left
     * unchanged.
     */
    public ByteArrayOutputStream resizeForForum(ForumStatus fs) {
        byte[] bMapArray = outputStream.toByteArray();
        int bmSize = bMapArray.length;
        // Integer division happens before the root, so the factor grows in steps: 350000 bytes
        // gives 350000 / 70000 = 5, sqrt 2.23, truncated to 2, plus 1 = 3, which the decoder
        // rounds down to the power of two 2; anything under 70000 bytes gives 1.
        int scale = (int) Math.sqrt(bmSize / 70000) + 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        bitmap = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length, options);
        Matrix matrix = new Matrix();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float newSize = ((fs.isXF() || fs.isIP())) ? 256 : 90;
        // Example: a 1024x768 decode with limit 90 gives 90 / 1024 ≈ 0.088, so the result is about
        // 90x67; smaller images are scaled up by the same rule.
        float rscl = (w > h) ? newSize / w : newSize / h;

        matrix.postScale(rscl, rscl);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        // fileSize now describes the returned small image, not outputStream.
        fileSize = baos.size();
        return baos;
    }

    /**
     * Closing a ByteArrayOutputStream does not clear its bytes, so the stream stays readable
     * afterwards.
     */
    public void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills outputStream with JPEG bytes, choosing one of three paths by the size from
     * loadMetadata. Files under 100 KiB and under maxBytes are decoded whole, rotated and saved at
     * quality 85, and the bitmap is kept in the field. Larger ones go through
     * StringUtils.decodeScaledBitmap with 1024x1024 bounds and are saved at quality 70. Errors are
     * printed and leave whatever outputStream holds.
     */
    public void compressToLimit(int maxBytes) {
        if (uri == null) {
            return;
        }
        // Must run before the size test below, which depends on fileSize and rotation.
        loadMetadata(uri);
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            // Frees the bitmap of an earlier run before the field is reassigned.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            outputStream = new ByteArrayOutputStream();

            if (fileSize < 100 * 1024 && fileSize < maxBytes) {
                bitmap = BitmapFactory.decodeStream(inputStream);
                // The modulo test also skips full turns such as 360.
                if (rotation != 0 && rotation % 360 != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            } else {
                // the scaled bitmap is temporary and not kept in the field
                Bitmap bitmap;
                // The first stream is closed and a new one opened; the scaled decode below
                // receives the Uri itself.
                inputStream.close();
                inputStream = context.getContentResolver().openInputStream(uri);
                // Taken when the file exceeds maxBytes and the limit lies between 2 bytes and just
                // under 300 KiB, for example a 2 MB photo with maxBytes 200 KiB; this branch adds
                // no further 1024-pixel clamp.
                if (fileSize > maxBytes && maxBytes < 300 * 1024 && maxBytes > 1) {
                    bitmap = StringUtils.decodeScaledBitmap(context, uri,1024, 1024);
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    outputStream = new ByteArrayOutputStream();
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        int w = bitmap.getWidth(), h = bitmap.getHeight();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                } else {
                    bitmap = StringUtils.decodeScaledBitmap(context, uri,1024, 1024);
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        int w = bitmap.getWidth(), h = bitmap.getHeight();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                    }
                    // Clamps each side to 1024 with the smaller factor, which keeps the aspect
                    // ratio: 2048x1536 gives ic = 0.667 and id = 0.5, so mf = 0.5 and the result
                    // is 1024x768. Rotation has already run, so the clamp sees the final
                    // orientation.
                    Double ic = (bitmap.getHeight() > 1024) ? (1024.0 / bitmap.getHeight()) : 1;
                    Double id = (bitmap.getWidth() > 1024) ? (1024.0 / bitmap.getWidth()) : 1;
                    Double mf = (id < ic) ? id : ic;
                    if (mf < 1.0) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.round(bitmap.getWidth() * mf), (int) Math.round(bitmap.getHeight() * mf), true);
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                }
                // Recycles the temporary scaled bitmap; this path does not refill the field.
                bitmap.recycle();
            }
            // Records the compressed size that callers and resizeForForum-style follow-ups read.
            fileSize = outputStream.size();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fits the image inside targetWidth x targetHeight and steps JPEG quality down toward
     * maxBytes. It falls back to compressToLimit when the image already fits or its bounds read as
     * 0. Rotation is applied after the scale, so the target limits refer to the unrotated image.
     */
    public void scaleToFit(int targetWidth, int targetHeight, int maxBytes) {
        loadMetadata(uri);

        try {
            java.io.InputStream decodeStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the dimensions without allocating pixels; that stream is
            // then spent, so a second one is opened for the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(decodeStream,null,opts);
            decodeStream.close();

            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;

            if(srcWidth > 0 && srcHeight > 0) {
                float scaleWidth = ((float) targetWidth) / srcWidth;
                float scaleHeight = ((float) targetHeight) / srcHeight;
                // The smaller ratio keeps both sides within the target: 4000x3000 into 1600x1600
                // gives 0.4 and 0.533, so 0.4 and 1600x1200 pixels.
                float scaleFactor = Math.min(scaleWidth, scaleHeight);
                if (scaleFactor < 1.0f) {
                    outputStream = new ByteArrayOutputStream();
                    Matrix matrix = new Matrix();
                    matrix.setScale(scaleFactor, scaleFactor);
                    if(rotation != 0){
                        matrix.postRotate(rotation);
                    }
                    opts.inJustDecodeBounds = false;
                    // Sample size 1 decodes at full size, so the srcWidth x srcHeight region below
                    // covers the whole bitmap.
                    opts.inSampleSize = 1;
                    InputStream fullStream = context.getContentResolver().openInputStream(uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(fullStream, null,opts);
                    } finally {
                        fullStream.close();
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
                    int compressQuality = 100;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, outputStream);
                    // Lowers quality by 10 from 100 while the bytes exceed maxBytes; the check
                    // after each compress stops once quality is below 50, so the last try is 40
                    // and the result can still be larger than maxBytes.
                    while (outputStream.toByteArray().length > maxBytes) {
                        outputStream.reset();
                        compressQuality -= 10;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, outputStream);
                        if (compressQuality < 50) {
                            break;
                        }
                    }
                    fileSize = outputStream.size();
                    // Returns here so the compressToLimit fallback does not overwrite this result.
                    return;
                }
            }
            // Reached when no downscale is needed or the bounds were 0; compressToLimit reloads
            // the metadata itself.
            compressToLimit(maxBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

       public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Null until loadMetadata or setMimeType has run.
     */
    public String getMimeType() {
        return mimeType;
    }


    /**
     * Null before compressToLimit or scaleToFit has filled it.
     */
    public ByteArrayOutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Copies the raw Uri content, unconverted, into a new stream in 1 KiB chunks and records its
     * length, leaving the outputStream field unchanged. A read failure is printed, and whatever
     * was copied so far is returned, possibly nothing.
     */
    public ByteArrayOutputStream readOriginalBytes() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        InputStream input = null;
        try {
            byte[] buf = new byte[1024];
            int len;
            input = context.getContentResolver().openInputStream(uri);
            while ((len = input.read(buf, 0, buf.length)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        fileSize = outputStream.size();
        return outputStream;
    }

    /**
     * Returns outputStream as it is when it holds under 300000 bytes. Otherwise it re-encodes a
     * subsampled, unrotated decode at quality 80 into a new stream. If decoding fails or runs out
     * of memory, the original bytes are returned.
     */
    public ByteArrayOutputStream compressIfLarge() {
        if (outputStream.size() < 300000) {
            fileSize = outputStream.size();
            return outputStream;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Integer division comes before the +1: 900000 bytes gives 900000 / 300000 = 3, plus 1 =
        // 4, cube root 1.59, rounded up to 2; 600000 bytes gives cbrt 3 = 1.44, also 2.
        int scale = (int) Math.ceil(Math.cbrt(outputStream.size() / 300000 + 1));
        options.inSampleSize = scale;
        byte[] bMapArray = outputStream.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the fallback below can still
            // measure and return it.
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bitmap = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length, options);
        } catch (OutOfMemoryError e) {
            bitmap = null;
            System.gc();
            e.printStackTrace();
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        }
        if (bitmap == null) {
            fileSize = outputStream.size();
            return outputStream;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        fileSize = baos.size();
        return baos;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Accepts either a wrapped ApiResponse with success and data, or plain JSON with top-level
     * fields. Unparseable text yields an empty UploadInfo.
     */
    public static UploadInfo parseUploadResponse(String responseText) {
        UploadInfo info = new UploadInfo();
        final ApiResponse response = ApiResponse.parse(responseText);
        // The wrapped form is used only when the status is OK and a data object is present; any
        // other reply is parsed below as plain top-level JSON.
        if (response != null && response.isStatusOk() && response.getDataObject() != null) {
            JsonConfigReader reader = new JsonConfigReader(response.getDataObject());

            boolean result = response.isStatusOk();
            String resultText = response.getDescription();

            String id = reader.getString("id", "");
            info.setUrl(reader.getString("url", ""));
            String dynamoImageId = reader.getString("dynamo_image_id", "");
            String dynamoVideoId = reader.getString("dynamo_video_id", "");
            String thumbnailUrl = reader.getString("thumbnail_url", "");
            String modThumbUrl = reader.getString("thumb_url", "");

//          "<thumbnailUrl>?w=<thumbnailWidth>&h=<thumbnailHeight>"
            if (!modThumbUrl.matches(".*\\?w=\\d+&h=\\d+")) {
                // Adds the size query only when thumb_url does not already end with
                // ?w=digits&h=digits, since matches tests the whole string. For example, "t.jpg"
                // with width 200 and height 150 becomes "t.jpg?w=200&h=150", and missing sizes
                // give "?w=0&h=0".
                int thumbWidth = reader.getInt("thumb_width", 0);
                int thumbHeight = reader.getInt("thumb_height", 0);
                modThumbUrl += "?w=" + thumbWidth + "&h=" + thumbHeight;
            }
            info.setThumbUrl(modThumbUrl);
            // A missing adult_score passes the null default through, so setAdultScore receives
            // null.
            Integer imagScore = reader.getInt("adult_score", null);
            info.setAdultScore(imagScore);
        } else {
            try {
                // Same field mapping as the wrapped branch, read from the top level of the reply.
                JSONObject jsonResponse = new JSONObject(responseText);
                JsonConfigReader reader = new JsonConfigReader(jsonResponse);
                int result = reader.getInt("result", JsonConfigReader.defaultInt);
                String resultText = reader.getString("result_text", "");
                String id = reader.getString("id", "");
                info.setUrl(reader.getString("url", ""));
                String dynamoImageId = reader.getString("dynamo_image_id", "");
                String dynamoVideoId = reader.getString("dynamo_video_id", "");
                String thumbnailUrl = reader.getString("thumbnail_url", "");
                String modThumbUrl = reader.getString("thumb_url", "");

//          "<thumbnailUrl>?w=<thumbnailWidth>&h=<thumbnailHeight>"
                if (!modThumbUrl.matches(".*\\?w=\\d+&h=\\d+")) {
                    int thumbWidth = reader.getInt("thumb_width", 0);
                    int thumbHeight = reader.getInt("thumb_height", 0);
                    modThumbUrl += "?w=" + thumbWidth + "&h=" + thumbHeight;
                }
                info.setThumbUrl(modThumbUrl);
                Integer imagScore = reader.getInt("adult_score", null);
                info.setAdultScore(imagScore);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }


    /**
     * Recycles the bitmap and closes the stream but keeps both references, so the bitmap cannot be
     * drawn or resized afterwards; the bytes of outputStream stay readable because closing it has
     * no effect.
     */
    public void release(){
        if(this.bitmap != null){
            this.bitmap.recycle();
        }
        if(this.outputStream != null){
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
