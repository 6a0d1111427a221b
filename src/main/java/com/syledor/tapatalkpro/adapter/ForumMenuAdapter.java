/*
 * Presents a list of menu actions as rows of a list, each row showing a label and usually an icon.
 * Each row's item is an action key string. The constructor fills a preset list chosen by menu
 * type. The add methods append further keys in call order. getView inflates a row, or reuses a
 * recycled one, and MenuItemHolder turns the key into display text and an icon. Callers read the
 * key back through getItem or getItemText to tell which action was picked.
 */
package com.syledor.tapatalkpro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class ForumMenuAdapter extends BaseAdapter {

    public static final String MENU_TYPE_PHOTO = "type_gallery_and_camera";
    public static final String MENU_TYPE_BBCODE = "type_bbcode";
    public static final String MENU_TYPE_UPLOADIMAGE = "type_upload_image";

    public static final String ACTION_GALLERY = "action_gallery";
    public static final String ACTION_CAMERA = "action_camera";
    public static final String ACTION_CAMERA_PHOTO = "action_camera_photo";
    public static final String ACTION_CAMERA_VIDEO = "action_camera_video";
    public static final String ACTION_REMOVE = "action_remove";
    public static final String ACTION_ATTACH = "action_attach";
    public static final String ACTION_BBCODE_IMAGE = "action_bbcode_image";
    public static final String ACTION_BBCODE_URL = "action_bbcode_url";
    public static final String ACTION_BBCODE_CODE = "action_bbcode_code";
    public static final String ACTION_UPLOADIMAGE_AS_IMAGE = "action_uploadimage_as_image";
    public static final String ACTION_UPLOADIMAGE_AS_FILE = "action_uploadimage_as_file";
    public static final String ACTION_INSERT_INLINE = "action_insert_inline";
    public static final String ACTION_REMOVE_INLINE = "action_remove_inline";
    public static final String ACTION_PREVIEW = "action_preview";
    public static final String ACTION_DELETE = "action_delete";

    /**
     * Ordered action keys, one per row; row position equals list index, and every key comes from
     * the ACTION_ constants.
     */
    private ArrayList<String> items = new ArrayList<>();
    private Activity activity;
    /**
     * Defaults to empty, so a null or unrecognised type matches no branch in populateItems and the
     * menu starts with no rows.
     */
    private String menuType = "";
    /**
     * Set only by the boolean constructor; the ForumStatus constructor leaves it false, so there
     * the remove row depends on forumStatus alone.
     */
    private boolean allowRemove = false;
    /**
     * Stays null when the boolean constructor is used, which is why populateItems checks it before
     * use.
     */
    private ForumStatus forumStatus;

    public ForumMenuAdapter(Activity activity, String menuType,
                            ForumStatus forumStatus){
        this.forumStatus = forumStatus;
        this.activity = activity;
        this.menuType = menuType;
        // Runs after the fields are assigned because populateItems reads menuType, activity,
        // forumStatus and allowRemove.
        populateItems();
    }

    public ForumMenuAdapter(Activity activity, String menuType,
                            boolean allowRemove){
        this.allowRemove = allowRemove;
        this.activity = activity;
        this.menuType = menuType;
        populateItems();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Like the other add methods, this appends to the end of the list and sends no data-change
     * notification.
     */
    public void addAttach(){
        items.add(ACTION_ATTACH);
    }

    /**
     * Camera keys come first, then gallery and attach; with a camera and true this gives
     * camera_photo, camera_video, gallery, attach, and without a camera only gallery, attach.
     */
    public void addGalleryAndAttach(boolean addPhotoAndVideo){
        addCameraActions(addPhotoAndVideo);
        items.add(ACTION_GALLERY);
        items.add(ACTION_ATTACH);
    }

    public void addGallery(boolean addPhotoAndvideo){
        addCameraActions(addPhotoAndvideo);
        items.add(ACTION_GALLERY);
    }

    /**
     * Nothing is added when StringUtils.isCameraAvailable returns false, whatever the flag; the
     * video row is added only together with the photo row.
     */
    public void addCameraActions(boolean addPhotoAndVideo){
        if(StringUtils.isCameraAvailable(activity)) {
            items.add(ACTION_CAMERA_PHOTO);
            if (addPhotoAndVideo)
                items.add(ACTION_CAMERA_VIDEO);
        }
    }

    /**
     * A redraft swaps the middle row, so false gives preview, insert_inline, delete and true gives
     * preview, remove_inline, delete.
     */
    public void addInlineActions(boolean isRedraft){
        items.add(ACTION_PREVIEW);
        if (isRedraft)
            items.add(ACTION_REMOVE_INLINE);
        else
            items.add(ACTION_INSERT_INLINE);
        items.add(ACTION_DELETE);
    }

    /**
     * The photo preset uses the single ACTION_CAMERA key rather than the separate photo and video
     * keys used by addCameraActions.
     */
    private void populateItems(){
        if(MENU_TYPE_PHOTO.equals(menuType)){
            items.add(ACTION_GALLERY);
            if(StringUtils.isCameraAvailable(activity))
                items.add(ACTION_CAMERA);
            // The remove row appears if either the forum allows avatar removal or the caller
            // passed allowRemove.
            if((forumStatus != null && forumStatus.isEnableRemoveAvatar())
                    || allowRemove)
                items.add(ACTION_REMOVE);
        }else if(MENU_TYPE_BBCODE.equals(menuType)){
            items.add(ACTION_BBCODE_IMAGE);
            items.add(ACTION_BBCODE_URL);
            items.add(ACTION_BBCODE_CODE);
        }else if(MENU_TYPE_UPLOADIMAGE.equals(menuType)){
            items.add(ACTION_UPLOADIMAGE_AS_IMAGE);
            items.add(ACTION_UPLOADIMAGE_AS_FILE);
        }
    }

    /**
     * Returns the action key, not the translated label shown in the row.
     */
    public String getItemText(int pos){
        return items.get(pos);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is stable only while the list is not changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.forummenuitem, parent, false);
            // The cast requires the root of the forummenuitem layout to be a TextView, and the
            // holder stored as the tag lets a recycled row skip inflation.
            holder = new MenuItemHolder((TextView) convertView);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }
        // Binding runs on every call, fresh or recycled, so all per-row state must be reset inside
        // bind.
        holder.bind(items.get(position));
        return convertView;
    }

    private class MenuItemHolder {
        TextView label;
        MenuItemHolder(TextView label) {
            this.label = label;
        }

        void bind(String placeInfo) {
            // The text starts empty, so a key matching no branch shows a blank label.
            String btnName = "";
            // Zero means no icon; BBCode rows and unmatched keys keep this value.
            int menuIconId = 0;
            // Keys are compared ignoring case, and the first match wins.
            if (ACTION_CAMERA.equalsIgnoreCase(placeInfo)) {
                btnName = activity.getString(R.string.upload_by_camera);
                // ThemeUtil.getThemedResId picks one of the two drawable ids; the camera and
                // camera-photo rows share this icon but show different strings.
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.camera_photo, R.drawable.camera_photo_dark);
            } else if (ACTION_CAMERA_PHOTO.equalsIgnoreCase(placeInfo)) {
                btnName = activity.getString(R.string.upload_by_camera_photo);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.camera_photo, R.drawable.camera_photo_dark);
            } else if (ACTION_CAMERA_VIDEO.equalsIgnoreCase(placeInfo)) {
                btnName = activity.getString(R.string.upload_by_camera_video);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.camera_video, R.drawable.camera_video_dark);
            } else if (ACTION_GALLERY.equalsIgnoreCase(placeInfo)) {
                btnName = activity.getString(R.string.upload_by_gallery);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.gallery, R.drawable.gallery_dark);
            } else if (ACTION_REMOVE.equalsIgnoreCase(placeInfo)) {
                btnName = activity.getString(R.string.remove);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.bubble_delete, R.drawable.bubble_delete_dark);
            } else if (ACTION_ATTACH.equalsIgnoreCase(placeInfo)) {
                btnName = activity.getString(R.string.attachment);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.newtopic_footbar_attachment, R.drawable.newtopic_footbar_attachment_dark);
            } else if (ACTION_BBCODE_IMAGE.equalsIgnoreCase(placeInfo)) {
                // BBCode rows show literal tag text with no icon and clear all compound drawables
                // themselves, so a recycled row does not keep an earlier icon.
                btnName = " [IMG]";
                label.setCompoundDrawablePadding(10);
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (ACTION_BBCODE_URL.equalsIgnoreCase(placeInfo)) {
                btnName = " [URL]";
                label.setCompoundDrawablePadding(10);
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (ACTION_BBCODE_CODE.equalsIgnoreCase(placeInfo)) {
                btnName = " [CODE]";
                label.setCompoundDrawablePadding(10);
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if(ACTION_UPLOADIMAGE_AS_IMAGE.equalsIgnoreCase(placeInfo)){
                btnName = activity.getString(R.string.optimized);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.asimageicon, R.drawable.asimageicon_dark);
            } else if(ACTION_UPLOADIMAGE_AS_FILE.equalsIgnoreCase(placeInfo)){
                btnName = activity.getString(R.string.original_size);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.asfileicon, R.drawable.asfileicon_dark);
            } else if(ACTION_INSERT_INLINE.equalsIgnoreCase(placeInfo)){
                btnName = activity.getString(R.string.insert_inline);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.asimageicon, R.drawable.asimageicon_dark);
            } else if(ACTION_REMOVE_INLINE.equalsIgnoreCase(placeInfo)){
                btnName = activity.getString(R.string.remove_inline);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.remove_inline, R.drawable.remove_inline_dark);
            } else if(ACTION_PREVIEW.equalsIgnoreCase(placeInfo)){
                btnName = activity.getString(R.string.settings_showcontentpreview);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.preview_image, R.drawable.preview_image_dark);
            } else if(ACTION_DELETE.equalsIgnoreCase(placeInfo)){
                btnName = activity.getString(R.string.forumnavigateactivity_dlg_item_delete);
                menuIconId = ThemeUtil.getThemedResId(activity, R.drawable.bubble_delete, R.drawable.bubble_delete_dark);
            }
            label.setText(btnName);
            // Skipped when menuIconId is 0; otherwise the icon goes on the left with 10 pixels of
            // padding.
            if (menuIconId != 0) {
                label.setCompoundDrawablePadding(10);
                label.setCompoundDrawablesWithIntrinsicBounds(
                        menuIconId, 0, 0, 0);
            }
        }
    }
}
