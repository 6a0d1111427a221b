/*
 * Entry point for uploads: it picks an UploadFeature for each kind of upload (attachment, image,
 * file, avatar), prepares the data and hands it to that feature tagged with an integer id. Non-GIF
 * images meant for compression are shrunk to the forum's JPEG size limit and sent as bytes. Other
 * uploads go straight from the Uri as a file path or an opened stream. Avatars are compressed on
 * an io thread through Rx, with results handled on the main thread. startUpload and startUriUpload
 * give the callback its Uri and id, record the id in activeIds and advance nextId. cancelUpload
 * uses those ids as request tags.
 */
package com.syledor.tools.uploadservice;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UploadInfo;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.image.ImageCompressor;
import com.syledor.tools.net.net.okhttp.ForumHttpUtilsCache;
import com.syledor.tools.net.net.okhttp.OkDirectoryHttpUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadManager {

    Context context;
    ForumStatus forumStatus;
    /**
     * Id given to the next upload and used as its request tag. Only startUpload and startUriUpload
     * advance it.
     */
    int nextId;
    /**
     * Ids recorded for started uploads, in insertion order. cancelUpload acts only on ids found
     * here.
     */
    LinkedHashSet<Integer> activeIds;

    public UploadManager(Context context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
        activeIds = new LinkedHashSet<>();
        nextId = 0;
    }

    /**
     * Compresses the image at uri and uploads the resulting bytes. A null uri or listener returns
     * before any id is taken.
     */
    private void startUpload(UploadFeature uploadFeature, Uri uri, UploadCallback listener) {
        if (uri == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        listener.setUri(uri);
        listener.setId(nextId);
        uploadFeature.setListener(listener);
        // 4 * 1024 is used only when there is no forumStatus. Otherwise the forum's own JPEG limit
        // applies.
        int maxsize = 4 * 1024;
        if (null != forumStatus) {
            maxsize = forumStatus.getMaxJpgSize();
        }
        ImageCompressor imageCompressor = new ImageCompressor(context, uri);
        imageCompressor.compressToLimit(maxsize);
        UploadItem item = uploadFeature.getUploadItem();
        String mimeType = item.getMimeType();
        String fileName = item.getFileName();
        // Since compression produces JPEG data, image types are relabelled image/jpeg. GIFs and
        // non-images keep their original type.
        item.setMimeType(isImage(item) ? "image/jpeg" : mimeType);
        String imageName = null;
        try {
            // Swaps the extension for .jpg, so photo.png becomes photo.jpg. A name with no dot
            // makes substring(0, -1) throw, and a null name throws too; both leave imageName null,
            // so the original name is kept.
            imageName = fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";
        } catch (Exception e) {
        }
        fileName = StringUtils.isEmpty(imageName) ? fileName : imageName;
        item.setFileName(fileName);
        mimeType = item.getMimeType();
        fileName = item.getFileName();
        ByteArrayOutputStream outputStream = imageCompressor.getOutputStream();
        // When compression yields no stream, no request is sent from here, but the id is still
        // recorded below.
        if (null != outputStream) {
            uploadFeature.uploadBytes(outputStream.toByteArray(), Integer.valueOf(nextId));
            imageCompressor.release();
        }
        activeIds.add(nextId);
        nextId++;
    }

    /**
     * True for any MIME type containing "image/" but not "gif": image/png is true, image/gif is
     * false, and null is false.
     */
    private boolean isImage(UploadItem uploadItem) {
        return uploadItem.getMimeType() != null && uploadItem.getMimeType().contains("image/") && !uploadItem.getMimeType().contains("gif");
    }

    /**
     * Uploads the Uri's content unchanged and picks the reading method by scheme.
     */
    private void startUriUpload(UploadFeature uploadFeature, Uri uri, UploadCallback listener) {
        if (uri == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        listener.setUri(uri);
        listener.setId(nextId);
        uploadFeature.setListener(listener);
        String scheme = uri.getScheme();
        if (null != scheme) {
            if ("content".equals(scheme)) {
                // A content Uri is sent as a file path when one can be resolved, and otherwise as
                // a stream opened through UploadFile.
                String filePath = TkUtils.getFilePath(context, uri);
                if (null == filePath) {
                    UploadFile uploadFile = new UploadFile(uri);
                    uploadFeature.uploadStream(uploadFile.openStream(context), Integer.valueOf(nextId));
                } else {
                    uploadFeature.uploadPath(filePath, Integer.valueOf(nextId));
                }
            } else if ("file".equals(scheme)) {
                // A file Uri is read directly from its path.
                uploadFeature.uploadPath(uri.getPath(), Integer.valueOf(nextId));
            } else {
                // Any other scheme is read as a stream.
                uploadFeature.uploadStream(new UploadFile(uri).openStream(context), Integer.valueOf(nextId));
            }
        } else {
            // A Uri with no scheme is treated as a plain file path.
            uploadFeature.uploadPath(uri.getPath(), Integer.valueOf(nextId));
        }
        activeIds.add(nextId);
        nextId++;
    }

    /**
     * Cancels requests tagged with this id in both the forum's HTTP client and the directory
     * client, then drops the id. Unknown ids do nothing.
     */
    public void cancelUpload(int id) {
        if (activeIds.contains(id)) {
            ForumHttpUtilsCache.getInstance().getOrCreate(context, forumStatus.tapatalkForum).cancelByTag(Integer.valueOf(id));
            OkDirectoryHttpUtils.getInstance(context).cancelByTag(Integer.valueOf(id));
            activeIds.remove(id);
        }
    }

    /**
     * AttachmentUploadFeature and AvatarUploadFeature report only DEFAULT.
     */
    public enum FailType {
        NETWROK_ERROR,
        FILE_SIZE_BIG,
        ADULT_CONTENT,
        FILE_NOT_EXIST,
        DEFAULT
    }

    //for attachment; images are compressed first
    public void uploadAttachment(UploadItem uploadItem, Uri uri, PairCallback listener) {
        // Both branches build the same feature and differ only in path: non-GIF images are
        // compressed and sent as bytes, and anything else goes through the Uri as it is.
        if (isImage(uploadItem)) {
            AttachmentUploadFeature uploadFeature = new AttachmentUploadFeature(context, forumStatus, uploadItem);
            startUpload(uploadFeature, uri, listener);
        } else {
            AttachmentUploadFeature uploadFeature = new AttachmentUploadFeature(context, forumStatus, uploadItem);
            startUriUpload(uploadFeature, uri, listener);
        }
    }

    public void uploadImage(UploadItem uploadItem, Uri uri, boolean needCompress, InfoCallback listener) {
        // Compression happens only when the item is a non-GIF image and needCompress is true. With
        // needCompress false, even a PNG is sent unchanged.
        if (isImage(uploadItem) && needCompress) {
            ImageUploadFeature uploadFeature = new ImageUploadFeature(context, forumStatus, uploadItem);
            startUpload(uploadFeature, uri, listener);
        } else {
            ImageUploadFeature uploadFeature = new ImageUploadFeature(context, forumStatus, uploadItem);
            startUriUpload(uploadFeature, uri, listener);
        }
    }

    public void uploadFile(UploadItem uploadItem, Uri uri, UploadManager.SuccessCallback listener) {
        // Files always go through the Uri path with AccountAvatarUploadFeature and are never
        // compressed.
        AccountAvatarUploadFeature uploadFeature = new AccountAvatarUploadFeature(context, forumStatus, uploadItem);
        startUriUpload(uploadFeature, uri, listener);
    }

    /**
     * The feature is built first, then the method returns silently when the uri, listener,
     * forumStatus or its tapatalkForum is null.
     */
    public void uploadAvatar(UploadItem uploadItem, final Uri uri, final SuccessCallback listener) {
        final UploadFeature uploadFeature = new AvatarUploadFeature(context, forumStatus, uploadItem);
        if (uri == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (forumStatus == null || forumStatus.tapatalkForum == null) {
            return;
        }
        // The compression limits for width, height and size come from the forum's avatar settings.
        int max_width = forumStatus.tapatalkForum.getMax_avatar_width();
        int max_height = forumStatus.tapatalkForum.getMax_avatar_height();
        int max_size = forumStatus.tapatalkForum.getMax_avatar_size();
        listener.setUri(uri);
        listener.setId(nextId);
        uploadFeature.setListener(listener);
        final ImageCompressor imageCompressor = new ImageCompressor(context, uri);
        // CompressOnSubscribe is given the avatar limits and the compressor. subscribeOn runs it
        // on an io thread, and observeOn sends its results to UploadSubscriber on the main thread
        // together with the feature and compressor.
        Observable upload = Observable.create(new CompressOnSubscribe(this, max_width, max_height, imageCompressor, max_size));

        upload.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UploadSubscriber(this, listener, uploadFeature, imageCompressor));
    }

    /**
     * Lifecycle callbacks for one upload. The manager calls setUri and setId before handing the
     * callback to the feature.
     */
    interface UploadCallback {
        /**
         * Inform start to upload
         */
        void onStart();

        /**
         * Inform upload succeeded
         */
        void onSuccess(String attachmentId, String groupId, UploadInfo uploadInfo, String successText);

        /**
         * Inform upload failed
         */
        void onFail(FailType failType, String errorText);

        /**
         * Inform upload progress
         */
        void onProgress(float percentage);

        void setId(int nextId);

        void setUri(Uri uri);
    }

    /**
     * Callback that ignores every event.
     */
    static class EmptyCallback extends UploadManager.BaseCallback {

        @Override
        public void onSuccess(String attachmentId, String groupId, UploadInfo uploadInfo, String successText) {
        }

        @Override
        public void onFail(FailType type, String messageText) {
        }
    }

    /**
     * Keeps the Uri and id the manager assigns, so a caller can tell which upload an event belongs
     * to. onStart and onProgress do nothing by default.
     */
    private abstract static class BaseCallback implements UploadManager.UploadCallback {

        public void onStart() {
        }

        public void onProgress(float percentage) {
        }

        private int id;
        private Uri uri;

        public void setId(int id) {
            this.id = id;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Narrows success to the server's text and drops the ids and UploadInfo.
     */
    public static abstract class SuccessCallback extends UploadManager.BaseCallback {

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(float percentage) {
        }

        public abstract void onSuccessText(String successText);

        @Override
        public void onSuccess(String attachmentId, String groupId, UploadInfo uploadInfo, String successText) {
            onSuccessText(successText);
        }
    }

    /**
     * Narrows success to the UploadInfo alone.
     */
    public static abstract class InfoCallback extends UploadManager.BaseCallback {
        public abstract void onSuccessInfo(UploadInfo uploadInfo);

        @Override
        public void onSuccess(String attachmentId, String groupId, UploadInfo uploadInfo, String successText) {
            onSuccessInfo(uploadInfo);
        }
    }

    /**
     * Narrows success to the attachment id and group id.
     */
    public static abstract class PairCallback extends UploadManager.BaseCallback {
        public abstract void onSuccessPair(String attachmentId, String groupId);

        @Override
        public void onSuccess(String attachmentId, String groupId, UploadInfo uploadInfo, String successText) {
            onSuccessPair(attachmentId, groupId);
        }
    }
}
