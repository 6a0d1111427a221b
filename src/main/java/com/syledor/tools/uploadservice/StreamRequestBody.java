/*
 * Wraps an InputStream as an OkHttp request body so a stream can be a multipart file part without
 * reading it into memory first. Its length comes from the stream's available() count, and writeTo
 * copies the whole stream to the sink and then closes it.
 */
package com.syledor.tools.uploadservice;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

final class StreamRequestBody extends RequestBody {

    final MediaType mediaType;
    final InputStream stream;

    StreamRequestBody(MediaType mediaType, InputStream stream) {
        this.mediaType = mediaType;
        this.stream = stream;
    }

    @Override
    public long contentLength() {
        try {
            // available() only counts bytes readable without blocking, so this length can be
            // smaller than the real data. An IOException reports 0.
            return stream.available();
        } catch (IOException ignored) {
            return 0;
        }
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(stream);
            // writeAll drains the stream completely. The source is closed afterwards, and that
            // closes the wrapped stream too, so the body can be written only once.
            sink.writeAll(source);
        } finally {
            Util.closeQuietly(source);
        }
    }
}
