/*
 * Decodes a local image file with a power-of-two sample size chosen so the result fits the window
 * size, further capped by the requested target size. It reads the file's bounds first, then
 * decodes again with the chosen sample size.
 */
package com.syledor.tools.image.imagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SampledBitmapLoader extends JpegStreamLoader {

    public SampledBitmapLoader(boolean isMako) {
        super(isMako);
    }

    @Override
    protected Bitmap decodeSampledBitmap(String imagePath, com.nostra13.universalimageloader.core.assist.ImageSize targetImageSize) {

			/*
             * Prepare parameters for image downsampling
			 */
        int maxWidth = getWindowSize()[0];
        int maxHeight = getWindowSize()[1];
        // A null target, or a target dimension of 0, leaves the window dimension as the limit.
        if(targetImageSize!=null){
            if (maxWidth > targetImageSize.getWidth() && targetImageSize.getWidth() != 0)
                maxWidth = targetImageSize.getWidth();

            if (maxHeight >targetImageSize.getHeight() && targetImageSize.getHeight() != 0)
                maxHeight = targetImageSize.getHeight();
        }

        int inSampleSize = 1;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        // Example: a 4000x3000 image with limits 800x600 has halves 2000x1500. The loop doubles to
        // 2 (1000x750, both still over) and then to 4, where 500 is no longer over 800, so a
        // bitmap of about 1000x750 is decoded. Both halves must exceed their limits for another
        // doubling.
        if (outWidth > maxWidth || outHeight > maxHeight) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfWidth / inSampleSize) > maxWidth
                    && (halfHeight / inSampleSize) > maxHeight) {
                inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(imagePath, options);
    }


}
