/*
 * Turns a content or file Uri into an upload. It looks up the file's name and MIME type, chooses
 * the payload (compressed bytes, a File or an opened stream) and wraps an UploadTask in a
 * buffering Observable that uploads on subscription. Each UploadTask reads and advances this
 * preparer's nextIndex and completedIndices, so one preparer numbers all of its uploads in
 * sequence. UploadOptions carries settings in, UploadSpec carries request details through, and
 * UploadResult carries the outcome out.
 */
package com.syledor.tools.uploadservice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.MimeTypeUtil;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.image.ImageCompressor;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashSet;

import rx.Emitter;
import rx.Observable;

/**
 * This'll prepare data for upload process.
 * Like compress or build the upload request.
 */

public class UploadPreparer {

    /**
     * Holds, in insertion order, the indices of uploads whose start call returned without an
     * UploadException; UploadTask writes to it.
     */
    LinkedHashSet<Integer> completedIndices;
    UploadOptions options;
    Context context;
    /**
     * Index for the next upload. UploadTask increments it only after a start call succeeds, so a
     * failed start leaves the same index for the next task.
     */
    int nextIndex;

    public UploadPreparer(Context context, UploadOptions options) {
        this.context = context;
        this.options = options;
        this.completedIndices = new LinkedHashSet<>();
        this.nextIndex = 0;
    }

