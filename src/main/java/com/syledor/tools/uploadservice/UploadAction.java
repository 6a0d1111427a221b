/*
 * Sends one payload (a File, InputStream or byte array) as a multipart upload and turns the server
 * reply into callback events. upload maps a numeric type to a request from UploadRequestFactory,
 * while startUpload takes a ready UploadSpec and records type 6; both store the type in uploadType
 * before sending. Requests go either to the shared directory client or to the cached client of the
 * current forum, through executeUpload, which reads the body as a string and hands it to
 * handleResponse. handleResponse reads XML-RPC when the spec is compressed and JSON otherwise, and
 * reports results, errors included, through onSuccess or onSuccessDetailed.
 */
package com.syledor.tools.uploadservice;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UploadItem;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.okhttp.ForumHttpUtilsCache;
import com.syledor.tools.net.net.okhttp.OkDirectoryHttpUtils;
import com.syledor.tools.net.net.okhttp.OkForumHttpUtils;
import com.syledor.tools.net.xmlrpc.XmlRpcParser;
import com.tapatalk.kontrolkalemicomforum.R;
import com.zhy.http.okhttp.HttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.kxml2.io.KXmlParser;

public class UploadAction {
    /**
     * Every call site casts this to UploadCallbackImpl, so any other implementation fails with a
     * ClassCastException at the first onStart call.
     */
    private UploadCallback callback;
    /**
     * Fallback message for each failure path that has no text of its own.
     */
    private String defaultError;
    private Context context;
    private ForumStatus forumStatus;
    /**
     * Written by upload or startUpload and read later in the async onResponse, so a reply is
     * parsed with the type of the most recent call on this instance.
     */
    private int uploadType;

    /**
     * needCompress true means message is an XML-RPC document, false means a JSON API reply; type
     * picks which JSON key holds the resulting URL.
     */
    private void handleResponse(UploadSpec uploadRequest, Object message, boolean needCompress, int type) {
        if (needCompress) {
            try {

                // Any parse failure here falls to the outer catch and reports defaultError.
                KXmlParser kxmlParser = new KXmlParser();
                kxmlParser.setInput(new StringReader(message.toString()));
                XmlRpcParser tpr = new XmlRpcParser(kxmlParser);
                EngineResponse engineResponse = new EngineResponse();
                engineResponse.setResponse(tpr.parseResponse());
                engineResponse.setSuccess(true);

                try {
                    // If the parsed value is not a HashMap the cast throws, and the inner catch
                    // below reports it instead.
                    HashMap<String, Object> response =
                            (HashMap<String, Object>) engineResponse.getResponse(true);
                    MapConfigReader reader = new MapConfigReader(response);

                    // A true result reports attachment_id and group_id with the spec's mime type;
                    // a false one passes the server's result_text, empty if absent, to onSuccess.
                    if (reader.getBoolean("result", false)) {
                        ((UploadCallbackImpl) callback).onSuccessDetailed(reader.getString("attachment_id", ""),
                                reader.getString("group_id", ""),
                                uploadRequest.getMimeType());
                    } else {
                        ((UploadCallbackImpl) callback).onSuccess(reader.getString("result_text", ""));
                    }
                } catch (Exception e) {
                    // Falls back by response shape: a plain string reply is forwarded as the
                    // message, while null or any other value becomes defaultError.
                    if (engineResponse.getResponse(true) == null) {
                        ((UploadCallbackImpl) callback).onSuccess(defaultError);
                    } else if (engineResponse.getResponse(true) instanceof String) {
                        ((UploadCallbackImpl) callback).onSuccess((String) engineResponse.getResponse(true));
                    } else {
                        ((UploadCallbackImpl) callback).onSuccess(defaultError);
                    }
                }


            } catch (Exception e) {
                ((UploadCallbackImpl) callback).onSuccess(defaultError);
            }
        } else {
            // Stays empty when no case assigns it, which the check below turns into defaultError.
            String destUrl = "";
            ApiResponse apiResponse = ApiResponse.parse(message);
            if (apiResponse != null && apiResponse.isStatusOk() && apiResponse.getDataObject() != null) {
                JsonConfigReader jsonConfigReader = new JsonConfigReader(apiResponse.getDataObject());
                // Types 0 and 3 read share_url, 1 reads url, 2 reads avatar, 6 reads a key path
                // given by the spec's mime type, and any other type yields null.
                switch (type) {
                    case 0:
                        destUrl = jsonConfigReader.getString("share_url", "");
                        break;
                    case 1:
                        destUrl = jsonConfigReader.getString("url", "");
                        break;
                    case 3:
                        destUrl = jsonConfigReader.getString("share_url", "");
                        break;
                    case 2:
                        destUrl = jsonConfigReader.getString("avatar", "");
                        break;
                    case 6:
                        // The mime type is split into a key path: one element reads that key from
                        // the data object, two elements read the second key inside the object
                        // named by the first, so [a, b] reads data.a.b; an empty list leaves
                        // destUrl empty.
                        ArrayList<String> columns = StringUtils.splitToList(uploadRequest.getMimeType());
                        if (StringUtils.isEmpty((Collection) columns)) {
                            // Do nothing
                        } else if (columns.size() == 1) {
                            destUrl = jsonConfigReader.getString(columns.get(0));
                        } else if (columns.size() == 2) {
                            jsonConfigReader = new JsonConfigReader(jsonConfigReader.getJSONObject(columns
                                    .get(0)));
                            destUrl = jsonConfigReader.getString(columns.get(1));
                        } else {
                            // Paths of three or more keys are not followed and end as a failure.
                            destUrl = null;
                        }
                        break;
                    default:
                        destUrl = null;
                        break;
                }

                // A found URL is passed as the third argument of onSuccessDetailed, with the first
                // two null.
                if (!StringUtils.isEmpty(destUrl)) {
                    ((UploadCallbackImpl) callback).onSuccessDetailed(null, null, destUrl);
                } else {
                    ((UploadCallbackImpl) callback).onSuccess(defaultError);
                }
            } else if (apiResponse != null) {
                // Code 112 on a failed reply shows the localized censorship tip instead of the
                // server text.
                if (apiResponse.getCode() == 112) {
                    ((UploadCallbackImpl) callback).onSuccess(context.getString(R.string.uploading_censorship_image_tip));
                } else {
                    // Other failures use the server's description, or defaultError when it is
                    // empty.
                    String errorMsg = apiResponse.getDescription();
                    if (StringUtils.isEmpty(errorMsg)) {
                        errorMsg = defaultError;
                    }
                    ((UploadCallbackImpl) callback).onSuccess(errorMsg);
                }
            } else {
                ((UploadCallbackImpl) callback).onSuccess(defaultError);
            }
        }
    }

