/*
 * Builds the HTTP body for an upload and sends it as a POST. With no file parts it writes a
 * URL-encoded form of the params. Otherwise it writes a multipart form: params come first as text
 * parts, then File, stream and byte parts in that order. When a callback is given, the body is
 * wrapped so written byte counts reach it as progress through UploadRequestListener.
 */
package com.syledor.tools.uploadservice;

import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.CountingRequestBody;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadRequest extends OkHttpRequest {

    private List<UploadRequestBuilder.FileInput> fileInputs;
    private List<UploadRequestBuilder.StreamFileInput> streamInputs;
    private List<UploadRequestBuilder.ByteFileInput> byteInputs;
    private String boundary;

    public UploadRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                         List<UploadRequestBuilder.FileInput> fileInputs, List<UploadRequestBuilder.StreamFileInput> streamInputs,
                         List<UploadRequestBuilder.ByteFileInput> byteInputs, String boundary) {
        super(url, tag, params, headers);
        this.fileInputs = fileInputs;
        this.streamInputs = streamInputs;
        this.byteInputs = byteInputs;
        this.boundary = boundary;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // The plain form is used only when all three part lists are null or empty, for example a
        // request with params alone.
        if ((fileInputs == null || fileInputs.isEmpty()) && (streamInputs == null || streamInputs.isEmpty()) && (byteInputs == null || byteInputs.isEmpty())) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    builder.add(key, params.get(key));
                }
            }
            return builder.build();
        } else {
            MultipartBody.Builder builder;
            // With no boundary set, OkHttp's MultipartBody.Builder generates its own.
            if (boundary == null) {
                builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            } else {
                builder = new MultipartBody.Builder(boundary).setType(MultipartBody.FORM);
            }
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    // Each param becomes a part with a hand-built Content-Disposition header, and
                    // the key is inserted as it is between the quotes.
                    builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                            RequestBody.create(null, params.get(key)));
                }
            }
            // These loops call size() on each list directly, so in this branch every list must be
            // non-null. UploadRequestBuilder always passes initialized lists.
            for (int i = 0; i < fileInputs.size(); i++) {
                UploadRequestBuilder.FileInput fileInput = fileInputs.get(i);
                // The part's content type is guessed from its filename, not from the file's
                // contents.
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileInput.filename)), fileInput.file);
                builder.addFormDataPart(fileInput.key, fileInput.filename, fileBody);
            }
            for (int i = 0; i < streamInputs.size(); i++) {
                UploadRequestBuilder.StreamFileInput fileInput = streamInputs.get(i);
                // Stream parts use StreamRequestBody, which consumes and closes the stream when
                // written.
                RequestBody fileBody = new StreamRequestBody(MediaType.parse(guessMimeType(fileInput.filename)), fileInput.stream);
                builder.addFormDataPart(fileInput.key, fileInput.filename, fileBody);
            }
            for (int i = 0; i < byteInputs.size(); i++) {
                UploadRequestBuilder.ByteFileInput fileInput = byteInputs.get(i);
                RequestBody fileBody = RequestBody.create(
                        MediaType.parse(guessMimeType(fileInput.filename)), fileInput.bytes);
                builder.addFormDataPart(fileInput.key, fileInput.filename, fileBody);
            }
            return builder.build();
        }
    }

    /**
     * Looks the name up in the platform's file name map. A null name, or an extension the map does
     * not know, gives application/octet-stream.
     */
    private String guessMimeType(String path) {
        if (path == null) {
            return "application/octet-stream";
        }
        String contentTypeFor = URLConnection.getFileNameMap().getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // Every upload is sent as a POST with the built body.
        return builder.post(requestBody).build();
    }

    @Override
    protected RequestBody wrapRequestBody(RequestBody requestBody, final Callback callback) {
        // Without a callback the body is left unwrapped and no progress is reported.
        if (callback == null) {
            return requestBody;
        }
        return new CountingRequestBody(requestBody, new UploadRequestListener(this, callback));
    }
}
