package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.net.Uri;

/**
 * What is known of a file picked for upload: its uri, name, mime type, size in bytes and, when it
 * has one, its path on the device.
 */
public class UploadFileInfo {

    private Uri uri;
    private String name;
    private String mimeType;
    private int size;
    private String path;

    public UploadFileInfo(Uri uri, String name, String mimeType, int size) {
        this.uri = uri;
        this.name = name == null ? "" : name;
        this.mimeType = mimeType == null ? "" : mimeType;
        this.size = size;
    }

    /**
     * Nothing known: an empty uri, name and mime type and a size of 0.
     */
    public static UploadFileInfo createDefault() {
        return new UploadFileInfo(Uri.EMPTY, "", "", 0);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
