/*
 * Displays one gallery image, first as a quick preview built from the on-disk cache when one
 * exists, then as the full image loaded asynchronously. The constructor inflates the layout,
 * builds caching display options and immediately calls loadImage. loadImage settles the content
 * type and preview from the cached file, then hands the URL to the hosting activity's imageLoader.
 * Load callbacks toggle the progress bar, broken-image icon and photo view. A loaded bitmap goes
 * into photoView and ShowImageTask swaps it in for the preview after a short delay, while a loaded
 * GIF is shown in the thumbnail view itself.
 */
package com.syledor.tools.image.imagedownload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.image.TKImageView;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.util.MimeUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.SyledorGalleryActivity;
import com.syledor.tools.gallery.PhotoView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GalleryItemView extends FrameLayout {
    private SyledorGalleryActivity activity;
    private Context context;

    /**
     * Shows the early preview, and also the final image when the loaded result is a GIF.
     */
    public TKImageView thumbnailView;
    public View progressBar;
    public PhotoView photoView;

    private LayoutInflater inflater;
    /**
     * URL loaded into photoView; it is replaced by the local path when the cached file is a GIF,
     * and a trailing size query is stripped from file URIs.
     */
    public String imageUrl;
    private String imagePath;
    /**
     * Dimensions of the final loaded image, set only in onLoadingComplete and 0 before that.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Empty until loadImage inspects a cached file; after that it holds the detected MIME type, or
     * image/jpeg when detection fails.
     */
    public String contentType = "";
    private com.nostra13.universalimageloader.core.AppDisplayOptions displayOptions;
    private ImageView brokenIcon;

    private int maxSize;

    private View rootView;

    /**
     * The screenHeight argument is overwritten from the activity's screen size and not kept. The
     * context must be an Activity, since it is cast to one for screen measurement, and loading
     * starts before the constructor returns.
     */
    public GalleryItemView(final Context context, final int maxSize, String imageUrl, int screenHeight, SyledorGalleryActivity.ImageLoadedListener loadedListener,
            SyledorGalleryActivity activity, String path) {
        super(context);

        this.context = context;
        this.maxSize = maxSize;
        this.imageUrl = imageUrl;
        this.activity = activity;
        this.imagePath = path;

        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.gallery_item, this);
        photoView = rootView.findViewById(R.id.gp_view);
        progressBar = rootView.findViewById(R.id.pb_progress);
        brokenIcon = rootView.findViewById(R.id.iv_broken);
        brokenIcon.setImageResource(R.drawable.image_broken);

        thumbnailView = rootView.findViewById(R.id.thumbnail_imageview);

        // Full loads are cached in memory and on disk, decoded with integer subsampling and
        // rotated according to EXIF data.
        com.nostra13.universalimageloader.core.AppDisplayOptions.Builder configBuilder = new com.nostra13.universalimageloader.core.AppDisplayOptions.Builder();
        configBuilder.cacheInMemory(true);
        configBuilder.cacheOnDisk(true);
        configBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        configBuilder.considerExifParams(true);
        displayOptions = configBuilder.build();

        screenHeight = StringUtils.getScreenSize((Activity) this.context)[1];
        loadImage();
    }

    /**
     * Inflates nothing and leaves every view field unset, so loadImage can only run on an instance
     * built by the other constructor.
     */
    public GalleryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadImage() {
        // The preview step runs only when a path is given and the disk cache holds an existing
        // file for it.
        if (!StringUtils.isEmpty(imagePath)) {
            File imageFile = TapatalkApp.getInstance().diskCache.get(imagePath);
            if (imageFile != null && imageFile.exists()) {

                String type = null;
                try {
                    InputStream is = new FileInputStream(imageFile);
                    type = MimeUtils.detectMimeType(is);
                    // available() counts the bytes still unread after type detection, so for very
                    // large files this size check overrides whatever type was detected.
                    if (is.available() > 30 * 1000000) // Files over 30 MB are treated as JPEG
                    {
                        type = "image/jpeg";
                    }
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                contentType = (type == null) ? "image/jpeg" : type;
                // Non-GIF files are decoded synchronously on the calling thread at maxSize to make
                // a preview. GIFs skip the preview and are loaded in full from the local path
                // instead.
                if (!"image/gif".equals(contentType)) {
                    com.nostra13.universalimageloader.core.image.ImageResult bitmapResult = activity.imageLoader.loadImageSync(
                            new com.nostra13.universalimageloader.core.ImageLoadRequest(imagePath, maxSize));
                    if (bitmapResult != null && bitmapResult.getValue() != null) {
                        int screenWidth = StringUtils.getScreenSize((Activity) context)[0];
                        int screenHeight = StringUtils.getScreenSize((Activity) context)[1];
                        // The preview is scaled to fill the screen width. On a 1080x1920 screen a
                        // 540x2000 bitmap gets scale 2.0 and height 4000, which exceeds the
                        // screen, so the whole bitmap is drawn through a matrix anchored at the
                        // top-left corner and its top part shows.
                        float scale = (screenWidth * 1.0f) / bitmapResult.getWidth();
                        int height = (int) (bitmapResult.getHeight() * scale);

                        if (height > screenHeight) {
                            thumbnailView.setImageBitmap(((com.nostra13.universalimageloader.core.image.BitmapResult) bitmapResult).getValue());
                            if (thumbnailView.getDrawable() != null) {
                                thumbnailView.setScaleType(ImageView.ScaleType.MATRIX);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale, 0, 0);
                                matrix.postTranslate(0, 0);
                                thumbnailView.setImageMatrix(matrix);
                            }
                        } else {
                            // Shorter images are cropped to the scaled size; a 540x400 bitmap
                            // becomes 1080x800 on a 1080-wide screen. OPTIONS_RECYCLE_INPUT lets
                            // the source bitmap be recycled, so it must not be used afterwards.
                            Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(((com.nostra13.universalimageloader.core.image.BitmapResult) bitmapResult).getValue(), screenWidth, height,
                                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            thumbnailView.setImageBitmap(thumbBitmap);
                        }
                        thumbnailView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageUrl = imagePath;
                }
            }
        }

        // With no URL to load and no bitmap preview there is nothing to show, so the broken icon
        // appears and no load is started.
        if (StringUtils.isEmpty(imageUrl) && !(thumbnailView.getDrawable() instanceof BitmapDrawable)) {
            brokenIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        if(imageUrl != null && imageUrl.startsWith("file")){
            // For file URIs a trailing query of the form ?w=<digits>&h=<digits> is removed before
            // loading.
            imageUrl=imageUrl.replaceAll("\\?w=(\\d+)&h=(\\d+)$","");
        }

        activity.imageLoader.displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(imageUrl, maxSize, true), photoView, displayOptions,
                new com.nostra13.universalimageloader.core.n.SimpleImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                brokenIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure keeps any bitmap preview on screen and shows the broken icon only when
                // there is none.
                if (!(thumbnailView.getDrawable() instanceof BitmapDrawable)) {
                    brokenIcon.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult loadedResult) {
                imageWidth = loadedResult.getWidth();
                imageHeight = loadedResult.getHeight();
                progressBar.setVisibility(View.GONE);
                // photoView stays hidden until the delayed task from showLoadedImage reveals it,
                // so the preview remains visible meanwhile.
                photoView.setVisibility(View.INVISIBLE);
                showLoadedImage(loadedResult);
            }
        });
    }

    private void showLoadedImage(com.nostra13.universalimageloader.core.image.ImageResult loadedImage) {
        // A GIF result is shown in thumbnailView while photoView stays invisible; any exception
        // while setting it is ignored.
        if (loadedImage instanceof com.nostra13.universalimageloader.core.image.GifResult) {
            try {
                thumbnailView.setImageDrawable(((Drawable) loadedImage.getValue()));
                thumbnailView.setVisibility(VISIBLE);
            } catch (Exception e) {

            }
        } else if (loadedImage instanceof com.nostra13.universalimageloader.core.image.BitmapResult) {
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setImageBitmap(((com.nostra13.universalimageloader.core.image.BitmapResult) loadedImage).getValue());
            // The bitmap is set while photoView is still invisible; 300 ms later ShowImageTask
            // makes it visible and clears the preview.
            postDelayed(new ShowImageTask(this), 300);
        }
    }
}
