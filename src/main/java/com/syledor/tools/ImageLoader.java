package com.syledor.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;

/**
 * Loads images into views through universal-image-loader, cached in memory and on disk. The
 * resource given with a view (0 for none) shows while loading, for an empty address and on
 * failure. A forum user's avatar without an address comes from the forum plugin's avatar script.
 */
public class ImageLoader {

    /** Sets up the library once; later calls do nothing. */
    public static synchronized void init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static void attach(Context context) {
        init(context);
    }

    private static com.nostra13.universalimageloader.core.ImageLoader loader(Context context) {
        init(context);
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    private static DisplayImageOptions options(int placeholderRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (placeholderRes != 0) {
            builder.showImageOnLoading(placeholderRes)
                    .showImageForEmptyUri(placeholderRes)
                    .showImageOnFail(placeholderRes);
        }
        return builder.build();
    }

    // Images by address

    public static void displayImage(String url, ImageView view, int placeholderRes) {
        loader(view.getContext()).displayImage(url, view, options(placeholderRes));
    }

    public static void loadImage(String url, ImageView view, int placeholderRes) {
        displayImage(url, view, placeholderRes);
    }

    public static void display(String url, ImageView view, int placeholderRes) {
        displayImage(url, view, placeholderRes);
    }

    public static void displayIcon(String url, ImageView view, int placeholderRes) {
        displayImage(url, view, placeholderRes);
    }

    public static void loadIcon(String url, ImageView view, int placeholderRes) {
        displayImage(url, view, placeholderRes);
    }

    public static void loadTagIcon(String url, ImageView view, int placeholderRes) {
        displayImage(url, view, placeholderRes);
    }

    public static void loadAvatar(String url, ImageView view, int placeholderRes) {
        displayImage(url, view, placeholderRes);
    }

    /** Loads into the target, which decides the decode size, instead of the plain view. */
    public static void loadImage(String url, ImageView view, int placeholderRes, ImageAware target) {
        loader(view.getContext()).displayImage(url, target, options(placeholderRes));
    }

    /** Loads into the view through the app's loader, which reports to the app's listener. */
    public static void loadImageWithListener(String url, ImageView view,
            com.nostra13.universalimageloader.core.n.ImageLoadListener listener) {
        TapatalkApp.getInstance().imageLoader.displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(url), view,
                new com.nostra13.universalimageloader.core.AppDisplayOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), listener);
    }

    /** Fetches the image (into the caches) and hands it to the listener, which may be null. */
    public static void loadImage(String url, ImageLoadingListener listener) {
        loader(TapatalkApp.getInstance()).loadImage(url, listener);
    }

    public static void load(String url, ImageLoadingListener listener) {
        loadImage(url, listener);
    }

    /** Fetches the image through the app's loader and hands the result to the app's listener. */
    public static void loadImage(String url, com.nostra13.universalimageloader.core.n.ImageLoadListener listener) {
        TapatalkApp.getInstance().imageLoader.loadImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(url),
                null, null, listener, null);
    }

    // Forum user avatars

    /** The address of the user's avatar on the forum, from the forum plugin's avatar script. */
    public static String getAvatarUrl(ForumStatus forumStatus, String uid) {
        String base = forumStatus.getPluginUrl();
        if (base == null) {
            return null;
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        String ext = forumStatus.tapatalkForum.getExt();
        return base + forumStatus.tapatalkForum.getFolder() + ("none".equals(ext) ? "/avatar" : "/avatar." + ext)
                + "?user_id=" + uid;
    }

    public static String getStatusText(ForumStatus forumStatus, String uid) {
        return getAvatarUrl(forumStatus, uid);
    }

    /**
     * Shows the avatar at url; without one, the avatar of user uid on the forum with this id when
     * that forum is open.
     */
    public static void loadForumUserAvatar(Object forumId, String uid, String url, ImageView view, int placeholderRes) {
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(uid) && !"0".equals(uid)) {
            ForumStatus forumStatus = null;
            try {
                forumStatus = ForumStatusManager.getInstance().getForumStatus(Integer.parseInt(String.valueOf(forumId)));
            } catch (NumberFormatException e) {
                // not a forum id
            }
            if (forumStatus != null) {
                url = getAvatarUrl(forumStatus, uid);
            }
        }
        displayImage(url, view, placeholderRes);
    }

    public static void loadForumAvatar(Object forumId, String uid, String url, ImageView view, int placeholderRes) {
        loadForumUserAvatar(forumId, uid, url, view, placeholderRes);
    }

    public static void load(Object forumId, String uid, String url, ImageView view, int placeholderRes) {
        loadForumUserAvatar(forumId, uid, url, view, placeholderRes);
    }

    public static void loadAvatar(Object forumId, String uid, String url, ImageView view, int placeholderRes) {
        loadForumUserAvatar(forumId, uid, url, view, placeholderRes);
    }

    public static void loadForumImage(Object forumId, String uid, String url, ImageView view, int placeholderRes) {
        loadForumUserAvatar(forumId, uid, url, view, placeholderRes);
    }

    public static void loadImage(Object forumId, String uid, String url, ImageView view, int placeholderRes) {
        loadForumUserAvatar(forumId, uid, url, view, placeholderRes);
    }

    public static void displayAvatar(Object forumId, String uid, String url, ImageView view, int placeholderRes) {
        loadForumUserAvatar(forumId, uid, url, view, placeholderRes);
    }

    /** As loadForumUserAvatar; without forumAvatar only the given address is shown. */
    public static void loadAvatar(Object forumId, String uid, String url, boolean forumAvatar, ImageView view,
            int placeholderRes) {
        if (forumAvatar) {
            loadForumUserAvatar(forumId, uid, url, view, placeholderRes);
        } else {
            displayImage(url, view, placeholderRes);
        }
    }
}
