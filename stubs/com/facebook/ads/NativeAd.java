// A stand-in for the Facebook Audience Network's NativeAd. No ad server is reached: every load
// answers "no fill" through the listener, on the main thread, as the SDK does, so the ad's
// assets stay empty.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * A native ad for one placement. Its text and image assets are set by a successful load only.
 */
public class NativeAd implements Ad {

    /** Which media a load downloads before it reports the ad as loaded. */
    public enum MediaCacheFlag {
        NONE,
        ICON,
        IMAGE,
        ALL
    }

    /**
     * An image asset: its URL and size.
     */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener adListener;
    private String adTitle;
    private String adBody;
    private String adCallToAction;
    private String adSocialContext;
    private Image adIcon;
    private Image adCoverImage;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers "no fill".
     */
    public void loadAd(MediaCacheFlag flag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBody() {
        return adBody;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public String getAdSocialContext() {
        return adSocialContext;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    Image getAdCoverImage() {
        return adCoverImage;
    }

    /**
     * Clicks on the given views open the ad.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    /**
     * Downloads the image off the main thread and shows it in the view; does nothing without an
     * image.
     */
    public static void downloadAndDisplayImage(final Image image, final ImageView view) {
        if (image == null || view == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(image.getUrl()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
