package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tools.image.ImageCompressor;
import com.syledor.tools.net.net.okhttp.OkDirectoryHttpUtils;

import base.app.common.util.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * Uploads a chat image or a chat room logo to the image service and hands back the reply text
 * (ImageCompressor.parseUploadResponse reads it). Runs on the caller's thread, so callers use it
 * from a background task.
 */
public class AvatarUploader {

    /** Hears the upload progress: 0-100 while the image is sent, 101 once the reply is in. */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    private static final String UPLOAD_URL = "https://apis.forum-app.example/api/forum_image/upload";
    private static final int WRITE_CHUNK = 8 * 1024;

    private final Context context;
    private ProgressListener progressListener;

    public AvatarUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Sends the compressed image (the original bytes when it was not compressed, e.g. a GIF) with
     * the room id and the optional room type and message id. Returns the reply text, or null when
     * the request failed.
     */
    public String upload(ImageCompressor compressor, String roomId, String roomType, String messageId) {
        ByteArrayOutputStream output = compressor.getOutputStream();
        if (output == null || output.size() == 0) {
            output = compressor.readOriginalBytes();
        }
        final byte[] bytes = output.toByteArray();
        if (bytes.length == 0) {
            return null;
        }
        boolean gif = "image/gif".equals(compressor.getMimeType());
        MediaType mediaType = MediaType.parse(gif ? "image/gif" : "image/jpeg");

        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, Object> params = StringHelper.getMap(context);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        addPart(body, "room_id", roomId);
        addPart(body, "room_type", roomType);
        addPart(body, "message_id", messageId);
        body.addFormDataPart("image", gif ? "uploadfromforumapp.gif" : "uploadfromforumapp.jpg",
                new ProgressBody(mediaType, bytes));

        Request request = new Request.Builder().url(UPLOAD_URL).post(body.build()).build();
        Response response = null;
        try {
            response = OkDirectoryHttpUtils.getInstance(context).getOkHttpClient().newCall(request).execute();
            String text = response.body() == null ? null : response.body().string();
            if (progressListener != null) {
                progressListener.onProgress(101);
            }
            return response.isSuccessful() ? text : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private static void addPart(MultipartBody.Builder body, String name, String value) {
        if (value != null && value.length() > 0) {
            body.addFormDataPart(name, value);
        }
    }

    /** The image bytes, written in chunks so the progress can be told. */
    private class ProgressBody extends RequestBody {
        private final MediaType mediaType;
        private final byte[] bytes;

        ProgressBody(MediaType mediaType, byte[] bytes) {
            this.mediaType = mediaType;
            this.bytes = bytes;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() {
            return bytes.length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            int written = 0;
            while (written < bytes.length) {
                int count = Math.min(WRITE_CHUNK, bytes.length - written);
                sink.write(bytes, written, count);
                written += count;
                if (progressListener != null) {
                    progressListener.onProgress((int) (written * 100L / bytes.length));
                }
            }
        }
    }
}
