/*
 * Describes a forum image upload that requires a forum. The request carries the forum cookie, the
 * base config parameters plus whichever item identifiers are set, and an "image" file part named
 * after the MIME type. After the server replies, uploadObject reads the image URL and a thumbnail
 * URL from the data object. It makes sure the thumbnail URL carries size parameters, then reports
 * an UploadInfo or a failure to the listener.
 */
package com.syledor.tools.uploadservice;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UploadInfo;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.HashMap;
import java.util.Map;

class ImageUploadFeature extends UploadFeature {

    ImageUploadFeature(Context context, ForumStatus forumStatus, UploadItem uploadItem) {
        super(context, forumStatus, uploadItem);
    }

    @Override
    Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", getCookie());
        return headers;
    }

    @Override
    Map<String, String> getParams() {
        UploadItem uploadItem = getUploadItem();
        String fid = uploadItem.getFid();
        String uid = uploadItem.getUid();
        String tid = uploadItem.getTid();
        String topicTitle = uploadItem.getTopicTitle();
        String forumUsername = uploadItem.getForumUsername();
        String roomId = uploadItem.getRoomId();
        String roomType = uploadItem.getRoomType();
        String messageId = uploadItem.getMessageId();

        // Starts from the config map and adds each item field only when it is non-empty, so unset
        // identifiers are left out of the form. For example, an upload with fid and tid but no
        // room fields sends neither room_id nor room_type.
        HashMap<String, String> configMap = getConfigMap();
        if (!isEmpty(fid)) {
            configMap.put("fid", fid);
        }
        if (!isEmpty(uid)) {
            configMap.put("uid", uid);
        }
        if (!isEmpty(tid)) {
            configMap.put("tid", tid);
        }
        if (!isEmpty(topicTitle)) {
            configMap.put("topic_title", topicTitle);
        }
        if (!isEmpty(forumUsername)) {
            configMap.put("forum_username", forumUsername);
        }
        if (!isEmpty(roomId)) {
            configMap.put("room_id", roomId);
        }
        if (!isEmpty(roomType)) {
            configMap.put("room_type", roomType);
        }
        if (!isEmpty(messageId)) {
            configMap.put("message_id", messageId);
        }
        return configMap;
    }

    @Override
    String getFileField() {
        StringUtils.isCustomBuild();
        return "image";
    }

    @Override
    String getFileName() {
        // Only "image/gif" gets a .gif name; every other type, null included, is named as .jpg.
        String mimeType = getUploadItem().getMimeType();
        if ("image/gif".equals(mimeType)) {
            return "uploadfromforumapp.gif";
        }
        return "uploadfromforumapp.jpg";
    }

    @Override
    UploadTo getUploadTo() {
        return UploadTo.TAPATALK_IMAGE;
    }

    @Override
    boolean isForumRequired() {
        StringUtils.isCustomBuild();
        return true;
    }

    @Override
    String getUrl() {
        return "https://apis.forum-app.example/api/forum_image/upload";
    }

    @Override
    void uploadObject(Object o) {
        ApiResponse response = ApiResponse.parse(o);
        if (response != null && response.isStatusOk() && response.getDataObject() != null) {
            UploadInfo uploadInfo = new UploadInfo();
            JsonConfigReader reader = new JsonConfigReader(response.getDataObject());
            String result = response.isStatusOk() ? "Yes" : "No";
            String message = response.getDescription();
            String image_id = reader.getString("id", "");
            String url = reader.getString("url", "");
            String dynamo_image_id = reader.getString("dynamo_image_id", "");
            String dynamo_video_id = reader.getString("dynamo_video_id", "");
            String thumbnailUrl = reader.getString("thumbnail_url", "");
            String attachThumbnailUrl = reader.getString("thumb_url", "");
            // append the thumbnail size when the returned url does not carry it
            if (!attachThumbnailUrl.matches(".*\\?w=\\d+&h=\\d+")) {
                // The pattern must match the whole string. A URL ending in "t.jpg?w=100&h=80" is
                // kept as it is. One ending in "t.jpg", with thumb_width 100 and thumb_height 80,
                // gets "?w=100&h=80" appended. Missing sizes default to 0, so an empty thumb_url
                // becomes "?w=0&h=0".
                int thumb_width = reader.getInt("thumb_width", 0);
                int thumb_height = reader.getInt("thumb_height", 0);
                StringBuilder attachUrlSb = new StringBuilder(attachThumbnailUrl);
                attachUrlSb.append("?w=").append(thumb_width);
                attachUrlSb.append("&h=").append(thumb_height);
                attachThumbnailUrl = attachUrlSb.toString();
            }
            uploadInfo.setUrl(url);
            uploadInfo.setThumbUrl(attachThumbnailUrl);

            // Only a non-empty image URL counts as success. The thumbnail string is never empty
            // after the step above, so it cannot decide the result.
            if (!isEmpty(uploadInfo.getUrl())) {
                listener.onSuccess(null, null, uploadInfo, null);
            } else {
                listener.onFail(UploadManager.FailType.DEFAULT, failMessage);
            }
        } else {
            // A null reply gives failMessage, and code 112 is reported as ADULT_CONTENT with the
            // censorship tip. Otherwise the server description is used, or failMessage when that
            // description is empty.
            if (response == null) {
                listener.onFail(UploadManager.FailType.DEFAULT, failMessage);
            } else if (response.getCode() == 112){
                listener.onFail(UploadManager.FailType.ADULT_CONTENT, getContext().getString(R.string.uploading_censorship_image_tip));
            } else {
                String error = response.getDescription();
                listener.onFail(UploadManager.FailType.DEFAULT, isEmpty(error) ? failMessage : error);
            }
        }
    }

}
