package com.syledor.tapatalkpro.activity.directory.ics;

import com.syledor.tapatalkpro.api.PhotoLoader;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;

/**
 * Result of the photo delete request. The screen is already closed by then, so only a refused
 * request is reported, as a toast with the server's message.
 */
class PhotoDeleteCallback implements PhotoLoader.PhotoCallback {
    PhotoDeleteCallback(MyPhotosDetailsActivity activity) {
    }

    @Override
    public void onPhotoResponse(ApiResponse response) {
        if (response != null && !response.isStatusOk() && StringUtils.notEmpty(response.getDescription())) {
            StringUtils.showToast(response.getDescription());
        }
    }
}
