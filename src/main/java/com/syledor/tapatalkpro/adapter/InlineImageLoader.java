/*
 * Fills in an image inside a TextView's styled text once it has finished loading. loadImage asks
 * the app-wide image loader for the URL at the size limit given to the constructor. When loading
 * completes, every ImageSpan whose source equals the loaded URI is replaced by a new span that
 * draws the bitmap, and each new span keeps the old span's range and flags. The view is held
 * weakly, so a load still in progress does not keep it alive.
 */
package com.syledor.tapatalkpro.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.image.ImageResult;
import com.nostra13.universalimageloader.core.image.BitmapResult;
import com.nostra13.universalimageloader.core.n.SimpleImageLoadListener;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.util.ImageSizeTarget;
import com.syledor.tapatalkpro.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InlineImageLoader {

    /**
     * The weak reference lets the TextView be garbage collected while a load is pending; the
     * callback then finds it gone and does nothing.
     */
    private WeakReference<TextView> textViewRef;
    private int maxSize;

    /**
     * Package-private, so only classes in this adapter package can create one.
     */
    InlineImageLoader(TextView textView, int maxSize){
        textViewRef = new WeakReference<>(textView);
        this.maxSize = maxSize;
    }

    /**
     * Returns at once; the span swap happens later in the listener's onLoadingComplete.
     */
    public void loadImage(final String url){

        TapatalkApp.getInstance().imageLoader.displayImage(
                new com.nostra13.universalimageloader.core.ImageLoadRequest(url, maxSize),
                new ImageSizeTarget(textViewRef.get(), 0, 0), null,
                new SimpleImageLoadListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, ImageResult loadedImageResult){
                        // Bails out if the view has been collected since the request was made.
                        if (textViewRef != null && textViewRef.get() != null){
                            TextView textView = textViewRef.get();
                            // Only a BitmapResult holding a Bitmap is used, and only when the text
                            // is a SpannableString. Any other text type is left as is.
                            if (loadedImageResult instanceof BitmapResult && loadedImageResult.getValue() instanceof Bitmap
                                    && textView.getText() instanceof SpannableString) {
                                // Swap every image span with this source for the loaded bitmap
                                ImageSpan[] spans = ((SpannableString) textView.getText())
                                        .getSpans(0, textView.getText().length(), ImageSpan.class);
                                // Matching spans are gathered first, so the second loop only
                                // changes spans that belong to this URI.
                                List<ImageSpan> spanList = new ArrayList<>();
                                for (ImageSpan imgSpan : spans) {
                                    // A span whose source fails StringUtils.isNotEmpty, or differs
                                    // from imageUri, is skipped, so one load only fills
                                    // placeholders for its own URL.
                                    if (!StringUtils.isNotEmpty(imgSpan.getSource()) ||
                                            !imgSpan.getSource().equals(imageUri)) {
                                        continue;
                                    }
                                    spanList.add(imgSpan);
                                }
                                for(ImageSpan imgSpan : spanList){
                                    // Range and flags are read before removeSpan, because once the
                                    // span is detached these calls no longer report where it was.
                                    int start = ((SpannableString) textView.getText()).getSpanStart(imgSpan);
                                    int end = ((SpannableString) textView.getText()).getSpanEnd(imgSpan);
                                    int flags = ((SpannableString) textView.getText()).getSpanFlags(imgSpan);
                                    // Each matched span gets its own BitmapDrawable, but they all
                                    // wrap the same loaded bitmap.
                                    BitmapDrawable d = new BitmapDrawable(textView.getResources(), (Bitmap) loadedImageResult.getValue());
                                    // The bounds are the loaded width and height passed through
                                    // AppHelpers.dpToPx with the view's context.
                                    d.setBounds(0, 0, androidx.core.app.AppHelpers.dpToPx(textView.getContext(), loadedImageResult.getWidth()),
                                            androidx.core.app.AppHelpers.dpToPx(textView.getContext(), loadedImageResult.getHeight()));
                                    ((SpannableString) textView.getText()).removeSpan(imgSpan);

                                    // The new span keeps imageUri as its source, so a later load
                                    // of the same URL still matches it.
                                    ImageSpan span = new ImageSpan(d, imageUri);
                                    ((SpannableString) textView.getText()).setSpan(span, start, end, flags);
                                }
                            }
                        }
                    }
                }, null);
    }
}