    public Observable<UploadResult> prepareUpload(UploadSpec request, Uri uri) {
        UploadItem config = new UploadItem();
        FileInfo fileInfo;

        {

            // Values are read by position 0 to 3, so the column order must stay as listed;
            // DISPLAY_NAME is used only when TITLE is empty.
            String[] proj =
                    new String[]{MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.TITLE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DISPLAY_NAME};
            String fileName = "";
            String mimeType = "";
            int fileSize = 0;
            Cursor cursor = null;
            if (uri != null) {
                try {
                    cursor = context.getContentResolver().query(uri, proj, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        mimeType = cursor.getString(0);
                        fileName = cursor.getString(1);
                        fileSize = cursor.getInt(2);
                        if (StringUtils.isEmpty(fileName)) {
                            fileName = cursor.getString(3);
                        }
                    } else {
                        FileInputStream is = null;
                        // With no resolver row, the uri's path is read as a file. The type
                        // comes from the last dot-separated piece and the name from the last "/"
                        // segment. A failure is only printed, so partial values are kept and the
                        // size may stay 0.
                        try {

                            fileName = uri.toString();
                            if (fileName.contains(".")) {
                                // For example, a uri ending in "a.b.png" splits on dots and looks
                                // up "png"; a name without a dot leaves the type empty.
                                mimeType = MimeTypeUtil.getMimeType(fileName.split("\\.")[fileName.split("\\.").length - 1]);
                            }
                            String path = Environment.getExternalStorageDirectory() + "/";
                            File file;
                            // When the uri text contains the external storage root, the name
                            // becomes the part after the root, and the file is rebuilt from root
                            // plus that part. Otherwise the uri's path is opened directly.
                            if (fileName.contains(path)) {
                                fileName = fileName.split(path)[1];
                                file = new File(path + fileName);
                            } else {
                                file = new File(uri.getPath());
                            }
                            if (fileName.contains("/")) {
                                fileName = fileName.split("\\/")[fileName.split("\\/").length - 1];
                            }

                            is = new FileInputStream(file);
                            fileSize = is.available();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    fileInfo = new FileInfo(uri, fileName, mimeType, fileSize);
                } catch (Exception e) {
                    // Any exception on this path, including a failed query, discards the gathered
                    // values in favour of an empty FileInfo; the cursor is still closed in
                    // finally.
                    fileInfo = FileInfo.empty();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                fileInfo = FileInfo.empty();
            }
        }

        config.setMimeType(fileInfo.getMimeType());
        config.setFileName(fileInfo.getTitle());
        // A request that has no remote URL yet takes the resolved title; a non-empty remote URL is
        // left unchanged.
        if (request != null) {
            if (StringUtils.isEmpty(request.getRemoteUrl())) {
                request.setRemoteUrl(fileInfo.getTitle());
            }
        }
        Object data;
        if (options.compress) {
            // compress normal image
            ImageCompressor compresser = new ImageCompressor(context, uri);
            // Both width and height must be non-zero to scale to fit. If either is 0, as with the
            // defaults, the image is compressed to maxSize instead, and the output is taken as a
            // byte array.
            if (options.height == 0 || options.width == 0) {
                compresser.compressToLimit(options.maxSize);
            } else {
                compresser.scaleToFit(options.width, options.height, options.maxSize);
            }
            data = compresser.getOutputStream().toByteArray();
        } else {
            // No scheme or "file" gives a File from the path. "content" gives a File when TkUtils
            // resolves a path, and an opened stream otherwise. A null uri or any other scheme
            // gives null data.
            String uriScheme = uri == null ? null : uri.getScheme();
            if (uri == null) {
                data = null;
            } else if (uriScheme == null) {
                data = new File(uri.getPath());
            } else if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
                String filePath = TkUtils.getFilePath(context, uri);
                if (filePath == null) {
                    data = new UploadFile(uri).openStream(context);
                } else {
                    data = new File(filePath);
                }
            } else if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
                data = new File(uri.getPath());
            } else {
                data = null;
            }
        }

        // Built with compress false and maxSize 6, so on subscription the task takes the
        // startUpload branch with the UploadSpec. Nothing runs until the returned Observable is
        // subscribed, and events are buffered if the subscriber lags.
        UploadTask subscribe = new UploadTask(
                this,
                uri,
                false,
                6,
                config,
                data,
                request
        );
        return Observable.create(subscribe, Emitter.BackpressureMode.BUFFER);
    }



    /**
     * Outcome of one upload for the caller: both flags start false and both URLs start as empty
     * strings, filled in through the setters.
     */
    public static class UploadResult {

        private boolean success;
        private boolean finished;
        private String url;
        private String thumbUrl;

        public UploadResult() {
            int order = -1;
            this.success = false;
            this.finished = false;
            this.url = "";
            this.thumbUrl = "";
        }

        public void setSuccess(boolean v) {
            this.success = v;
        }

        public void setFinished(boolean v) {
            this.finished = v;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isFinished() {
            return finished;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public void setLabel(String message) {
        }

        public void setSubtitle(String message) {

        }

        public void setProgress(float progress) {

        }

    }

    /**
     * Settings read by prepareUpload and obtained only through create(). By default compression is
     * off and maxSize is Integer.MAX_VALUE. Width and height start at 0, which selects
     * compressToLimit. UploadTask passes forumStatus on to UploadAction.
     */
    public static class UploadOptions {

        private int maxSize;
        private boolean compress;
        ForumStatus forumStatus;

        private int width;
        private int height;

        boolean enabled;

        private UploadOptions() {
            maxSize = Integer.MAX_VALUE;
            compress = false;
            forumStatus = null;
            width = 0;
            height = 0;
            enabled = false;
        }

        public static UploadOptions create() {
            return new UploadOptions();
        }

        public UploadOptions setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public UploadOptions setForumStatus(ForumStatus forumStatus) {
            this.forumStatus = forumStatus;
            return this;
        }

        public UploadOptions setCompress(boolean v) {
            this.compress = v;
            return this;
        }

    }

    /**
     * Name and MIME type resolved for a Uri; null values are stored as empty strings, so both
     * getters return non-null values.
     */
    protected static class FileInfo {

        private String title;
        private String mimeType;

        public FileInfo(Uri uri, String title, String type, int size) {
            if (uri == null) {
                uri = Uri.parse("");
            }
            this.title = title == null ? "" : title;
            this.mimeType = type == null ? "" : type;
        }

        public String getTitle() {
            return this.title;
        }

        public String getMimeType() {
            return this.mimeType;
        }

        public static FileInfo empty() {
            return new FileInfo(null, "", "", 0);
        }

    }

}
