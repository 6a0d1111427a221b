/*
 * Adapts a list of ImageFolder to the picker's folder list, with one extra synthetic row in front.
 * Row 0 stands for all images, so every list position is one more than the folder's index. It
 * counts the images of each folder, shows each folder's cover through ImageCacheManager, and ticks
 * the row at selectIndex, which the caller sets when a row is chosen.
 */
package com.syledor.tapatalkpro.photo_selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.photo_selector.ImageCacheManager;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.photo_selector.bean.ImageFolder;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's folder list: row 0 is all images together, every other row one folder with its
 * cover and count. The selected row is ticked.
 */
public class FolderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null: setData swaps a null list for an empty one, which leaves getCount at 1, just the
     * all-images row.
     */
    private List<ImageFolder> folders = new ArrayList<>();
    /**
     * A list position, not a folder index; it starts at 0, the all-images row.
     */
    private int selectIndex;

    public FolderAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<ImageFolder> folders) {
        this.folders = folders == null ? new ArrayList<ImageFolder>() : folders;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        // Choosing the row that is already selected skips the redraw.
        if (this.selectIndex == selectIndex) {
            return;
        }
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the folder count for the all-images row; for example, 3 folders give 4
        // rows.
        return folders.size() + 1;
    }

    /** Null for the all-images row. */
    @Override
    public ImageFolder getItem(int position) {
        // Shifts by one to skip the synthetic row, so position 2 is folders.get(1).
        return position == 0 ? null : folders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adds up every folder's image count, counting a null image list as 0; for example, folders of
     * 5, null and 3 give 8.
     */
    private int totalImages() {
        int total = 0;
        for (ImageFolder folder : folders) {
            total += folder.images == null ? 0 : folder.images.size();
        }
        return total;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the name, the count and the tick are set again on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mis_list_item_folder, parent, false);
        }
        ImageView cover = convertView.findViewById(R.id.cover);
        TextView name = convertView.findViewById(R.id.name);
        TextView count = convertView.findViewById(R.id.description);
        View check = convertView.findViewById(R.id.checkmark);
        Image coverImage;
        if (position == 0) {
            name.setText(R.string.mis_folder_all);
            count.setText(String.valueOf(totalImages()));
            // The all-images row borrows the first folder's cover, or shows none when there are no
            // folders.
            coverImage = folders.isEmpty() ? null : folders.get(0).cover;
        } else {
            ImageFolder folder = getItem(position);
            name.setText(folder.name);
            count.setText(String.valueOf(folder.images == null ? 0 : folder.images.size()));
            coverImage = folder.cover;
        }
        check.setVisibility(position == selectIndex ? View.VISIBLE : View.INVISIBLE);
        if (coverImage != null) {
            ImageCacheManager.getInstance().displayImage(coverImage.getLoadPath() != null
                    ? coverImage.getLoadPath() : "file://" + coverImage.getPath(), cover);
        }
        return convertView;
    }
}
