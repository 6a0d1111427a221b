package com.syledor.tools.image.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.syledor.tapatalkpro.TapatalkApp;

import java.io.IOException;

/**
 * Image decoder of the app's loader: local files are decoded straight from their path, sampled
 * down to the target size (decodeSampledBitmap); everything else goes through the library's
 * decoder.
 */
public class TapatalkImageDecoder extends BaseImageDecoder {

    /** Whether the stream fix for the Nexus 4 ("mako") JPEG decoder is wanted. */
    protected final boolean isMako;

    public TapatalkImageDecoder(boolean isMako) {
        super(false);
        this.isMako = isMako;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        String uri = decodingInfo.getImageUri();
        if (ImageDownloader.Scheme.ofUri(uri) == ImageDownloader.Scheme.FILE) {
            Bitmap bitmap = decodeSampledBitmap(ImageDownloader.Scheme.FILE.crop(uri), decodingInfo.getTargetSize());
            if (bitmap != null) {
                return bitmap;
            }
        }
        return super.decode(decodingInfo);
    }

    /** Decodes the file at the path, sampled down by powers of 2 to about the target size. */
    protected Bitmap decodeSampledBitmap(String imagePath, ImageSize targetImageSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (targetImageSize != null && targetImageSize.getWidth() > 0 && targetImageSize.getHeight() > 0) {
            sampleSize = ImageSizeUtils.computeImageSampleSize(new ImageSize(options.outWidth, options.outHeight),
                    targetImageSize, ViewScaleType.FIT_INSIDE, true);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /** Width and height of the screen in pixels. */
    protected int[] getWindowSize() {
        Context context = TapatalkApp.getInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
