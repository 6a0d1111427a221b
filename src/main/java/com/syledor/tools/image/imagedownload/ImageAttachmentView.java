/*
 * Shows one forum image or image attachment inside a post. It is either an inline image loaded
 * through the app's image loader, or, when an attachment allows neither its full image nor its
 * thumbnail, a locked row with file name, size and lock icons. The constructors store the forum,
 * holder, URL and attachment, then buildView inflates the layout, registers an ImageBean with the
 * shared ImageHolder and derives size limits from the screen. display and loadImage check the disk
 * cache on an io thread and then request the image, and AttachmentLoadingListener sizes the view
 * on the first success and shows the bitmap on the second. The flags loading, isSizeFixed, retried
 * and fallbackShown are shared by loadImage and the listeners and decide which step runs next.
 */
package com.syledor.tools.image.imagedownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ImageBean;
import com.syledor.tapatalkpro.bean.ImageHolder;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.link.LinkNavigator;
import com.syledor.tapatalkpro.link.ShareHelper;
import com.syledor.tapatalkpro.media.MediaItemView;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.view.PercentWithTextPB;
import com.syledor.tapatalkpro.youtube.YoutubeFullscreenActivity;
import com.syledor.tools.AvatarUrlBuilder;
import com.syledor.tools.SyledorGalleryActivity;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageAttachmentView extends FrameLayout implements MediaItemView {
    /**
     * False until the first layout change after applyImageLayout. While false, a successful load
     * only sizes the image view; once true, the next successful load displays the bitmap.
     */
    boolean isSizeFixed;
    /** The width applyImageLayout gave the image view; the view loads once laid out near it. */
    int expectedWidth;
    ImageView playVideoIcon;
    ImageView clickDownIcon;
    ImageView brokenIcon;
    /**
     * Cast from the Activity passed to the constructors, so that Activity must be a BaseActivity.
     * It is used for inflation, dialogs, starting activities and lifecycle binding.
     */
    BaseActivity activity;
    private BBcodeUtil.BBElement bbElement;
    /**
     * Taken from the app singleton in buildView; loadImage replaces it when the loader reports it
     * is not initialised.
     */
    private com.nostra13.universalimageloader.core.AppImageLoader imageLoader;
    /**
     * Options for the main image, built in buildView: disk and memory caching, in-sample scaling,
     * ARGB_8888, EXIF orientation, a 500 ms delay and a reset of the view before each load.
     */
    private com.nostra13.universalimageloader.core.AppDisplayOptions imageDisplayOptions;
    /**
     * Options for the locked row's thumbnail. The constructors build them before calling
     * buildView, because that method's locked branch already uses them.
     */
    private com.nostra13.universalimageloader.core.AppDisplayOptions iconDisplayOptions;
    public TapatalkImageView imageView;
    /**
     * Set in buildView only when a display URL exists; the click handler reads its description and
     * gallery position.
     */
    private ImageBean imageBean;
    /**
     * Comes from the BB element or the constructor argument. buildView swaps it for the thumbnail
     * URL when only the thumbnail may be viewed, and loadImage(String, Attachment) overwrites it.
     */
    public String imageUrl;
    private int innerMarginLeft;
    private int innerMarginRight;
    /**
     * Holder shared by the images of one container; its finished-bean list numbers gallery
     * positions and feeds the gallery URL list.
     */
    private ImageHolder postData;
    ForumStatus forumStatus;
    /**
     * Width and height bounds, derived from the screen size minus margins in buildView.
     * applyImageLayout replaces the width with the parent's measured width, and loadImage passes
     * both to the loader as the target size.
     */
    private int maxImageWidth;
    private int maxImageHeight;
    private Attachment attachment;
    PercentWithTextPB progressBar;
    private ImageView logoView;
    private View attachLockView;
    private View imageLockView;
    private View container;

    /**
     * Inflates one of three layouts and prepares state; the constructors call it after fields and
     * icon options are set. Viewable images (no attachment, or one with full or thumbnail
     * permission) get an image layout, a registered ImageBean and size bounds; other attachments
     * get a locked inline row.
     */
    private void buildView() {
        ViewGroup.LayoutParams layoutParams;
        // Layout params are replaced only for a LinearLayout, RelativeLayout or FrameLayout
        // parent; with any other parent or none they are left as they are.
        if (getParent() instanceof LinearLayout) {

            layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            setLayoutParams(layoutParams);

        } else if (getParent() instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            setLayoutParams(layoutParams);
        } else if (getParent() instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            setLayoutParams(layoutParams);
        }
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = TapatalkApp.getInstance().imageLoader;

        com.nostra13.universalimageloader.core.AppDisplayOptions.Builder builder = new com.nostra13.universalimageloader.core.AppDisplayOptions.Builder();

        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.considerExifParams(true);

        builder.delayBeforeLoading(500);
        builder.resetViewBeforeLoading(true);
        imageDisplayOptions = builder.build();

        // The inline branch handles plain images and attachments with some view permission; the
        // else branch handles attachments that permit neither.
        if (attachment == null || attachment.isCanViewFullImage() || attachment.isCanViewThumbnail()) {
            final View rootview;
            if (attachment != null) {
                rootview = inflate
                        .inflate(R.layout.attach_image_layout, this, true);

                TextView attName = (TextView) rootview.findViewById(R.id.attachment_name);
                TextView attSize = (TextView) rootview.findViewById(R.id.attachment_size);

                // For an IMAGELINK element the file name becomes an underlined blue link that
                // opens the element's value, and the size line is hidden.
                if (bbElement != null
                        && "IMAGELINK".equalsIgnoreCase(bbElement.getType())) {
                    attSize.setVisibility(View.GONE);
                    attName.setTextColor(ContextCompat.getColor(activity, R.color.link_blue));
                    attName.setText(Html.fromHtml(
                            "<u>" + attachment.getFileName() + "</u>"));
                    attName.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinkNavigator.openLink(activity, bbElement.getValue());
                        }
                    });
                } else {
                    attName.setText(attachment.getFileName());
                    attSize.setVisibility(View.VISIBLE);
                    attSize.setText(androidx.core.app.AppHelpers.formatFileSize(attachment.getFilesize()));
                }

                // With thumbnail-only permission and a non-empty thumbnail URL, the thumbnail
                // replaces the image URL, so every later load and click uses it.
                if (attachment.isCanViewThumbnail()
                        && !attachment.isCanViewFullImage()
                        && StringUtils.isNotEmpty(attachment.getThumbnail_url())) {
                    imageUrl = attachment.getThumbnail_url();
                }

            } else
                rootview = inflate.inflate(R.layout.custiomimageview, this);
            ImageBean newImageBean = new ImageBean();
            newImageBean.view = this;
            // Computed after the possible thumbnail swap, so the bean records the URL that is
            // actually loaded.
            newImageBean.displayUrl = getDisplayUrl();
            if (bbElement != null && bbElement.getDescription() != null) {
                newImageBean.description = bbElement.getDescription();
                // Rewrites that host in the description, which the click dialog later offers as a
                // link.
                newImageBean.description = newImageBean.description.replace("postimg.org","postimg.cc");
            }
            if (newImageBean.displayUrl != null) {
                ImageHolder imageHolder = postData;
                String filePath = "";
                // Any exception in the local file lookup is printed and leaves the path empty.
                try {
                    filePath = TapatalkApp.getInstance().localImageFiles.get(newImageBean.displayUrl).getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newImageBean.setLocalIconUri(filePath);
                newImageBean.view = this;
                imageBean = newImageBean;
                newImageBean.bindView(this);
                // The MIME type derived from the image URL is stored as the bean's name.
                String tmpUrl = androidx.core.app.AppHelpers.getMimeType(imageUrl);

                if ((imageHolder != null) && (imageHolder.getImageBeansFinished() != null)) {
                    List<ImageBean> finishedBeans = imageHolder.getImageBeansFinished();
                    Iterator<ImageBean> iterator = finishedBeans.iterator();

                    // Counts finished beans without a view, so size minus that count is the number
                    // of beans that have a view. Example: three finished beans, one with a null
                    // view, gives n = 1 and position 2. openInGallery passes this position as the
                    // start index.
                    int n = 0;
                    while (iterator.hasNext()) {
                        ImageBean finishedBean = iterator.next();
                        if (finishedBean.view != null)
                            continue;
                        n++;
                    }

                    newImageBean.position = (imageHolder.getImageBeansFinished().size() - n);
                    newImageBean.name = tmpUrl;
                    imageHolder.addImageBeanToFinished(newImageBean);
                }
            }

            // Both image layouts are expected to contain these ids; progressBar is used right
            // below without a null check.
            container = rootview.findViewById(R.id.container);
            imageView = (TapatalkImageView) rootview.findViewById(R.id.iv_image);
            ImageView gifIcon = (ImageView) rootview.findViewById(R.id.gif_icon);
            brokenIcon = (ImageView) rootview.findViewById(R.id.iv_broken);
            playVideoIcon = (ImageView) rootview.findViewById(R.id.play_video_icon);
            clickDownIcon = (ImageView) rootview.findViewById(R.id.iv_click_down);
            progressBar = (PercentWithTextPB) rootview.findViewById(R.id.progressbar);
            progressBar.setVisibility(View.GONE);

            // Fallback screen size used when there is no activity.
            int screenWidth = 400, screenHeight = 800;

            brokenIcon.setImageResource(R.drawable.image_broken);
            if (null != activity) {
                clickDownIcon.setImageResource(ThemeSettings.isLightTheme(activity) ? R.drawable.imageload : R.drawable.imageload_dark);
                int[] windowSize = StringUtils.getScreenSize(activity);
                screenHeight = windowSize[1];
                screenWidth = windowSize[0];
            }
            innerMarginLeft = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_14);
            innerMarginRight = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_15);
            // Example with assumed sizes: inner margins of 14 and 15 px, an outer right margin of
            // 16 px and a 1080 px screen give maxImageWidth = 1080 − 29 − 16 = 1035.
            int outerMarginLeft = innerMarginLeft + innerMarginRight;
            int outerMarginRight = activity.getResources().getDimensionPixelSize(R.dimen.activity_lone_horizontal_margin);

            maxImageWidth = screenWidth - outerMarginLeft - outerMarginRight;
            // Image height is limited to the screen height minus one dimen_48.
            maxImageHeight = screenHeight - activity.getResources().getDimensionPixelSize(R.dimen.dimen_48);
        } else {
            // attachment the user may not view: show it as a locked inline entry
            View rootview = inflate.inflate(R.layout.attachment_inline_layout, this);

            ImageView logo = (ImageView) rootview.findViewById(R.id.logo);
            TextView mTextAttachmentName = (TextView) rootview.findViewById(R.id.attachment_name);
            TextView mTextAttachmentSize = (TextView) rootview.findViewById(R.id.attachment_size);
            imageLockView = rootview.findViewById(R.id.image_lock);
            attachLockView = rootview.findViewById(R.id.attach_lock);

            // The size is turned into a string so StringUtils.formatFileSize can format it.
            String attName = attachment.getFileName();
            String attSize = attachment.getFilesize() + "";
            String thumbUrl = attachment.getThumbnail_url();

            mTextAttachmentName.setText(attName);
            mTextAttachmentSize.setText(com.syledor.tapatalkpro.util.StringUtils.formatFileSize(attSize));

            logoView = logo;
            logoView.setImageResource(R.drawable.icon_image);

            // The attach lock is shown when there is no thumbnail URL or the thumbnail may not be
            // viewed; otherwise the thumbnail loads into the logo view and its listener switches
            // the lock views.
            if(StringUtils.isEmpty((CharSequence) thumbUrl) || !attachment.isCanViewThumbnail()){
                attachLockView.setVisibility(View.VISIBLE);
            }else {
                imageLoader.displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(thumbUrl, (this.forumStatus.getId().intValue())),
                        logoView, iconDisplayOptions, new WeakImageLoadingListener(ImageAttachmentView.this));
            }

            // Clicks anywhere on the locked row go to AttachmentClickListener.
            rootview.setOnClickListener(new AttachmentClickListener(this));
            // The row fills the parent's width and sits 9 dp below the preceding content.
            LinearLayout.LayoutParams rootLayoutParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rootLayoutParams.topMargin = androidx.core.app.AppHelpers.dpToPx(activity, 9.0F);
            rootview.setLayoutParams(rootLayoutParams);

        }

    }

    /**
     * Set after one automatic retry, so the next failure shows the fallback; a null or recycled
     * result also sets it.
     */
    private boolean retried;
    /**
     * True from load start until complete, failed or cancelled. It blocks loadImage and the
     * layout-triggered reload while a request is in flight.
     */
    private boolean loading;
    /**
     * Once set, loadImage shows the broken icon instead of starting another request.
     */
    private boolean fallbackShown;
    int scaledWidth;

    /**
     * bbElement must not be null, because its type is read here. For IMAGELINK the element's
     * YouTube thumbnail is the image URL; for other types the element's value is used.
     */
    public ImageAttachmentView(ForumStatus fs, ImageHolder imageHolder,
                               BBcodeUtil.BBElement bbElement, Activity a, Attachment attachment, boolean useDown) {
        super(a);

        com.nostra13.universalimageloader.core.AppDisplayOptions.Builder builder = new com.nostra13.universalimageloader.core.AppDisplayOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.considerExifParams(true);

        builder.delayBeforeLoading(500);
        iconDisplayOptions = builder.build();

        forumStatus = fs;
        this.postData = imageHolder;
        this.bbElement = bbElement;
        if ("IMAGELINK".equalsIgnoreCase(bbElement.getType())) {
            imageUrl = bbElement.getYoutubeThumbnail();
        } else {
            imageUrl = bbElement.getValue();
        }

        activity = (BaseActivity) a;
        this.attachment = attachment;
        buildView();

    }

    /**
     * Takes the URL directly; bbElement stays null, so buildView skips IMAGELINK handling and
     * descriptions.
     */
    public ImageAttachmentView(ForumStatus fs, ImageHolder imageHolder,
                               String imageUrl, Activity a, Attachment attachment) {
        super(a);

        com.nostra13.universalimageloader.core.AppDisplayOptions.Builder builder = new com.nostra13.universalimageloader.core.AppDisplayOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.considerExifParams(true);

        builder.delayBeforeLoading(500);
        iconDisplayOptions = builder.build();

        forumStatus = fs;
        this.postData = imageHolder;
        this.imageUrl = imageUrl;
        activity = (BaseActivity) a;
        this.attachment = attachment;
        buildView();

    }

    /**
     * Frees the shown image and evicts its URL from the memory cache, so a later display must load
     * it again.
     */
    @Override
    public void recycle() {
        if (imageView != null) {
            imageView.recycleImage();
            MemoryCacheUtils.removeFromCache(imageUrl, TapatalkApp.getInstance().memoryCache);
        }
    }

    /**
     * Called to show the image again, for example after recycle. Because instanceof is false for
     * null, a missing drawable triggers loadImage before the intrinsic-size calls run. A bitmap or
     * GIF with an unknown size of -1 also reloads.
     */
    @Override
    public void display() {
        if (imageView == null) {
            return;
        }

        Drawable imageDrawable = imageView.getDrawable();

        // reload unless a real image (not a placeholder) is already shown
        if ((!(imageDrawable instanceof GifDrawable)
                && !(imageDrawable instanceof BitmapDrawable))
                || imageView.getDrawable().getIntrinsicWidth() <= -1
                || imageView.getDrawable().getIntrinsicHeight() <= -1) {
            loadImage();
        }

    }

    @Override
    public View getDisplayedView() {
        return this;
    }

    /**
     * When the window is hidden, the cached result for this URL is told to stop animating, so a
     * GIF does not keep running off screen.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == GONE && TapatalkApp.getInstance().imageLoader.getResultCache().get(imageUrl) != null) {
            TapatalkApp.getInstance().imageLoader.getResultCache().get(imageUrl).stopAnimation();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Sizes the image view from the decoded result. Images up to 240 px wide that fit the width
     * bound are doubled; wider ones take the full bound, and the height follows the aspect ratio.
     * Example with bound 1035: 200×100 becomes 400×200, and 1600×1200 becomes 1035×776. A null
     * result is treated as 1×1.
     */
    private boolean applyImageLayout(com.nostra13.universalimageloader.core.image.ImageResult result) {

        // get the size of the image.
        int originalWidth = 1;
        int originalHeight = 1;
        if (result != null) {
            originalWidth = result.getWidth();
            originalHeight = result.getHeight();
        }

        // The parent's measured width replaces the screen-based bound only once the parent has
        // been measured.
        if (getParent() != null
                && ((View) getParent()).getMeasuredWidth() != 0) {
            maxImageWidth = ((View) getParent()).getMeasuredWidth();
        }

        if (originalWidth <= maxImageWidth && originalWidth - 1 < 240) {
            scaledWidth = originalWidth * 2;
        } else {
            scaledWidth = maxImageWidth;
        }
        int scaledHeight = 0;

        scaledHeight = (int) (((float) originalHeight / originalWidth) * scaledWidth);

        // determine scaled size.
        if (scaledHeight > maxImageHeight) {
            scaledHeight = maxImageHeight;
            scaledWidth = (int) (((float) originalWidth / (float) originalHeight) * maxImageHeight);
        }

        // Two-pass load. The first successful load only sizes the view here. The first layout at
        // about this width (TapatalkImageView) sets isSizeFixed and calls loadImage again, and that
        // second success displays the image. loadImage does not start while a request is running.
        imageView.setOnLayoutChangeListener(new AttachmentLayoutListener(ImageAttachmentView.this, attachment) {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom) {
                // isSizeFixed is set before loadImage, so later layout passes do not start more
                // loads.
                if (!isSizeFixed && !loading) {
                    isSizeFixed = true;
                    loadImage();
                }
            }
        });

        ViewGroup.MarginLayoutParams params;

        // The params type follows the image view's parent; any parent other than LinearLayout or
        // FrameLayout gets RelativeLayout params.
        if (imageView.getParent() instanceof LinearLayout) {

            params = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
        } else if (imageView.getParent() instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
        } else {

            params = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
        }

        expectedWidth = scaledWidth;
        imageView.setLayoutParams(params);
        return false;
    }

    /**
     * Called only by AttachmentLoadingListener once a load reaches its final state, so the view
     * has no click action before then.
     */
    final void bindClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMediaClick(imageBean, imageUrl, postData);
            }
        });
    }

    /**
     * Classifies the click by URL, then by description. YouTube thumbnail → 2, the Vimeo proxy →
     * 3, Dailymotion thumbnail → 4, no description → 1 (gallery), otherwise 5 (dialog). The URL
     * checks come first, so a video thumbnail with a description still opens the video.
     */
    private void handleMediaClick(final ImageBean imageBean, String url, final ImageHolder mediaHolder) {
        String desc = imageBean.description == null ? null : imageBean.description;
        int type = 5;

        if (url != null && url.contains("http://img.youtube.com/vi/")) {
            type = 2;
        } else if (url != null && url.contains("pt.forumapp.example/vimeo.php?id=")) {
            type = 3;
        } else if (url != null && url.contains("dailymotion.com/thumbnail/video")) {
            type = 4;
        } else if (desc == null) {
            type = 1;
        }


        if (type == 1) {
            openInGallery(mediaHolder, imageBean);
        } else if (type == 2) {
            //youtube
            String youtubeVidoeIdArr[] = url.split("/");
            String youtubeVideoUrl = "http://www.youtube.com/watch?v=" + youtubeVidoeIdArr[youtubeVidoeIdArr.length - 2];

            Intent intent = new Intent(activity, YoutubeFullscreenActivity.class);
            intent.putExtra("youtube_url", youtubeVidoeIdArr[youtubeVidoeIdArr.length - 2]);
            intent.putExtra("url", youtubeVideoUrl);
            activity.startActivity(intent);
        } else if (type == 3) {
            //vimeo
            String vimeoVideoId = url.substring(url.lastIndexOf("=") + 1, url.length());
            String vimeoVideoUrl = "http://vimeo.com/" + vimeoVideoId;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(vimeoVideoUrl));
            activity.startActivity(intent);
        } else if (type == 4) {
            //dailymotion
            String dailymotionVideoUrl = url.replace("/thumbnail", "");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(dailymotionVideoUrl));
            activity.startActivity(intent);
        } else if (type == 5) {
            {
                // The dialog shows the description; the positive button follows it as a link with
                // an empty user, and the negative button opens the gallery.
                AlertDialog.Builder followBuilder = new AlertDialog.Builder(activity).setMessage(imageBean.description).setPositiveButton(activity.getString(R.string.image_follow_link), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handleLink(imageBean.description, "");
                    }
                })
                        .setNegativeButton(activity.getString(R.string.image_view_in_gallery), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openInGallery(mediaHolder, imageBean);
                            }
                        });
                followBuilder.create().show();
            }
        }

        // Only the three video types send the tracking event.
        if (type == 2 || type == 3 || type == 4) {
            TapatalkTracker.getInstance().sendEvent("Discussion: Video");
        }

    }

    /**
     * Sorts the holder's shared finished list in place, then passes the display URLs of beans that
     * still have a view, together with the forum id, the clicked bean's position and, for posts,
     * the author name.
     */
    private void openInGallery(ImageHolder mediaHolder, ImageBean clickedBean) {
        Intent mediaIntent = new Intent(activity, SyledorGalleryActivity.class);
        ArrayList<String> images = new ArrayList<>();

        Collections.sort(mediaHolder.getImageBeansFinished());
        List<ImageBean> imageBeans = mediaHolder.getImageBeansFinished();
        for (int i = 0; i < imageBeans.size(); i++) {
            if (imageBeans.get(i).view != null)
                images.add(imageBeans.get(i).displayUrl);
        }

        mediaIntent.putExtra("data", images);
        mediaIntent.putExtra("tapatalk_forum_id", forumStatus.getId());
        mediaIntent.putExtra("position", clickedBean.position);

        if (mediaHolder instanceof PostData) {
            mediaIntent.putExtra("auther_name", ((PostData) mediaHolder).authorName);
        }
        activity.startActivity(mediaIntent);
    }

    /**
     * Hides progress and overlay icons, clears the container background and resets the image view
     * to wrap content before showing the broken icon, so the icon is not placed in a box sized for
     * the image.
     */
    private void showFallback() {
        progressBar.setVisibility(View.GONE);
        playVideoIcon.setVisibility(View.GONE);
        clickDownIcon.setVisibility(View.GONE);
        if (container != null) {
            container.setBackground(null);
        }
        if (imageView.getLayoutParams() != null) {
            imageView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            imageView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(imageView.getLayoutParams());
        }
        brokenIcon.setVisibility(View.VISIBLE);
    }

    private String getDisplayUrl() {
        if (imageUrl != null && (imageUrl.contains("pt.forumapp.example/vimeo.php?id=") || imageUrl.contains("dailymotion.com/thumbnail/video"))) {
            if (!imageUrl.contains("http")) {
                return "http://" + imageUrl;
            } else {
                return imageUrl;
            }
        } else {
            return imageUrl;
        }
    }

    /**
     * Every exception in here is caught and dropped, so a link that fails does nothing.
     */
    private void handleLink(String url, String user) {
        try {
            // Profile links open the forum profile under the user name with "@" removed; the
            // dialog in this view passes an empty user.
            if (url.contains("forumapp://uid")) {
                // open the user profile
                UserInfo userInfo = new UserInfo();
                String username = user.replace("@", "");
                userInfo.setUsername(username);
                OpenForumProfileBuilder openForumProfileBuilder = new OpenForumProfileBuilder(activity, forumStatus.tapatalkForum.getId());
                openForumProfileBuilder.setUserName(username);
                openForumProfileBuilder.setShowHeader(false);
                openForumProfileBuilder.launch();

            } else {
                String forumHostName = forumStatus.getUrl().replace("www.", "").replace("http://", "");

                // Redirect URLs are opened directly with a view intent.
                if (url.contains("/redirect.php?")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    url = url.replaceAll("\"", "").replaceAll("^=", "").trim();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    openUrl(url);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * URLs with a tid or pid parameter open as a view intent flagged as coming from this app. All
     * others are wrapped in the redirect URL with the app id, the forum id and the URL-encoded
     * target.
     */
    private void openUrl(String url) {
        HashMap<String, String> map = ShareHelper.parseUrlParams(url);
        Intent intent;
        if (map.containsKey("tid") || map.containsKey("pid")) {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("isfromourapp", true);
        } else {
            String deepLinksUrl = "http://pt.forumapp.example/redirect.php";
            deepLinksUrl += "?app_id=" + "YOUR_APP_ID";
            deepLinksUrl += "&fid=" + forumStatus.getForumId();
            deepLinksUrl += "&url=" + URLEncoder.encode(url);
            Uri uri = Uri.parse(deepLinksUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }

        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Listener for the locked row's thumbnail. It holds the view weakly, so a pending load does
     * not keep the view alive. It shows the attach lock while loading and the image lock once a
     * thumbnail arrives.
     */
    public static class WeakImageLoadingListener extends com.nostra13.universalimageloader.core.n.SimpleImageLoadListener {
        private WeakReference<ImageAttachmentView> viewRef;

        public WeakImageLoadingListener(ImageAttachmentView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (viewRef == null || viewRef.get() == null) return;
            ImageAttachmentView imageAttachmentView = viewRef.get();
            imageAttachmentView.attachLockView.setVisibility(View.VISIBLE);
            imageAttachmentView.imageLockView.setVisibility(View.GONE);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(R.drawable.icon_image);
            }
            imageAttachmentView.logoView.setImageResource(R.drawable.icon_image);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (viewRef == null || viewRef.get() == null) return;
            ImageAttachmentView imageAttachmentView = viewRef.get();
            imageAttachmentView.logoView.setImageResource(R.drawable.icon_image);

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult imageResult) {
            if (viewRef == null || viewRef.get() == null) return;
            ImageAttachmentView imageAttachmentView = viewRef.get();
            imageAttachmentView.attachLockView.setVisibility(View.GONE);
            imageAttachmentView.imageLockView.setVisibility(View.VISIBLE);
            AvatarUrlBuilder.displayImage(imageAttachmentView.logoView, imageResult);
        }
    }

    /**
     * Converts byte progress into the progress bar percentage. When the app has recorded a
     * positive content length for the URL, that length replaces the loader's total. Example: 512
     * of 2048 bytes gives 25.
     */
    public static class WeakLoadingProgressListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
        private WeakReference<ImageAttachmentView> viewRef;

        public WeakLoadingProgressListener(ImageAttachmentView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            if (viewRef == null || viewRef.get() == null) return;
            ImageAttachmentView imageAttachmentView = viewRef.get();
            try {
                // Any exception from this lookup is ignored, and the loader's total is kept.
                int max = TapatalkApp.getInstance().imageContentLengths.get(imageUri);
                if (max > 0) {
                    total = max;
                }
            } catch (Exception ignored) {
            }

            int currentProgress = (int) ((float) current / (float) total * 100);
            imageAttachmentView.progressBar.setPercent(currentProgress);
        }
    }

    /**
     * Drives the two-pass load, the single retry and the fallback for the main image, and keeps
     * the shared loading flag in step.
     */
    private static class AttachmentLoadingListener extends com.nostra13.universalimageloader.core.n.SimpleImageLoadListener {
        private WeakReference<ImageAttachmentView> viewRef;

        AttachmentLoadingListener(ImageAttachmentView view) {
            viewRef = new WeakReference<>(view);

        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (viewRef == null || viewRef.get() == null) return;
            ImageAttachmentView imageAttachmentView = viewRef.get();
            imageAttachmentView.loading = true;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (viewRef == null || viewRef.get() == null) return;
            ImageAttachmentView imageAttachmentView = viewRef.get();
            imageAttachmentView.loading = false;
            // IO, decoding, network-denied and unknown failures get one retry. loading is already
            // false here, so the nested loadImage call proceeds. Other failure types, or a second
            // failure, show the fallback.
            if (!imageAttachmentView.retried &&
                    (failReason.getType() == FailReason.FailType.IO_ERROR ||
                            failReason.getType() == FailReason.FailType.DECODING_ERROR ||
                            failReason.getType() == FailReason.FailType.NETWORK_DENIED ||
                            failReason.getType() == FailReason.FailType.UNKNOWN)) {

                // If decoding failed, file is broken
                if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
                    // A file that fails to decode is removed from the disk cache, so the retry
                    // downloads it again instead of decoding the same bytes.
                    imageAttachmentView.imageLoader.getDiskCache().remove(imageUri);
                }
                imageAttachmentView.retried = true;

                imageAttachmentView.loadImage();
            } else {
                imageAttachmentView.fallbackShown = true;
                imageAttachmentView.showFallback();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult imageResult) {
            if (viewRef == null || viewRef.get() == null) return;
            ImageAttachmentView imageAttachmentView = viewRef.get();
            imageAttachmentView.loading = false;
            // A null or recycled result counts as a final failure: the fallback is shown and
            // clicks are still bound.
            if (imageResult == null || imageResult.isRecycled()) {
                imageAttachmentView.retried = true;
                imageAttachmentView.fallbackShown = true;
                imageAttachmentView.showFallback();
                imageAttachmentView.bindClickListener();
            } else {
                // The first success only sizes the view; the layout listener then sets isSizeFixed
                // and loads again, and that success reaches the branch below.
                if (!imageAttachmentView.isSizeFixed) {
                    imageAttachmentView.applyImageLayout(imageResult);
                } else {
                    imageAttachmentView.progressBar.setPercent(100);
                    AvatarUrlBuilder.displayImage(imageAttachmentView.imageView, imageResult);
                    imageAttachmentView.progressBar.setVisibility(View.GONE);
                    imageAttachmentView.brokenIcon.setVisibility(View.GONE);
                    imageAttachmentView.clickDownIcon.setVisibility(View.GONE);
                    imageAttachmentView.setBackgroundDrawable(null);
                    // The play icon is shown only for the three video thumbnail URL forms.
                    if (imageAttachmentView.imageUrl != null) {
                        boolean isYouTubeUrl = imageAttachmentView.imageUrl.contains("http://img.youtube.com/vi/"),
                                isVimeoUrl = imageAttachmentView.imageUrl.contains("pt.forumapp.example/vimeo.php?id="),
                                isDailyMotionUrl = imageAttachmentView.imageUrl.contains("dailymotion.com/thumbnail/video");

                        if (isYouTubeUrl
                                || isVimeoUrl
                                || isDailyMotionUrl) {
                            imageAttachmentView.playVideoIcon.setVisibility(View.VISIBLE);
                        } else {
                            imageAttachmentView.playVideoIcon.setVisibility(View.GONE);
                        }
                    }
                    imageAttachmentView.bindClickListener();
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (viewRef == null || viewRef.get() == null) return;
            ImageAttachmentView imageAttachmentView = viewRef.get();
            // Clearing the flag lets the next display call or layout change start a new request.
            imageAttachmentView.loading = false;
        }
    }

    /** Loads the image at the url as the one this view shows, for the attachment. */
    void loadImage(String imageUrl, Attachment attachment) {
        this.imageUrl = imageUrl;
        this.attachment = attachment;
        loadImage();
    }

    /**
     * Does nothing without an activity or while a request is running, and shows the fallback once
     * a load has failed for good. Otherwise it checks the disk cache on an io thread, bound to the
     * activity's lifecycle. onNext shows the progress bar only when the file is not cached, and
     * onCompleted then starts the real request at the size bounds.
     */
    private void loadImage() {
        if (activity == null) {
            return;
        }
        // Re-initialises the shared loader when it is not ready and picks up the new instance.
        if (!imageLoader.isInited()) {
            TapatalkApp.getInstance().initImageLoader();
            imageLoader = TapatalkApp.getInstance().imageLoader;
        }
        if (loading) {
            return;
        }
        String displayUrl = getDisplayUrl();
        if (fallbackShown) {
            showFallback();
        } else {
            Observable.just(displayUrl).flatMap(new Func1<String, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(String imageUri) {
                    File cacheFile = imageLoader.getDiskCache().get(imageUri);
                    return Observable.just(cacheFile != null && cacheFile.exists());
                }
            }).compose(activity.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                    imageLoader.displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(displayUrl, (forumStatus.getId().intValue()), true),
                            new com.nostra13.universalimageloader.core.m.BasicImageViewTarget(imageView), imageDisplayOptions, new com.nostra13.universalimageloader.core.assist.ImageSize(maxImageWidth, maxImageHeight),
                            new AttachmentLoadingListener(ImageAttachmentView.this),
                            new WeakLoadingProgressListener(ImageAttachmentView.this));
                }

                @Override
                public void onError(Throwable e) {
                    brokenIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    playVideoIcon.setVisibility(View.GONE);
                    clickDownIcon.setVisibility(View.GONE);

                }

                @Override
                public void onNext(Boolean existCache) {
                    if (existCache) {
                        brokenIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        brokenIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    playVideoIcon.setVisibility(View.GONE);
                    clickDownIcon.setVisibility(View.GONE);
                }
            });
        }
        // The tag is set to the display URL on every path past the early returns, including the
        // fallback.
        imageView.setTag(displayUrl);
    }

}
