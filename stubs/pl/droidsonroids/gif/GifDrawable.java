/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (the served library needs native code that
 * Robolectric can't load): decodes the GIF with android.graphics and shows its first frame,
 * without animation.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends Drawable {

    private Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();

    public GifDrawable(File file) throws IOException {
        this(BitmapFactory.decodeFile(file.getPath()));
    }

    private GifDrawable(Bitmap frame) throws IOException {
        if (frame == null) {
            throw new IOException("not a decodable GIF");
        }
        this.frame = frame;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame == null || frame.isRecycled()) return;
        src.set(0, 0, frame.getWidth(), frame.getHeight());
        canvas.drawBitmap(frame, src, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame == null ? -1 : frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame == null ? -1 : frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Nothing runs: only the first frame is shown. */
    public void stop() {
    }

    /** Frees the frame; the drawable shows nothing after this. */
    public void recycle() {
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }

    public boolean isRecycled() {
        return frame == null;
    }
}
