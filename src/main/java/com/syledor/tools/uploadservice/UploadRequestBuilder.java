/*
 * Collects the url, tag, headers, params, an optional multipart boundary and three kinds of file
 * parts (File, InputStream, byte array), and build() passes them all to an UploadRequest. Every
 * setter returns the builder so calls can be chained. The add methods append, so within each kind
 * parts keep the order they were added. The part lists start empty and non-null, which
 * UploadRequest's multipart loops rely on.
 */
package com.syledor.tools.uploadservice;

import com.zhy.http.okhttp.builder.HasParamsable;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadRequestBuilder extends OkHttpRequestBuilder implements HasParamsable {

    private String boundary;
    private List<FileInput> fileInputs = new ArrayList<>();
    private List<StreamFileInput> streamInputs = new ArrayList<>();
    private List<ByteFileInput> byteInputs = new ArrayList<>();

    public UploadRequestBuilder() {
    }

    @Override
    public OkHttpRequestBuilder addHeader(String key, String val) {
        // The header map is created on first use and keeps insertion order. Adding an existing key
        // replaces its value.
        if (this.headers == null)
            this.headers = new LinkedHashMap<>();
        this.headers.put(key, val);
        return this;
    }

    @Override
    public OkHttpRequestBuilder addParams(String key, String val) {
        // Params keep insertion order, so form fields are written in the order they were added.
        // Adding "a"="1" and then "a"="2" leaves one field, a=2.
        if (this.params == null) {
            this.params = new LinkedHashMap<>();
        }
        this.params.put(key, val);
        return this;
    }

    @Override
    public OkHttpRequestBuilder headers(Map headers) {
        // Stores the caller's map itself, replacing earlier entries, so later addHeader calls
        // write into that map.
        this.headers = headers;
        return this;
    }

    @Override
    public OkHttpRequestBuilder params(Map params) {
        // Replaces the whole param map with the caller's map, so later addParams calls write into
        // it.
        this.params = params;
        return this;
    }

    @Override
    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Left null by default, in which case OkHttp picks the multipart boundary.
     */
    public UploadRequestBuilder setBoundary(String boundary) {
        this.boundary = boundary;
        return this;
    }

    public UploadRequestBuilder addStream(String name, String filename, InputStream inputStream) {
        streamInputs.add(new StreamFileInput(name, filename, inputStream));
        return this;
    }

    public UploadRequestBuilder addBytes(String name, String filename, byte[] bytes) {
        byteInputs.add(new ByteFileInput(name, filename, bytes));
        return this;
    }

    public UploadRequestBuilder addFile(String name, String filename, File file) {
        fileInputs.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        // The three lists are passed as they are, along with the current url, tag, headers and
        // params.
        return new UploadRequest(url, tag, params, headers, fileInputs, streamInputs, byteInputs, boundary).build();
    }

    /**
     * Same as headers(Map) but returns UploadRequestBuilder, so builder-only methods such as
     * addBytes can follow in a chain.
     */
    public UploadRequestBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public UploadRequestBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public UploadRequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public UploadRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * key is the form field name. filename is sent in the part's Content-Disposition and is also
     * used to guess its MIME type.
     */
    public static class FileInput {
        public String key;
        public String filename;
        public File file;

        public FileInput(String name, String filename, File file) {
            this.key = name;
            this.filename = filename;
            this.file = file;
        }

        @Override
        public String toString() {
            return "FileInput{key='" + key + '\'' + ", filename='" + filename + '\'' + ", file=" + file + '}';
        }
    }

    /**
     * The stream is read once when the request body is written, and closed afterwards.
     */
    public static class StreamFileInput {
        public String key;
        public String filename;
        public InputStream stream;

        public StreamFileInput(String key, String filename, InputStream stream) {
            this.key = key;
            this.filename = filename;
            this.stream = stream;
        }
    }

    /**
     * The bytes are sent as they are, with the type guessed from filename.
     */
    public static class ByteFileInput {
        public String key;
        public String filename;
        public byte[] bytes;

        public ByteFileInput(String key, String filename, byte[] bytes) {
            this.key = key;
            this.filename = filename;
            this.bytes = bytes;
        }
    }
}
