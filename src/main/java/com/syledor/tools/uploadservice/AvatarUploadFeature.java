/*
 * Uploads a new forum avatar image and reports the XML-RPC reply to the listener. It posts to the
 * same upload URL as attachments, with its own method name, field name and a generated JPEG file
 * name. The session is refreshed each time headers are built. A true result flag calls onSuccess
 * with no ids and an empty text. Anything else, including parse or cast errors, calls onFail with
 * FailType.DEFAULT.
 */
package com.syledor.tools.uploadservice;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UploadInfo;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.SessionUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.xmlrpc.XmlRpcParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;

class AvatarUploadFeature extends UploadFeature {

    AvatarUploadFeature(Context context, ForumStatus forumStatus, UploadItem uploadItem) {
        super(context, forumStatus, uploadItem);
    }

    @Override
    String getUrl() {
        return getForumStatus().getFullUploadUrl();
    }

    @Override
    boolean isForumRequired() {
        return true;
    }

    @Override
    Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The cookie is read into the map before refreshSession runs below, so this request
        // carries the cookie as it stood beforehand.
        headers.put("Cookie", getCookie());
        headers.put("User-Agent", androidx.core.app.AppHelpers.getUserAgent(getContext(), getForumStatus()));
        SessionUtils.refreshSession(getContext());
        return headers;
    }

    @Override
    Map<String, String> getParams() {
        HashMap<String, String> maps = new HashMap<>();
        // Versions ending in either of the two listed suffixes use set_avatar. Any other version,
        // for example one ending in vb40_2.1.6, uses upload_avatar.
        maps.put("method_name", getForumStatus().getVersion().endsWith("vb40_2.1.5") || getForumStatus().getVersion().endsWith("vb40_2.1.4") ? "set_avatar" : "upload_avatar");
        return maps;
    }

    @Override
    String getFileField() {
        // The field name depends on isPB(): "uploadfile" when it is true, "upload" otherwise.
        return getForumStatus().isPB() ? "uploadfile" : "upload";
    }

    @Override
    String getFileName() {
        // The name is always "Image" plus the current milliseconds plus ".jpg", whatever the
        // source file was called.
        return new StringBuilder("Image").append(System.currentTimeMillis()).append(".jpg").toString();
    }

    @Override
    UploadTo getUploadTo() {
        return UploadTo.FORUM_AVATAR;
    }

    @Override
    void uploadObject(Object object) {

        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(new StringReader(object.toString()));
            Object response = new XmlRpcParser(parser).parseResponse();
            final EngineResponse<Object> engineResponse = new EngineResponse<>();
            engineResponse.setResponse(response);
            engineResponse.setSuccess(true);
            try {
                // A reply that is not a map makes this cast throw, so it is handled by the
                // fallback reporting below.
                HashMap<String, Object> resultMap = (HashMap<String, Object>) engineResponse.getResponse(true);
                MapConfigReader reader = new MapConfigReader(resultMap);
                if (reader.getBoolean("result", false)) {
                    UploadInfo uploadInfo = null;
                    // Success passes null ids, a null UploadInfo and an empty success text, which
                    // SuccessCallback forwards to onSuccessText.
                    listener.onSuccess(null, null, uploadInfo, "");
                } else {
                    listener.onFail(UploadManager.FailType.DEFAULT, reader.getString("result_text", ""));
                }
            } catch (Exception e) {
                try {
                    if (engineResponse.getResponse(true) == null) {
                        listener.onFail(UploadManager.FailType.DEFAULT, failMessage);
                    } else {
                        // A reply that is neither null nor a String reports the generic failMessage.
                        if (engineResponse.getResponse(true) instanceof String) {
                            listener.onFail(UploadManager.FailType.DEFAULT, (String) engineResponse.getResponse(true));
                        } else {
                            listener.onFail(UploadManager.FailType.DEFAULT, failMessage);
                        }
                    }
                } catch (Exception ex) {
                    listener.onFail(UploadManager.FailType.DEFAULT, failMessage);
                }
            }
        } catch (Exception e) {
            // Failures while parsing the XML reply are reported with the generic failMessage.
            listener.onFail(UploadManager.FailType.DEFAULT, failMessage);
        }
    }
}
