package com.syledor.tapatalkpro.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.photo_selector.PhotoSelectorLauncher;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.util.HashMap;

/**
 * A list dialog for choosing a picture: "action_camera_photo" takes one with the camera (it is
 * written to CacheManager.getCameraImagePath and the caller's onActivityResult gets the camera
 * request code), "action_gallery" opens the photo selector (the result carries the Image under
 * "image" with the gallery request code), any other action runs the callback set for it, such as
 * removing the current picture.
 */
public class ImagePickerBuilder {

    /** Run when its action is chosen. */
    public interface ActionCallback {
        void onAction();
    }

    /** Run when its action is chosen. */
    public interface Callback {
        void onSelected();
    }

    /**
     * Asked before the camera or gallery opens: when it answers true, the camera and storage
     * permissions are requested (request code StringUtils.REQUEST_CAMERA_STORAGE) instead.
     */
    public interface Condition {
        boolean shouldRequestPermission();
    }

    private Activity activity;
    private int maxCount;
    private int cameraRequestCode;
    private int galleryRequestCode;
    private String[] actions = new String[0];
    private HashMap<String, Condition> conditions = new HashMap<>();
    private HashMap<String, Callback> callbacks = new HashMap<>();
    private HashMap<String, ActionCallback> actionCallbacks = new HashMap<>();

    /**
     * maxCount is how many pictures the gallery may return; 1 returns the single "image" extra.
     */
    public ImagePickerBuilder(Activity activity, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
    }

    public void setCameraRequestCode(int requestCode) {
        this.cameraRequestCode = requestCode;
    }

    public void setGalleryRequestCode(int requestCode) {
        this.galleryRequestCode = requestCode;
    }

    /** The actions offered, in order. */
    public void setActions(String[] actions) {
        this.actions = actions;
    }

    public void setCondition(String action, Condition condition) {
        conditions.put(action, condition);
    }

    public void setCallback(String action, Callback callback) {
        callbacks.put(action, callback);
    }

    public void setActionCallback(String action, ActionCallback callback) {
        actionCallbacks.put(action, callback);
    }

    public void show() {
        String[] labels = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            labels[i] = getLabel(actions[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upload_from)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onActionChosen(actions[which]);
                    }
                })
                .show();
    }

    private void onActionChosen(String action) {
        Condition condition = conditions.get(action);
        if (("action_camera_photo".equals(action) || "action_gallery".equals(action))
                && condition != null && condition.shouldRequestPermission()) {
            StringUtils.checkCameraPermission(activity, null);
            return;
        }
        if ("action_camera_photo".equals(action)) {
            // As in the other capture flows, a camera that can't be started leaves the dialog
            // closed and nothing else.
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CacheManager.getCameraImagePath(activity))));
                activity.startActivityForResult(intent, cameraRequestCode);
            } catch (Exception e) {
            }
        } else if ("action_gallery".equals(action)) {
            PhotoSelectorLauncher.getInstance().launch(activity, galleryRequestCode, false, maxCount);
        } else if (callbacks.get(action) != null) {
            callbacks.get(action).onSelected();
        } else if (actionCallbacks.get(action) != null) {
            actionCallbacks.get(action).onAction();
        }
    }

    private String getLabel(String action) {
        switch (action) {
            case "action_camera_photo":
                return activity.getString(R.string.action_camera_photo);
            case "action_gallery":
                return activity.getString(R.string.action_gallery);
            case "action_remove_cover":
                return activity.getString(R.string.action_remove_cover);
            case "action_remove_logo":
                return activity.getString(R.string.action_remove_logo);
            case "action_remove_avatar":
                return activity.getString(R.string.action_remove_avatar);
            default:
                return action;
        }
    }
}
