/*
 * Holds the request details of one upload, built through the nested Builder and passed to
 * UploadTask. Only the remote URL changes after construction: UploadPreparer fills it with the
 * resolved file title when it is empty.
 */
package com.syledor.tools.uploadservice;

import java.util.HashMap;

public class UploadSpec {

    private String fieldName;
    private HashMap<String, String> formParams;
    private HashMap<String, String> headers;
    private String filePath;
    private String remoteUrl;
    private boolean compress;
    private String mimeType;

    /**
     * Package-private, so code outside this package creates instances through Builder. The maps
     * are stored by reference, so a caller's later changes show through the getters.
     */
    UploadSpec(String fieldName,
                   HashMap<String, String> formParams,
                   HashMap<String, String> headers,
                   String filePath,
                   String remoteUrl,
                   boolean compress,
                   String mimeType) {
        this.fieldName = fieldName;
        this.formParams = formParams;
        this.headers = headers;
        this.filePath = filePath;
        this.remoteUrl = remoteUrl;
        this.compress = compress;
        this.mimeType = mimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * UploadPreparer calls this when the remote URL is empty.
     */
    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public HashMap<String, String> getFormParams() {
        return formParams;
    }

    public String getMimeType() {
        return mimeType;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isCompress() {
        return compress;
    }

    /**
     * Every field starts with a non-null default (empty strings, empty maps, compress false), and
     * each setter returns this for chaining. Each build() result shares the builder's current map
     * instances.
     */
    public static class Builder {

        private String fieldName;
        private HashMap<String, String> formParams;
        private HashMap<String, String> headers;
        private String filePath;
        private String remoteUrl;
        private boolean compress;
        private String mimeType;

        public Builder() {
            fieldName = "";
            formParams = new HashMap<>();
            headers = new HashMap<>();
            filePath = "";
            remoteUrl = "";
            compress = false;
            mimeType = "";
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * Replaces the default map instead of merging into it; passing null stores null.
         */
        public Builder setFormParams(HashMap<String, String> formParams) {
            this.formParams = formParams;
            return this;
        }

        public Builder setCompress(boolean v) {
            this.compress = v;
            return this;
        }

        public UploadSpec build() {
            return new UploadSpec(fieldName, formParams, headers, filePath, remoteUrl, compress, mimeType);
        }

        public Builder setRemoteUrl(String remoteUrl) {
            this.remoteUrl = remoteUrl;
            return this;
        }

        public Builder setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setFieldName(String fieldName) {
            this.fieldName = fieldName;
            return this;
        }

    }

}
