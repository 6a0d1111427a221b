package com.syledor.tools.uploadservice;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UploadItem;

import base.app.common.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the UploadSpec for each kind of upload. As UploadAction reads a request, the field
 * name is the url, the form params are the HTTP headers, the headers are the form fields, the file
 * path is the name of the file part and the remote url is the file name; a compressed request is
 * one sent to the forum, whose reply is XML-RPC.
 */
public class UploadRequestFactory {

    static final String FILE_URL = "https://apis.forum-app.example/api/file/upload";
    static final String IMAGE_URL = "https://apis.forum-app.example/api/forum_image/upload";

    private Context context;

    public UploadRequestFactory(Context context) {
        this.context = context;
    }

    /**
     * The shared service parameters (account, device, app) as strings.
     */
    public static HashMap<String, String> getCommonParams(Context context) {
        Map<String, Object> map = StringHelper.getMap(context);
        HashMap<String, String> params = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    params.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return params;
    }

    /**
     * The form fields of a service upload: the shared parameters, to which the caller adds its own.
     */
    public static HashMap<String, String> buildParams(Context context) {
        return getCommonParams(context);
    }

    /**
     * A file for the service; a null url means the file upload address.
     */
    UploadSpec createFileRequest(String url, UploadItem item) {
        HashMap<String, String> params = getCommonParams(context);
        params.put("type", "file");
        return new UploadSpec.Builder()
                .setFieldName(url == null ? FILE_URL : url)
                .setHeaders(params)
                .setFilePath("file")
                .setRemoteUrl(fileName(item, "upload"))
                .setMimeType(item.getMimeType())
                .build();
    }

    /**
     * An image for the service, with the forum, topic and room it belongs to; a null url means the
     * image upload address.
     */
    UploadSpec createImageRequest(String url, UploadItem item) {
        HashMap<String, String> params = getCommonParams(context);
        putIfSet(params, "fid", item.getFid());
        putIfSet(params, "uid", item.getUid());
        putIfSet(params, "tid", item.getTid());
        putIfSet(params, "topic_title", item.getTopicTitle());
        putIfSet(params, "forum_username", item.getForumUsername());
        putIfSet(params, "room_id", item.getRoomId());
        putIfSet(params, "room_type", item.getRoomType());
        putIfSet(params, "message_id", item.getMessageId());
        return new UploadSpec.Builder()
                .setFieldName(url == null ? IMAGE_URL : url)
                .setHeaders(params)
                .setFilePath("image")
                .setRemoteUrl("image/gif".equals(item.getMimeType()) ? "uploadfromforumapp.gif" : "uploadfromforumapp.jpg")
                .setMimeType(item.getMimeType())
                .build();
    }

    /**
     * An attachment kept by the service (no forum at hand).
     */
    UploadSpec createAttachmentRequest(UploadItem item) {
        HashMap<String, String> params = getCommonParams(context);
        params.put("type", "attachment");
        putIfSet(params, "message_id", item.getMessageId());
        return new UploadSpec.Builder()
                .setFieldName(FILE_URL)
                .setHeaders(params)
                .setFilePath("file")
                .setRemoteUrl(fileName(item, "uploadfromtaptalk"))
                .setMimeType(item.getMimeType())
                .build();
    }

    /**
     * A post or private message attachment sent to the forum with upload_attach.
     */
    UploadSpec createForumRequest(ForumStatus forumStatus, UploadItem item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "upload_attach");
        putIfSet(params, "forum_id", item.getForumId());
        putIfSet(params, "message_id", item.getMessageId());
        putIfSet(params, "group_id", item.getGroupId());
        if ("pm".equals(item.getType())) {
            params.put("type", item.getType());
        }
        return new UploadSpec.Builder()
                .setFieldName(forumStatus.getFullUploadUrl())
                .setFormParams(forumHeaders(forumStatus))
                .setHeaders(params)
                .setFilePath(forumStatus.isPB() ? "fileupload" : "attachment[]")
                .setRemoteUrl(fileName(item, "uploadfromtaptalk"))
                .setCompress(true)
                .setMimeType(item.getMimeType())
                .build();
    }

    /**
     * The user's avatar sent to the forum with upload_avatar (set_avatar on vBulletin 4 plugins).
     */
    UploadSpec createForumAvatarRequest(ForumStatus forumStatus) {
        HashMap<String, String> params = new HashMap<>();
        String version = forumStatus.getVersion();
        params.put("method_name", version != null && (version.endsWith("vb40_2.1.5") || version.endsWith("vb40_2.1.4"))
                ? "set_avatar" : "upload_avatar");
        return new UploadSpec.Builder()
                .setFieldName(forumStatus.getFullUploadUrl())
                .setFormParams(forumHeaders(forumStatus))
                .setHeaders(params)
                .setFilePath(forumStatus.isPB() ? "uploadfile" : "upload")
                .setRemoteUrl("Image" + System.currentTimeMillis() + ".jpg")
                .setCompress(true)
                .setMimeType("image/jpeg")
                .build();
    }

    private HashMap<String, String> forumHeaders(ForumStatus forumStatus) {
        HashMap<String, String> headers = new HashMap<>();
        String cookie = forumStatus.getCookie();
        headers.put("Cookie", cookie == null ? "" : cookie);
        headers.put("User-Agent", androidx.core.app.AppHelpers.getUserAgent(context, forumStatus));
        return headers;
    }

    private static String fileName(UploadItem item, String prefix) {
        return item.getFileName() == null ? prefix + System.currentTimeMillis() : item.getFileName();
    }

    private static void putIfSet(HashMap<String, String> params, String key, String value) {
        if (value != null && value.length() > 0) {
            params.put(key, value);
        }
    }
}
