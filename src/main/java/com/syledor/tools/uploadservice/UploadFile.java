/*
 * Parcelable reference to a file to upload, stored as its URI string plus a string map of extras,
 * that opens an input stream on demand. Plain paths and file URIs are read with FileInputStream;
 * content and other schemes go through the ContentResolver. Only the string and extras are
 * parcelled, and the reading strategy is rebuilt from the string's prefix when unparcelled.
 */
package com.syledor.tools.uploadservice;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedHashMap;

public class UploadFile implements Parcelable {
    protected final String uriString;
    protected final StreamSource source;
    private LinkedHashMap<String, String> extras = new LinkedHashMap<String, String>();

    /**
     * A URI with no scheme or the file scheme is read as a local path; content and every other
     * scheme use the resolver.
     */
    public UploadFile(Uri uri) {
        this.uriString = (uri != null ? uri.toString() : "");
        String scheme = uri.getScheme();
        if (scheme == null)
            this.source = new FileSource(uri.getPath());
        else if ("content".equals(scheme))
            this.source = new UriSource(uri);
        else if("file".equals(scheme))
            this.source = new FileSource(uri.getPath());
        else
            this.source = new UriSource(uri);
    }

    @SuppressWarnings("unchecked")
    UploadFile(Parcel in) {
        uriString = in.readString();
        extras = (LinkedHashMap<String, String>) in.readSerializable();
        if (uriString.startsWith("content://")) {
            source = new UriSource(uriString);
        } else if (uriString.startsWith("/")) {
            source =  new FileSource(uriString);
        } else if (uriString.startsWith("file://")) {
            source =  new FileSource(Uri.parse(uriString).getPath());
        } else {
            source =  new UriSource(uriString);
        }
    }

    /**
     * Any failure opening the source, including a missing file, returns null instead of throwing,
     * so callers must check for null.
     */
    public final InputStream openStream(Context context) {
        InputStream openStream;
        try {
            openStream = source.openStream(context);
        }catch (Exception e){
            openStream = null;
        }
        return openStream;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the reads in the Parcel constructor: the string first, then extras.
        out.writeString(uriString);
        out.writeSerializable(extras);
    }

    public static final Creator<UploadFile> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new UploadFile(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new UploadFile[size];
        }
    };

    private interface StreamSource {
        InputStream openStream(Context context) throws FileNotFoundException;
    }

    private class FileSource implements StreamSource {
        private File file;

        public FileSource(String path) {
            file = new File(path);
        }


        public InputStream openStream(Context context) throws FileNotFoundException {
            return new FileInputStream(file);
        }
    }

    private class UriSource implements StreamSource {
        private Uri uri;

        public UriSource(Uri uri) {
            this.uri = uri;
        }
        public UriSource(String uriString) {
            this.uri = Uri.parse(uriString);
        }
        public InputStream openStream(Context context) throws FileNotFoundException {
            return context.getContentResolver().openInputStream(uri);
        }
    }

}
