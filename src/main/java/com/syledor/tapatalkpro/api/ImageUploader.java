/*
 * Builds and sends a multipart/form-data POST holding the given form fields and, when an image is
 * given, one JPEG part named avatar, then reports the outcome to an UploadCallback. uploadImage
 * and uploadImageResource each start a new instance whose startUpload stores the arguments in
 * fields and runs the work on a new thread. That thread makes JPEG bytes from a content or file
 * Uri through loadImage, or from a drawable resource id. It then opens the connection with
 * openConnection, writes the buildFormPrefix text, the image bytes and the closing boundary, and
 * reads the reply as UTF-8 text. The callback gets true with the body only for status 200, and
 * false with null in every other case.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.syledor.tapatalkpro.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

/**
 * Shared singleton that sends form fields and an optional JPEG as one multipart/form-data POST on
 * a background thread. Per-upload state lives in the instance fields of a new instance made for
 * each upload, so uploads that overlap do not share it.
 */
public class ImageUploader {
    /**
     * One boundary is generated per process and shared by every upload; it is used both in the
     * Content-Type header and in the body.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    private Context context;
    private Uri uri;
    private int resId = 0;
    private String url;
    private HashMap<String, Object> params;
    private UploadCallback callback;
    /**
     * Both timeouts are in milliseconds and are applied in openConnection.
     */
    private int readTimeout = 10000;
    private int connectTimeout = 10000;
    /**
     * Set by loadImage from the provider or file name, or to default_avatar for a resource image,
     * and written into the filename attribute of the avatar part.
     */
    private String fileName;

    public interface UploadCallback {
        void onResult(boolean success, Object data);
    }

    private ImageUploader() {
    }

    private static class InstanceHolder {
        static ImageUploader INSTANCE = new ImageUploader();
    }

    public static ImageUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reads name and size from the content provider or from the file path, decodes with a sample
     * size scaled to that size, and re-encodes as JPEG at quality 90. Returns null when the query
     * gives no cursor or no row, or when the stream cannot be decoded as an image.
     */
    private ByteArrayOutputStream loadImage(Uri uri) throws FileNotFoundException {
        long fileSize = 0;

        if (uri.toString().startsWith("content")) {
            String[] proj = {MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
            // The context must be an Activity for this cast to managedQuery.
            Cursor cursor = ((Activity) context).managedQuery(this.uri, proj, null, null, null);
            if (cursor == null)
                return null;
            if (!cursor.moveToFirst())
                return null;

            // columns follow the order of the projection
            fileName = cursor.getString(1);

            fileSize = cursor.getInt(2);
        } else if (uri.toString().startsWith("file")) {
            File file = new File(uri.getPath());
            fileName = file.getName();
            fileSize = file.length();
        }

        ByteArrayOutputStream outputStream;
        // The bytes are read through the content resolver for both schemes; only the name and size
        // come from the branches above.
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Integer division comes first, then the square root. A 700000-byte file gives 700000 /
        // 70000 = 10, sqrt 3.16 truncated to 3, plus 1 = 4. Any file under 70000 bytes, or of
        // unknown size, gives 1.
        int samplesize = ((int) (Math.sqrt(fileSize / 70000)) + 1);
        options.inSampleSize = samplesize;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        if (bitmap == null)
            return null;
        outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        int avatar_size = outputStream.size();
        bitmap.recycle();
        return outputStream;

    }

    /**
     * Builds everything that comes before the image bytes: one part per parameter, with the value
     * written in its string form. If needImage is true, it then adds the avatar part header,
     * ending in a blank line so the JPEG bytes follow directly. With no parameters and no image
     * the result is empty.
     */
    private String buildFormPrefix(boolean needImage) {
        StringBuilder prefix = new StringBuilder();
        String end = "\r\n";
        String prefix_end = "\"" + end;

        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                prefix.append("--").append(BOUNDARY).append(end);
                prefix.append("Content-Disposition: form-data; name=\"").append(key).append(prefix_end);
                prefix.append(end);
                prefix.append(value).append(end);
            }
        }

