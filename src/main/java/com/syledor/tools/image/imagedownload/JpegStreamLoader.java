/*
 * Decodes images through the base decoder but wraps every downloaded stream so that reading past
 * its end yields a JPEG end-of-image marker, which lets decoding of truncated JPEG data finish. A
 * null stream from the downloader is passed through as null.
 */
package com.syledor.tools.image.imagedownload;

import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;
import java.io.InputStream;

public class JpegStreamLoader extends TapatalkImageDecoder {

    public JpegStreamLoader(boolean isMako) {
        super(isMako);
    }

    @Override
    protected InputStream getImageStream(ImageDecodingInfo imageRequest) throws IOException {
        InputStream imageStream = imageRequest.getDownloader().getStream(imageRequest.getImageUri(),
                imageRequest.getExtraForDownloader());
        return (imageStream != null) ? new JpegEndMarkerStream(imageStream)
                : null;
    }

    // Pads the end of the stream with a JPEG end-of-image marker (0xFF 0xD9)
    private class JpegEndMarkerStream extends InputStream {
        private final InputStream source;
        /**
         * Counts markers started; only whether it is zero or nonzero is used.
         */
        private int endMarkersSent;

        JpegEndMarkerStream(InputStream source) {
            this.source = source;
            endMarkersSent = 0;
        }

        @Override
        public int read() throws IOException {
            int nextByte = this.source.read();
            // At end of source the first read returns 0xFF and every later read returns 0xD9. Only
            // the single-byte read is overridden, so bulk reads go through InputStream's default
            // per-byte loop.
            if (nextByte == -1) {
                if (endMarkersSent > 0) {
                    nextByte = 0xd9;
                } else {
                    endMarkersSent++;
                    nextByte = 0xff;
                }
            }
            return nextByte;
        }

        @Override
        public void close() throws IOException {
            this.source.close();
        }
    }
}
