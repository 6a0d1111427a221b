/*
 * Configures the upload of a user avatar to an account-level endpoint that needs no forum. Its
 * overrides supply the request's header, form parameters, file part and target. When the server
 * reply arrives, uploadObject parses it and reports either the returned avatar URL or a failure
 * reason to the listener.
 */
package com.syledor.tools.uploadservice;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.JsonConfigReader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.HashMap;
import java.util.Map;

class AccountAvatarUploadFeature extends UploadFeature {

    AccountAvatarUploadFeature(Context context, ForumStatus forumStatus, UploadItem uploadItem) {
        super(context, forumStatus, uploadItem);
    }

    @Override
    Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("mobiquoid", "3");
        return headers;
    }

    @Override
    Map<String, String> getParams() {
        return getConfigMap();
    }

    @Override
    String getFileField() {
        return "avatar";
    }

    @Override
    String getFileName() {
        String fileName = getUploadItem().getFileName();
        // When the item has no file name, one is built from "avatar" followed by the current time
        // in milliseconds.
        if (fileName == null) {
            fileName = "avatar" + System.currentTimeMillis();
        }
        return fileName;
    }

    @Override
    UploadTo getUploadTo() {
        return UploadTo.TAPATALK_AVATAR;
    }

    @Override
    boolean isForumRequired() {
        return false;
    }

    @Override
    String getUrl() {
        // Returns an empty string instead of the endpoint when no Context is held.
        return getContext() == null ? "" : "https://apis.forum-app.example/api/user/avatar/upload";
    }

    @Override
    void uploadObject(Object o) {
        ApiResponse response = ApiResponse.parse(o);
        // Success needs a parsed response with an OK status and a data object. Even then, an empty
        // "avatar" value is reported as a failure, using the server's description.
        if (response != null && response.isStatusOk() && response.getDataObject() != null) {
            JsonConfigReader reader = new JsonConfigReader(response.getDataObject());
            String url = reader.getString("avatar", "");
            if (!isEmpty(url)) {
                listener.onSuccess(null, null, null, url);
            } else {
                listener.onFail(UploadManager.FailType.DEFAULT, response.getDescription());
            }
        } else {
            // A reply that can't be parsed gives failMessage. Code 112 maps to ADULT_CONTENT with
            // the localized censorship tip. Any other code uses the server description, or
            // failMessage when that is empty.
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
