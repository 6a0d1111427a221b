/*
 * Sends one file as a forum attachment and turns the server's XML-RPC reply into a success or
 * failure callback. The overrides supply the upload URL, cookie and user-agent headers, form
 * parameters, the file field name and the file name for the multipart post. uploadObject parses
 * the reply text into a map whose result flag picks between listener.onSuccess with the attachment
 * and group ids and listener.onFail with the server's result text. Any parse, cast or lookup
 * failure along the way ends in listener.onFail with FailType.DEFAULT.
 */
package com.syledor.tools.uploadservice;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.xmlrpc.XmlRpcParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;

class AttachmentUploadFeature extends UploadFeature {

    AttachmentUploadFeature(Context context, ForumStatus forumStatus, UploadItem uploadItem) {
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
        // The session cookie goes with each request so the server can tie the upload to the
        // logged-in user.
        headers.put("Cookie", getCookie());
        headers.put("User-Agent", androidx.core.app.AppHelpers.getUserAgent(getContext(), getForumStatus()));
        return headers;
    }

    @Override
    Map<String, String> getParams() {
        UploadItem uploadItem = getUploadItem();
        String itemType = uploadItem.getType();
        String messageId = uploadItem.getMessageId();
        String forumId = uploadItem.getForumId();
        String groupId = uploadItem.getGroupId();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("method_name", "upload_attach");
        // Each id is sent only when non-empty, so with no forum, message or group id the form
        // carries method_name alone.
        if (!isEmpty(forumId)) {
            maps.put("forum_id", forumId);
        }
        if (!isEmpty(messageId)) {
            maps.put("message_id", messageId);
        }
        if (!isEmpty(groupId)) {
            maps.put("group_id", groupId);
        }
        // The type field is added only for private-message uploads: type "pm" adds type=pm, and
        // any other type, or null, leaves the key out.
        if ("pm".equals(itemType)) {
            maps.put("type", itemType);
        }
        return maps;
    }

    @Override
    String getFileField() {
        // The multipart field name depends on isPB(): "fileupload" when it is true, "attachment[]"
        // otherwise.
        return getForumStatus().isPB() ? "fileupload" : "attachment[]";
    }

    @Override
    String getFileName() {
        UploadItem uploadItem = getUploadItem();
        String fileName = uploadItem.getFileName();
        // A null name is replaced by "uploadfromtaptalk" followed by the current time in
        // milliseconds, with no extension.
        return fileName == null ? new StringBuilder("uploadfromtaptalk").append(System.currentTimeMillis()).toString() : fileName;
    }

    @Override
    UploadTo getUploadTo() {
        return UploadTo.FORUM_FILE;
    }

    @Override
    void uploadObject(Object object) {

        try {
            KXmlParser parser = new KXmlParser();
            // object is the raw reply body, and toString() gives the XML that KXmlParser reads.
            parser.setInput(new StringReader(object.toString()));
            Object response = new XmlRpcParser(parser).parseResponse();
            final EngineResponse<Object> engineResponse = new EngineResponse<>();
            engineResponse.setMethod("upload_attachment_x");
            engineResponse.setResponse(response);
            engineResponse.setSuccess(true);
            try {
                // The cast fails when the parsed reply is not a map, such as a plain String error,
                // and control moves to the catch below.
                HashMap<String, Object> resultMap = (HashMap<String, Object>) engineResponse.getResponse(true);
                MapConfigReader reader = new MapConfigReader(resultMap);
                // A missing result key counts as false, so a reply without it is reported as a
                // failure.
                if (reader.getBoolean("result", false)) {
                    // Missing ids become empty strings rather than null before they reach
                    // onSuccess.
                    String attachmentId = reader.getString("attachment_id", "");
                    String groupId = reader.getString("group_id", "");
                    listener.onSuccess(attachmentId, groupId, null, null);
                } else {
                    listener.onFail(UploadManager.FailType.DEFAULT, reader.getString("result_text", ""));
                }
            } catch (Exception e) {
                try {
                    // getResponse is called again here because the cast above may be what threw,
                    // and the reply is then checked for null first.
                    if (engineResponse.getResponse(true) == null) {
                        listener.onFail(UploadManager.FailType.DEFAULT, failMessage);
                    } else {
                        // A reply that is neither null nor a String is reported with the default fail message.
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
            // Failures while parsing the XML itself are reported with the generic failMessage.
            listener.onFail(UploadManager.FailType.DEFAULT, failMessage);
        }
    }
}
