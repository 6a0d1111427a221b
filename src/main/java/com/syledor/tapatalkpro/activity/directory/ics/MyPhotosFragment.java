/*
 * Lists the user's uploaded photos on the shared list page, each row with its thumbnail, topic
 * title and forum name. A tap stores the photo in opened and starts MyPhotosDetailsActivity with
 * the photo as an extra. When the delete event arrives, that stored photo is taken out of items
 * and the list is shown again.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.content.Intent;

import com.syledor.tapatalkpro.api.PhotoListFetcher;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.MyPhotoBean;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.List;

/**
 * The photos the user uploaded; a tap opens the photo's details. A photo deleted there is
 * dropped from the list.
 */
public class MyPhotosFragment extends MyListFragment<MyPhotoBean> {
    /** The photo whose details were opened last: the one a delete there removes. */
    private MyPhotoBean opened;

    @Override
    void loadItems() {
        new PhotoListFetcher(getActivity()).fetchPhotos(30, 0, new PhotoListFetcher.PhotoListCallback() {
            @Override
            public void onPhotos(List<MyPhotoBean> photos) {
                showItems(photos);
            }

            @Override
            public void onPhotosError(boolean noFound, String errorStr) {
                showError(errorStr);
            }
        });
    }

    @Override
    public void onEvent(EventMessage event) {
        super.onEvent(event);
        // remove compares with equals and returns false when opened is null or already gone, so
        // such an event leaves the list as it is.
        if ("com.tapatalk.kontrolkalemicomforum|myphotos_delete_photo".equals(event.getEventKey())
                && items.remove(opened)) {
            // A copy is passed because showItems clears items before adding; given items itself,
            // it would empty the list.
            showItems(new java.util.ArrayList<>(items));
        }
    }

    @Override
    void bindItem(ItemHolder holder, MyPhotoBean photo) {
        ImageLoader.displayImage(photo.getThumbUrl(), holder.imageView, R.drawable.image_broken);
        holder.titleView.setText(photo.getTopicTitle());
        holder.contentView.setText(photo.getForumName());
    }

    @Override
    void onItemClick(MyPhotoBean photo) {
        // Set before the details screen starts, because the later delete event refers to this
        // photo.
        opened = photo;
        Intent intent = new Intent(getActivity(), MyPhotosDetailsActivity.class);
        intent.putExtra("tag_javabean_photobean", photo);
        startActivity(intent);
    }
}
