/*
 * Builds choice dialogs titled with R.string.upload_from. Picking the gallery item launches the
 * photo selector with request code 1000, and picking the camera item starts image capture with
 * request code 1001, which writes into the image cache path. Results reach the fragment when one
 * is given and otherwise the activity, so that side's onActivityResult must handle both codes. The
 * forum variant adds avatar removal, run on an IO thread and reported through a ResultCallback on
 * the main thread.
 */
package com.syledor.tools.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.adapter.ForumMenuAdapter;
import com.syledor.tapatalkpro.api.AvatarRemover;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.photo_selector.PhotoSelectorLauncher;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadDialogs {

    /**
     * Receives the Boolean emitted by avatar removal, delivered on the main thread through
     * BooleanActionAdapter.
     */
    public interface ResultCallback {
        void onResult(Boolean result);
    }

    /**
     * Item 0 opens the photo selector and item 1 the camera, while other positions do nothing.
     * With a null fragment, results go to the onActivityResult of activityContext, otherwise to
     * the fragment's.
     */
    public static AlertDialog buildCameraGalleryDialog(Activity activityContext, Fragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(activityContext.getString(R.string.upload_from));
        builder.setAdapter(new ForumMenuAdapter(activityContext, "type_gallery_and_camera", false),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (fragment == null) {
                                PhotoSelectorLauncher.getInstance().launch(activityContext, 1000, false, 1);
                            } else {
                                PhotoSelectorLauncher.getInstance()
                                        .launch(fragment, 1000, false);
                            }
                        } else if (which == 1) {
                            try {
                                Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera app writes the captured image to this cache file, so
                                // the handler for code 1001 finds the image at the path from
                                // CacheManager.getImageCachePath.
                                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CacheManager.getImageCachePath(activityContext))));
                                i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                                if (fragment == null) {
                                    activityContext.startActivityForResult(i, 1001);// start camera
                                } else {
                                    fragment.startActivityForResult(i, 1001);// start camera
                                }
                            } catch (Exception e) { }
                        }
                    }
                });

        return builder.create();
    }

    /**
     * Works like buildCameraGalleryDialog, but the adapter is built from forumStatus, and any
     * position that is neither the gallery nor an available camera starts avatar removal for
     * forumStatus.
     */
    public static AlertDialog buildCameraGalleryDialogWithForum(BaseActivity activityContext, Fragment fragment,
                                                                ForumStatus forumStatus, ResultCallback resultCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(activityContext.getString(R.string.upload_from));
        builder.setAdapter(new ForumMenuAdapter(activityContext, "type_gallery_and_camera", forumStatus),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (fragment == null) {
                                PhotoSelectorLauncher.getInstance().launch(activityContext, 1000, false, 1);
                            } else {
                                PhotoSelectorLauncher.getInstance()
                                        .launch(fragment, 1000, false);
                            }
                        } else if (which ==1 && StringUtils.isCameraAvailable(activityContext)) {
                            // Item 1 is the camera only where the device has one (as the adapter
                            // lists it); else it is the removal.
                            try {
                                Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CacheManager.getImageCachePath(activityContext))));
                                i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                                if (fragment == null) {
                                    activityContext.startActivityForResult(i, 1001);// start camera
                                } else {
                                    fragment.startActivityForResult(i, 1001);// start camera
                                }
                            } catch (Exception e) { }
                        } else {
                            // Removal subscribes on the IO scheduler and reports on the main
                            // thread. It is bound to the activity lifecycle through
                            // bindToLifecycle, so it unsubscribes with the activity, and
                            // BooleanActionAdapter passes the result to resultCallback.
                            AvatarRemover.getInstance(activityContext).removeAvatar(forumStatus)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(activityContext.bindToLifecycle())
                                    .subscribe(new BooleanActionAdapter(resultCallback));
                        }
                    }
                });
        return builder.create();
    }

}