    /**
     * Loads the upload-failure string from resources, so context must be usable at construction.
     */
    UploadAction(Context context, ForumStatus forumStatus, UploadCallback callback) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.callback = callback;
        defaultError = this.context.getResources().getString(R.string.NewPostAdapter_upload_fail);
    }


    /**
     * Sends through the shared directory client with the fixed multipart boundary, tagged with id.
     */
    private void uploadDirectory(UploadSpec uploadRequest, Object obj, Integer id) {
        OkDirectoryHttpUtils upload = OkDirectoryHttpUtils.getInstance(context);
        UploadRequestBuilder uploadHelper = new UploadRequestBuilder();
        uploadHelper.url(uploadRequest.getFieldName());
        uploadHelper.tag(id);
        uploadHelper.headers(uploadRequest.getFormParams());
        uploadHelper.params(uploadRequest.getHeaders());
        uploadHelper.setBoundary("*****mgd*****");
        executeUpload(uploadRequest, obj, upload, uploadHelper);
    }

    /**
     * Same request shape as uploadDirectory, but sent through the client cached for
     * forumStatus.tapatalkForum, so forumStatus must be non-null here.
     */
    private void uploadToForum(UploadSpec uploadRequest, ForumStatus forumStatus, Object obj,
                               Integer id) {
        OkForumHttpUtils upload =
                ForumHttpUtilsCache.getInstance().getOrCreate(context, forumStatus.tapatalkForum);
        UploadRequestBuilder uploadHelper = OkForumHttpUtils.newUploadHelper();
        uploadHelper.url(uploadRequest.getFieldName());
        uploadHelper.tag(id);
        uploadHelper.headers(uploadRequest.getFormParams());
        uploadHelper.params(uploadRequest.getHeaders());
        uploadHelper.setBoundary("*****mgd*****");
        executeUpload(uploadRequest, obj, upload, uploadHelper);
    }

    /**
     * Attaches obj as the single file part; an obj of any other type adds no part, a case
     * hasContent rejects before this point.
     */
    private void executeUpload(UploadSpec uploadRequest, Object obj, HttpUtils upload,
                               UploadRequestBuilder uploadHelper) {
        if (obj instanceof File) {
            uploadHelper.addFile(uploadRequest.getFilePath(), uploadRequest.getRemoteUrl(),
                    (File) obj);
        } else if (obj instanceof InputStream) {
            uploadHelper.addStream(uploadRequest.getFilePath(), uploadRequest.getRemoteUrl(),
                    (InputStream) obj);
        } else if (obj instanceof byte[]) {
            uploadHelper.addBytes(uploadRequest.getFilePath(), uploadRequest.getRemoteUrl(),
                    (byte[]) obj);
        }
        // Write, read and connect timeouts are each 180 * 1000 ms, three minutes.
        uploadHelper.build()
                .writeTimeOut(180 * 1000)
                .readTimeOut(180 * 1000)
                .connTimeOut(180 * 1000)
                .execute(upload, new Callback() {

                    @Override
                    public void inProgress(float progress) {
                        // Progress reaches the subscriber by updating the shared result object and
                        // then calling onNext; when the owner's options disable it, progress is
                        // dropped.
                        UploadCallbackImpl callbackImpl = (UploadCallbackImpl) callback;
                        // progress is only published when the task asks for it
                        if (callbackImpl.owner.manager.options.enabled) {
                            callbackImpl.result.setProgress(progress);
                            callbackImpl.emitter.onNext(callbackImpl.result);
                        }
                    }

                    // Network or HTTP failures carry no detail to the caller and end as
                    // defaultError.
                    @Override
                    public void onError(Call call, Exception e) {
                        ((UploadCallbackImpl) callback).onSuccess(defaultError);
                    }

                    @Override
                    public void onResponse(Object p) {
                        // uploadType is read here, at response time, not when the request was
                        // built.
                        handleResponse(uploadRequest, p, uploadRequest.isCompress(), uploadType);
                    }

                    @Override
                    public Object parseNetworkResponse(Response response) throws Exception {
                        // The whole body is read as a string, the form handleResponse expects for
                        // both XML-RPC and JSON.
                        return response.body().string();
                    }
                });
    }

    /**
     * A File must exist, a stream must report available bytes, and a byte array must be non-empty;
     * null or any other type counts as empty.
     */
    private boolean hasContent(Object obj) {
        int size;
        if (obj instanceof File) {
            return ((File) obj).exists();
        } else if (obj instanceof InputStream) {
            try {
                // available() is an estimate of readable bytes; a stream reporting 0, or one that
                // throws IOException, is treated as empty.
                size = ((InputStream) obj).available();
            } catch (IOException e) {
                return false;
            }
            return size != 0;
        } else if (obj instanceof byte[]) {
            return ((byte[]) obj).length != 0;
        }

        return false;
    }

    /**
     * onStart is sent first, even when the payload turns out empty or the type is rejected with
     * UploadException.
     */
    void upload(int type, UploadItem item, Object obj, Integer id) throws UploadException {
        ((UploadCallbackImpl) callback).onStart();
        if(!hasContent(obj)) {
            ((UploadCallbackImpl) callback).onSuccess(defaultError);
            return;
        }

        UploadRequestFactory factory = new UploadRequestFactory(context);
        UploadSpec uploadRequest;

        // Recorded before the switch so the async response is parsed with this type.
        uploadType = type;
        // With a forum, types 4 and 5 go to the forum endpoint and return early; without one, type
        // 3 is accepted and built as a file request like type 0.
        if(forumStatus != null) {
            switch (uploadType) {
                case 0:
                    uploadRequest = factory.createFileRequest(null, item);
                    break;
                case 1:
                    uploadRequest = factory.createImageRequest(null, item);
                    break;
                case 2:
                    uploadRequest = factory.createAttachmentRequest(item);
                    break;
                case 4:
                    uploadRequest = factory.createForumRequest(forumStatus, item);
                    uploadToForum(uploadRequest, forumStatus, obj, id);
                    return;
                case 5:
                    uploadRequest = factory.createForumAvatarRequest(forumStatus);
                    uploadToForum(uploadRequest, forumStatus, obj, id);
                    return;
                default:
                    throw new UploadException();
            }
        } else {
            switch (uploadType) {
                case 0:
                    uploadRequest = factory.createFileRequest(null, item);
                    break;
                case 1:
                    uploadRequest = factory.createImageRequest(null, item);
                    break;
                case 2:
                    uploadRequest = factory.createAttachmentRequest(item);
                    break;
                case 3:
                    uploadRequest = factory.createFileRequest(null, item);
                    break;
                default:
                    throw new UploadException();
            }
        }
        // Types 0 to 3 all end here on the directory endpoint.
        uploadDirectory(uploadRequest, obj, id);
    }

    /**
     * isCompress chooses both the endpoint and the parser: compressed specs go to the forum and
     * are read as XML-RPC, the rest go to the directory and are read as JSON.
     */
    void startUpload(UploadSpec uploadRequest, Object obj, Integer id) throws UploadException {
        ((UploadCallbackImpl) callback).onStart();

        if(!hasContent(obj)) {
            ((UploadCallbackImpl) callback).onSuccess(defaultError);
            return;
        }

        // Type 6 makes handleResponse find the URL through the key path in the spec's mime type.
        uploadType = 6;

        if(forumStatus != null) {
            if(uploadRequest.isCompress()) {
                uploadToForum(uploadRequest, forumStatus, obj, id);
            } else {
                uploadDirectory(uploadRequest, obj, id);
            }
        } else {
            // A compressed spec needs a forum; without one it is rejected after onStart has
            // already been sent.
            if(uploadRequest.isCompress()) {
                throw new UploadException();
            } else {
                uploadDirectory(uploadRequest, obj, id);
            }
        }
    }

    /**
     * Thrown for a type with no request mapping, or a compressed spec without a forum.
     */
    static class UploadException extends Exception {

    }

    interface UploadCallback {
        void onStart();

        /**
         * Called with error text too, such as defaultError, the censorship tip or the server
         * description.
         */
        void onSuccess(String url);

        void onSuccessDetailed(String url, String bigUrl, String thumbUrl);
    }
}
