/*
 * Checks that the full-screen gallery shows images from an http url and from a content uri. A
 * loopback HttpServer serves a 40 by 30 PNG and counts requests. The gallery is opened twice with
 * that url, and the count must stay at one, so the second showing comes from a cache. A 24 by 16
 * PNG registered on the shadow ContentResolver then covers content uris. shownSize waits until the
 * first page shows a bitmap and reports the size the page recorded.
 */
package com.syledor.tools.image.imagedownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tools.SyledorGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen gallery loads images from http (cached after the first fetch) and from content:// uris. */
@RunWith(RobolectricTestRunner.class)
public class GalleryItemViewTest {

    /** A real PNG file of the given size, as a server would send it. */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an all-black RGB image with the desktop ImageIO, giving genuine PNG bytes for
        // the app's decoder.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The size of the image page 0 of the gallery shows, once shown. */
    static int[] shownSize(Activity gallery) throws Exception {
        // Takes the pager to be the first child of the content root.
        ViewGroup pager = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        // A one-element array lets the lambda hand the found page back out.
        final GalleryItemView[] page = new GalleryItemView[1];
        assertTrue(TestSupport.idleUntil(() -> {
            // Looked up on every poll because the pager may add its first page only after loading
            // starts.
            page[0] = pager.getChildCount() > 0 ? (GalleryItemView) pager.getChildAt(0) : null;
            Drawable shown = page[0] == null ? null : page[0].photoView.getDrawable();
            // Both checks are needed: a bitmap set and the page's recorded width above zero, for
            // up to 10000 ms.
            return shown instanceof BitmapDrawable && page[0].imageWidth > 0;
        }, 10000));
        return new int[]{page[0].imageWidth, page[0].imageHeight};
    }

    @Test
    public void galleryShowsHttpAndContentImages() throws Exception {
        final byte[] image = png(40, 30);
        final AtomicInteger fetches = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, read back below to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pic.png", exchange -> {
            fetches.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The content length is sent exactly, so the client reads the whole PNG.
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
            Intent intent = new Intent(app, SyledorGalleryActivity.class)
                    .putExtra("data", new ArrayList<>(Arrays.asList(url)));
            assertEquals(40, shownSize(AppStart.show(intent))[0]);
            // Exactly one request so far.
            assertEquals(1, fetches.get());
            // Shown again from the cache: the server is not asked a second time.
            assertEquals(30, shownSize(AppStart.show(intent))[1]);
            assertEquals(1, fetches.get());

            // The uri uses the package's own .files authority; the shadow resolver serves it
            // without any provider.
            Uri content = Uri.parse("content://" + app.getPackageName() + ".files/photos/7.png");
            // A registered stream can be read only once, so this uri is opened a single time.
            shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(png(24, 16)));
            Intent local = new Intent(app, SyledorGalleryActivity.class)
                    .putExtra("data", new ArrayList<>(Arrays.asList(content.toString())));
            assertEquals(24, shownSize(AppStart.show(local))[0]);
        } finally {
            // Stopped in finally with no delay, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