        if (needImage) {
            prefix.append("--").append(BOUNDARY).append(end);
            prefix.append("Content-Disposition:form-data;").append(" name=\"avatar\"; filename=\"").append(fileName).append(prefix_end);
            prefix.append("Content-Type:image/jpeg").append(end);
            prefix.append(end);
        }
        return prefix.toString();
    }

    /**
     * Stores the arguments on this instance and starts the upload thread; the thread reads the
     * fields back, so one instance serves one upload.
     */
    private void startUpload(Context context, String url, HashMap<String, Object> params, Uri uri, int resId, UploadCallback callback) {
        this.callback = callback;
        // A null callback is replaced with a no-op so the thread can report without null checks.
        if (this.callback == null) {
            this.callback = new UploadCallback() {
                @Override
                public void onResult(boolean success, Object data) {
                }
            };
        }
        // A null context or an empty url returns without starting a thread and without calling the
        // callback.
        if (context == null)
            return;
        if (StringUtils.isEmpty(url))
            return;
        this.context = context;
        this.url = url;
        this.params = params;
        this.uri = uri;
        this.resId = resId;

        try {
            new Thread(new Runnable() {
                public void run() {
                    ByteArrayOutputStream outputStream = null;
                    // An image part is sent only when a Uri is present or resId is positive;
                    // otherwise the body holds the form fields alone.
                    if (!StringUtils.isEmpty(ImageUploader.this.uri) || ImageUploader.this.resId > 0) {
                        try {

                            // A Uri takes precedence over a resource id.
                            if (!StringUtils.isEmpty(ImageUploader.this.uri)) {
                                outputStream = loadImage(ImageUploader.this.uri);
                            } else {
                                int defaultResId = ImageUploader.this.resId;
                                fileName = "default_avatar";
                                Bitmap bitmap = BitmapFactory.decodeResource(ImageUploader.this.context.getResources(), defaultResId);
                                outputStream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                int avatar_size = outputStream.size();
                                bitmap.recycle();
                            }
                            // A missing cursor or row, or an undecodable image, is reported as
                            // failure before any connection is opened.
                            if (outputStream == null) {
                                ImageUploader.this.callback.onResult(false, null);
                                return;
                            }

                        } catch (FileNotFoundException e) {
                            ImageUploader.this.callback.onResult(false, null);
                            return;
                        }
                    }

                    HttpURLConnection connection = null;
                    try {
                        connection = openConnection();

                        if (connection == null) {
                            ImageUploader.this.callback.onResult(false, null);
                            return;
                        }

                        DataOutputStream request = new DataOutputStream(connection.getOutputStream());
                        // needImage follows whether bytes were produced, so the avatar header is
                        // written only when data follows it.
                        String prefix = buildFormPrefix(outputStream != null);
                        request.write(prefix.getBytes());

                        if (outputStream != null) {
                            int bytesSent = 0;
                            int bytesRead;
                            int bytesAvailable = outputStream.size();
                            int bufferSize = 1024;

                            // Writes 1024-byte chunks while a full chunk still leaves bytes over,
                            // then writes the rest. For 2500 bytes: chunks at 0 and 1024, then 452
                            // bytes from 2048. For exactly 2048 bytes: one chunk at 0, then 1024
                            // bytes from 1024.
                            while (bytesSent + bufferSize < outputStream.size()) {
                                bytesRead = bufferSize;
                                bytesAvailable -= bufferSize;
                                request.write(outputStream.toByteArray(), bytesSent, bytesRead);
                                bytesSent += bufferSize;
                            }
                            bytesRead = bytesAvailable;
                            request.write(outputStream.toByteArray(), bytesSent, bytesRead);
                            // This CRLF ends the file part before the closing boundary.
                            String body = "\r\n";
                            request.write(body.getBytes());
                        }
                        // The closing boundary, ending in --, ends the body in both the image and
                        // the fields-only case.
                        String body = "--" + BOUNDARY + "--\r\n";
                        request.write(body.getBytes());
                        request.flush();
                        request.close();

                        // Any status other than 200 is reported as failure without reading the
                        // body.
                        if (connection.getResponseCode() != 200) {
                            ImageUploader.this.callback.onResult(false, null);
                            return;
                        }

                        InputStream reader = connection.getInputStream();
                        ByteArrayOutputStream result = new ByteArrayOutputStream();
                        // The body is read one byte at a time into a buffer and decoded as UTF-8
                        // at the end.
                        int data = reader.read();
                        while (data != -1) {
                            result.write(data);
                            data = reader.read();
                        }
                        reader.close();

                        ImageUploader.this.callback.onResult(true, result.toString("UTF-8"));

                    } catch (Exception e) {
                        ImageUploader.this.callback.onResult(false, null);
                    } finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null only when the connection cannot be created. A ProtocolException from
     * setRequestMethod is printed, and the connection is still set up and returned.
     */
    private HttpURLConnection openConnection() {
        HttpURLConnection connection = null;
        try {
            connection = StringUtils.createHttpConnection(new URL(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connection == null)
            return null;
        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(connectTimeout);

        connection.setDoInput(true);
        connection.setDoOutput(true);

        connection.setUseCaches(false);
        connection.setRequestProperty("Charset", "utf-8");
        connection.setRequestProperty("connection", "keep-alive");
        // The boundary in this header must match the one written into the body.
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        connection.setRequestProperty("Accept-Language", "en-us");
        connection.setRequestProperty("mobiquoid", "3");

        return connection;
    }


    /**
     * Uploads a drawable resource re-encoded as JPEG; resId must be positive for the image part to
     * be sent.
     */
    public void uploadImageResource(Context context, String url, HashMap<String, Object> params, int resId, UploadCallback callback) {
        new ImageUploader().startUpload(context, url, params, null, resId, callback);
    }

    /**
     * Uploads the image behind a content or file Uri; the resource id is passed as 0, so only the
     * Uri selects the image.
     */
    public void uploadImage(Context context, String url, HashMap<String, Object> params, Uri uri, UploadCallback callback) {
        new ImageUploader().startUpload(context, url, params, uri, 0, callback);
    }
}
