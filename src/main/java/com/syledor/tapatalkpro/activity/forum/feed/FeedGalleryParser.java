/*
 * Turns a gallery response into FeedGalleryVM cards sized for the screen. The constructor records
 * the screen width and height, and parseImages reads data.images from a JSONObject response and
 * passes that array, the recorded size and the given size to FeedGalleryVM.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.Context;

import com.syledor.tapatalkpro.directory.feed.view.vm.FeedGalleryVM;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedGalleryParser {
    Context context;
    private final int imageWidth;
    private final int imageHeight;

    public FeedGalleryParser(Context context) {
        // The application context is kept here, and ForumImagesAction uses it for the network
        // client and the base URL.
        this.context = context.getApplicationContext();
        int[] size = androidx.core.app.AppHelpers.getScreenSize(context);
        imageWidth = size[0];
        imageHeight = size[1];
        int height = androidx.core.app.AppHelpers.getRealScreenSize(context)[1];
    }

    /**
     * Input that is not a JSONObject, a missing data object and an empty images array each give an
     * empty list, never null.
     */
    final List<FeedGalleryVM> parseImages(Object data, int size) {
        ArrayList<FeedGalleryVM>feedGalleryVMS = new ArrayList<>();
        if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            JSONObject dobj = object.optJSONObject("data");
            if (dobj == null) return feedGalleryVMS;
            JSONArray imageList = dobj.optJSONArray("images");
            if (StringUtils.isEmpty(imageList)) return feedGalleryVMS;
            return FeedGalleryVM.optFeedGalleryVMListInTKFeedOrGalleryActivity(imageList,imageWidth, imageHeight, size);
        }
        return feedGalleryVMS;
    }

}
