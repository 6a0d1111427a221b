/*
 * Base class for one kind of upload, where each subclass supplies the target, URL, headers, params
 * and the file field and name. Callers set a listener, then call uploadPath, uploadStream or
 * uploadBytes; each sends onStart, rejects a null or empty payload with onFail, and hands the
 * payload to uploadFile. uploadFile picks the client by UploadTo: the three TAPATALK targets use
 * the directory client with FeatureResponseCallback, the two FORUM targets use the forum's cached
 * client with FeatureProgressCallback. Rejected input is reported as FILE_NOT_EXIST with
 * failMessage.
 */
package com.syledor.tools.uploadservice;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tools.net.net.okhttp.ForumHttpUtilsCache;
import com.syledor.tools.net.net.okhttp.OkDirectoryHttpUtils;
import com.syledor.tools.net.net.okhttp.OkForumHttpUtils;
import com.tapatalk.kontrolkalemicomforum.R;
import com.zhy.http.okhttp.HttpUtils;

import base.app.common.util.StringHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

abstract class UploadFeature {
    /**
     * Starts as a no-op EmptyCallback so the upload methods can call it before any listener is
     * set; setListener replaces it only with a non-null listener.
     */
    protected UploadManager.UploadCallback listener;
    private Context context;
    private ForumStatus forumStatus;
    private UploadItem uploadItem;
    protected String failMessage;


    UploadFeature(Context context, ForumStatus forumStatus, UploadItem uploadItem) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.uploadItem = uploadItem;
        this.listener = new UploadManager.EmptyCallback();
        failMessage = this.context.getResources().getString(R.string.NewPostAdapter_upload_fail);
    }

    /**
     * A target that needs a forum fails when none is set; a null target returns with no further
     * listener call, leaving only the onStart already sent.
     */
    private void uploadFile(UploadTo to, Object obj, Integer id) {
        if (forumStatus == null && isForumRequired()) {
            listener.onFail(UploadManager.FailType.FILE_NOT_EXIST, failMessage);
            return;
        }
        if (to == null) {
            return;
        }
        HttpUtils upload;
        UploadRequestBuilder impl;
        // The two branches differ only in client, helper factory and response callback; request
        // shape, fixed boundary and 180 * 1000 ms timeouts are the same.
        switch (to) {
            case TAPATALK_FILE:
            case TAPATALK_AVATAR:
            case TAPATALK_IMAGE:
                upload = OkDirectoryHttpUtils.getInstance(context);
                impl = OkDirectoryHttpUtils.newUploadHelper();
                impl.url(getUrl());
                impl.tag(id);
                impl.headers(getHeaders());
                impl.params(getParams());
                impl.setBoundary("*****mgd*****");
                if (obj instanceof File) {
                    impl.addFile(getFileField(), getFileName(), (File) obj);
                } else if (obj instanceof InputStream) {
                    impl.addStream(getFileField(), getFileName(), (InputStream) obj);
                } else if (obj instanceof byte[]) {
                    impl.addBytes(getFileField(), getFileName(), (byte[]) obj);
                }

                impl.build()
                        .writeTimeOut(180 * 1000)
                        .readTimeOut(180 * 1000)
                        .connTimeOut(180 * 1000)
                        .execute(upload, new FeatureResponseCallback(this));
                break;
            case FORUM_FILE:
            case FORUM_AVATAR:
                upload = ForumHttpUtilsCache.getInstance().getOrCreate(context,  forumStatus.tapatalkForum);
                impl = OkForumHttpUtils.newUploadHelper();
                impl.url(getUrl());
                impl.tag(id);
                impl.headers(getHeaders());
                impl.params(getParams());
                impl.setBoundary("*****mgd*****");
                if (obj instanceof File) {
                    impl.addFile(getFileField(), getFileName(), (File) obj);
                } else if (obj instanceof InputStream) {
                    impl.addStream(getFileField(), getFileName(), (InputStream) obj);
                } else if (obj instanceof byte[]) {
                    impl.addBytes(getFileField(), getFileName(), (byte[]) obj);
                }

                impl.build()
                        .writeTimeOut(180 * 1000)
                        .readTimeOut(180 * 1000)
                        .connTimeOut(180 * 1000)
                        .execute(upload, new FeatureProgressCallback(this));
                break;
        }

    }


    void setListener(UploadManager.UploadCallback listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * getUploadTo is read before onStart; a null stream, one reporting no available bytes, or one
     * whose available() throws all fail without sending.
     */
    void uploadStream(InputStream inputStream, Integer id) {
        UploadTo to = getUploadTo();
        listener.onStart();
        try {
            if (inputStream == null || inputStream.available() == 0) {
                listener.onFail(UploadManager.FailType.FILE_NOT_EXIST, failMessage);
                return;
            }
        } catch (IOException e) {
            listener.onFail(UploadManager.FailType.FILE_NOT_EXIST, failMessage);
            return;
        }
        uploadFile(to, inputStream, id);
    }

    abstract void uploadObject(Object obj);

    void uploadPath(String path, Integer id) {
        UploadTo to = getUploadTo();
        listener.onStart();
        // path is checked for null first, so file is not dereferenced when it is null.
        File file = path != null ? new File(path) : null;
        if (path == null || !file.exists()) {
            listener.onFail(UploadManager.FailType.FILE_NOT_EXIST, failMessage);
            return;
        }
        uploadFile(to, file, id);
    }

    void uploadBytes(byte[] bytes, Integer id) {
        UploadTo to = getUploadTo();
        listener.onStart();
        // An empty array is reported as a missing file, like an absent path.
        if (bytes == null || bytes.length == 0) {
            listener.onFail(UploadManager.FailType.FILE_NOT_EXIST, failMessage);
            return;
        }
        uploadFile(to, bytes, id);
    }

    protected boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Returns an empty string instead of null when there is no forum status or no cookie.
     */
    protected String getCookie() {
        String cookie = forumStatus != null ? forumStatus.getCookie() : null;
        return cookie == null ? "" : cookie;
    }

    protected ForumStatus getForumStatus() {
        return forumStatus;
    }


    /**
     * Copies the map from StringHelper as strings; an entry whose value throws on toString, a null
     * value for example, is skipped with its stack trace printed, and a null map yields an empty
     * result.
     */
    protected HashMap<String, String> getConfigMap() {
        Map<String, Object> map = StringHelper.getMap(context);
        HashMap<String, String> hmap = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                try {
                    hmap.put(entry.getKey(), entry.getValue().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return hmap;
    }


    protected UploadItem getUploadItem() {
        return uploadItem;
    }

    abstract UploadTo getUploadTo();

    /**
     * When true and no forum status is set, uploadFile fails before choosing a client.
     */
    abstract boolean isForumRequired();

    abstract String getUrl();

    abstract Map<String, String> getParams();

    abstract Map<String, String> getHeaders();

    abstract String getFileField();

    abstract String getFileName();

    /**
     * TAPATALK values go to the directory endpoint, FORUM values to the current forum's endpoint.
     */
    enum UploadTo {
        TAPATALK_FILE, TAPATALK_IMAGE, TAPATALK_AVATAR, FORUM_FILE, FORUM_AVATAR
    }

}
