/*
 * Image-load listener that puts a loaded avatar into an ImageView only when the view's ChatRoomKey
 * tag still holds the url that was loaded, so a view since bound to a different url does not
 * receive the old image.
 */
package com.syledor.tapatalkpro.chat;

import android.view.View;
import android.widget.ImageView;

import com.syledor.tools.AvatarUrlBuilder;

final class TagCheckedImageListener extends com.nostra13.universalimageloader.core.n.SimpleImageLoadListener {
    @Override
    public void onLoadingComplete(String imgUri, View view, com.nostra13.universalimageloader.core.image.ImageResult loadedImage) {
        // Only apply the image if the view is still bound to the same url
        if (view instanceof ImageView && view.getTag() instanceof ChatRoomKey) {
            String url = ((ChatRoomKey) view.getTag()).url;
            if (url != null && url.equals(imgUri)) {
                AvatarUrlBuilder.displayImage((ImageView) view, loadedImage);
            }
        }
    }
}
