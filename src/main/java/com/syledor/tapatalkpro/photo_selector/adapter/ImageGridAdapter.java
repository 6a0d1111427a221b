/*
 * Adapts the device's Image list to the picker grid, with an optional camera cell at position 0
 * that shifts every image one place. It keeps its own list of selected Images: setData clears it,
 * select toggles an entry, and setDefaultSelected ticks images by path once data is loaded. Each
 * image cell's check mark forwards a tap to the GridView as an item click, with the check mark as
 * the clicked view. The grid's OnItemClickListener therefore receives both cell taps and check
 * mark taps for the same position.
 */
package com.syledor.tapatalkpro.photo_selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.syledor.tapatalkpro.photo_selector.ImageCacheManager;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid of device images. With the camera cell shown it takes position 0 and has no
 * Image. In multi-select mode each cell shows a check mark; tapping it is passed to the grid as an
 * item click on the check mark view, which the picker reads as a selection toggle.
 */
public class ImageGridAdapter extends BaseAdapter {

    /**
     * Both view types must stay below getViewTypeCount so the grid can recycle camera cells and
     * image cells separately.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;

    private Context context;
    private LayoutInflater inflater;
    private boolean showCamera;
    private boolean showSelectIndicator = true;
    /**
     * Kept so the check mark listener can report taps through performItemClick.
     */
    private GridView gridView;
    private List<Image> images = new ArrayList<>();
    /**
     * Holds Image instances from images. contains and remove use Image's equals, so ticks are
     * matched that way, not by position.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();

    public ImageGridAdapter(Context context, boolean showCamera, int columns, GridView gridView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showCamera = showCamera;
        this.gridView = gridView;
        gridView.setNumColumns(columns);
    }

    public void showSelectIndicator(boolean show) {
        this.showSelectIndicator = show;
    }

    public void setShowCamera(boolean showCamera) {
        // An unchanged value skips the redraw. Otherwise every position shifts by one, so the
        // whole grid is redrawn.
        if (this.showCamera == showCamera) {
            return;
        }
        this.showCamera = showCamera;
        notifyDataSetChanged();
    }

    public void setData(List<Image> images) {
        // Old selections are dropped because they belong to the previous list.
        selectedImages.clear();
        this.images = images == null ? new ArrayList<Image>() : images;
        notifyDataSetChanged();
    }

    /** Ticks the images whose paths are given. */
    public void setDefaultSelected(ArrayList<String> paths) {
        // Call this after setData, because paths are looked up only in the current images and
        // setData clears the ticks. Unknown paths are skipped, and an image already ticked isn't
        // added twice.
        for (String path : paths) {
            Image image = findByPath(path);
            if (image != null && !selectedImages.contains(image)) {
                selectedImages.add(image);
            }
        }
        notifyDataSetChanged();
    }

    /** Ticks the image, or unticks it when it is ticked. */
    public void select(Image image) {
        // Toggling the same image twice leaves it unticked.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Linear search by file path. Images without a path never match, and when paths repeat the
     * first match wins.
     */
    private Image findByPath(String path) {
        for (Image image : images) {
            if (image.getPath() != null && image.getPath().equals(path)) {
                return image;
            }
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public int getCount() {
        // For example, 10 images with the camera give 11 cells, and getItem maps positions 1 to 10
        // to images 0 to 9.
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public Image getItem(int position) {
        if (showCamera) {
            return position == 0 ? null : images.get(position - 1);
        }
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The camera cell has no Image to bind; its layout is returned as inflated.
        if (getItemViewType(position) == TYPE_CAMERA) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mis_list_item_camera, parent, false);
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mis_list_item_image, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.image);
        final ImageView checkmark = convertView.findViewById(R.id.checkmark);
        Image image = getItem(position);
        checkmark.setVisibility(showSelectIndicator ? View.VISIBLE : View.GONE);
        // The tick comes from the selected list, not from the recycled view, so reused cells show
        // the right mark.
        checkmark.setImageResource(selectedImages.contains(image)
                ? R.drawable.mis_btn_selected : R.drawable.mis_btn_unselected);
        // A new listener on each bind captures this cell's position. getItemId returns the
        // position too, so the grid's listener gets the same values as for a tap on the cell
        // itself.
        checkmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.performItemClick(checkmark, position, getItemId(position));
            }
        });
        String loadPath = image.getLoadPath() != null ? image.getLoadPath()
                : image.getUri() != null ? image.getUri() : "file://" + image.getPath();
        ImageCacheManager.getInstance().displayImage(loadPath, imageView);
        return convertView;
    }
}
