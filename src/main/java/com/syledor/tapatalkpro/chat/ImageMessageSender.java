/*
 * Sends a picked or captured image as a chat message. The caller first calls validateImage, which
 * stores the uri and path, then createImageMessage to make the local record, then send, which
 * starts an async upload. The upload's URLs are written into the message, and it is sent through
 * ChatManager, while progress, delivery and failure go to the listener given to send.
 * showUploadChooser starts the gallery or camera pick that yields the image.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.api.UrlFetcher;
import com.syledor.tapatalkpro.bean.UploadInfo;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.chat.plugin.ChatUserStatus;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.adapter.ForumMenuAdapter;
import com.syledor.tapatalkpro.directory.onboarding.ObUploadAvatarActivity;
import com.syledor.tapatalkpro.photo_selector.PhotoSelectorLauncher;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.AvatarUploader;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.AvatarUrlBuilder;
import com.syledor.tools.tracking.TapatalkTracker;
import com.syledor.tools.image.ImageCompressor;
import com.tapatalk.kontrolkalemicomforum.R;

import androidx.core.app.AppHelpers;
import chat.sdk.core.error.DeferredFailure;

import java.io.File;
import java.util.Date;

public class ImageMessageSender {

    private Activity activity;

    /**
     * Set by validateImage and read by the upload task's constructor.
     */
    private Uri imageUri;

    /**
     * Set by validateImage. createImageMessage calls startsWith on it, so validation must come
     * first.
     */
    private String imagePath;

    private BThread thread;

    private ChatManager chatManager;

    /**
     * Decides the isFollowed flag when the message is sent.
     */
    private ChatUserStatus userStatus;
    /**
     * Set by send and read by the task and ImageUploadCallback. Each send replaces it, so this
     * sender reports to the latest listener.
     */
    ImageSendListener listener;

    public interface ImageSendListener {
        void onMessage(BMessage message);

        void onProgress(BMessage message, int progress);

        void onFailed(BMessage message, DeferredFailure error);
    }

    /**
     * Uploads in the background, then on the main thread fills the message with the upload's URLs
     * and sends it.
     */
    class ImageUploadTask extends AsyncTask<String, Integer, String> {
        // The enclosing sender, read by the send callback
        final ImageMessageSender owner = ImageMessageSender.this;
        BMessage message;
        /**
         * Last progress value passed on to the listener, used to thin out updates.
         */
        private int lastProgress = 0;

        @Override
        protected String doInBackground(String... strings) {
            AvatarUploader avatarUploader = new AvatarUploader(activity);
            avatarUploader.setProgressListener(new ProgressReporter(this));
            // Uploads the compressed image under the thread's entity id and type and the message's
            // entity id. The returned response text goes to onPostExecute.
            return avatarUploader.upload(compressor, thread.getEntityID(),
                    thread.getType(), message.getEntityID());
        }

        void publishUploadProgress(int progress) {
            publishProgress(progress);
        }

        /**
         * Runs on the main thread. An exception while parsing the response or sending is printed
         * and reported to the listener as a failure.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                UploadInfo uploadInfo = ImageCompressor.parseUploadResponse(result);
                message.setText(uploadInfo.getFullUrl());
                message.setImageThumbnail(uploadInfo.getThumbnailUrl());
                message.setImageAdultScore(uploadInfo.getAdultScore());
                // isFollowed is true when there is no status or the status is anything but MEMBER.
                // A MEMBER sends with false.
                boolean isFollowed = userStatus == null || !userStatus.equals(ChatUserStatus.MEMBER);
                chatManager.sendMessage(isFollowed, thread, message, new ImageUploadCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
                // Here the failure is reported with a null error. ImageUploadCallback passes the
                // send error instead.
                listener.onFailed(message, null);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only report steps larger than 5 and the final value 101
            if (values[0] - lastProgress > 5 || values[0] == 101) {
                lastProgress = values[0];
                listener.onProgress(message, values[0]);
            }
        }

        /**
         * Runs on the caller's thread before execute. A GIF keeps its format because only its mime
         * type is set, and every other image is compressed with compressToLimit(0). The imagePath
         * parameter hides the field of the same name.
         */
        public ImageUploadTask(BMessage msg, String imagePath) {
            message = msg;
            compressor = new ImageCompressor(activity, imageUri);
            if ("image/gif".equals(AppHelpers.getMimeType(imagePath))) {
                compressor.setMimeType("image/gif");
            } else {
                compressor.compressToLimit(0);
            }

        }

        /**
         * Declared after the constructor but assigned in it, before doInBackground reads it.
         */
        private ImageCompressor compressor;
    }

    /**
     * Tracks the send by thread type: "1to1" as OneToOne, "group" or "invitegroup" as ChatRoom,
     * and any other type is not tracked. It then notifies about the message and starts the upload
     * with the path stored by validateImage.
     */
    public void send(BMessage message, ImageSendListener listener) {
        this.listener = listener;
        if ("1to1".equals(thread.getType())) {
            TapatalkTracker.getInstance().sendKeyValue("Chat_View_Send", "View", "OneToOne");
        } else if ("group".equals(thread.getType()) || "invitegroup".equals(thread.getType())) {
            TapatalkTracker.getInstance().sendKeyValue("Chat_View_Send", "View", "ChatRoom");
        }
        ForumUtils.notifyMessage(thread.getEntityID(), message);
        new ImageUploadTask(message, this.imagePath).execute();
    }

    public void showUploadChooser(final BaseFragment fragment) {
        final UserProfile userProfile = UserProfile.getProfile((Context) activity);
        // A logged-in user with no avatar is first sent to the avatar upload screen, and the
        // profile is marked as confirmed. The chooser dialog opens in either case.
        if (UserSession.getCurrent().isLoggedIn() && userProfile.isAvatarMissing()) {
            Intent intent = new Intent(activity, ObUploadAvatarActivity.class);
            intent.putExtra("is_confirm_userinfo", true);
            activity.startActivity(intent);
            new UrlFetcher(activity).fetch("confirmed_userinfo", true, null);
            UserProfile.getProfile((Context) activity).markUserInfoConfirmed();
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.upload_from))
                .setAdapter(new ForumMenuAdapter(activity, "type_gallery_and_camera", false),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 is the gallery, and any other item is the camera.
                                if (which == 0) {
                                    Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                                    galleryIntent.setType("image/*");
                                    // If no app can handle an image pick, a toast is shown and the
                                    // picker is not launched.
                                    if (galleryIntent.resolveActivity(activity.getPackageManager()) == null) {
                                        Toast.makeText(activity, activity.getString(R.string.no_gallery_app), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    try {
                                        // Request code 1000 is used for the gallery and 1001 for
                                        // the camera, so the two results can be told apart by
                                        // code.
                                        PhotoSelectorLauncher.getInstance().launch(fragment, 1000, false);
                                    } catch (Exception e) {
                                        // A launch failure shows a toast, not an error.
                                        Toast.makeText(activity, activity.getString(R.string.uploadattchment_nofileselection), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Intent getCameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File f = null;
                                    try {
                                        f = new File(CacheManager.getCacheFilePath(activity));
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                    // The camera writes its photo to the cache file path.
                                    getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(f));
                                    fragment.startActivityForResult(getCameraImage, 1001);
                                }
                            }
                        }).create().show();
    }

    /**
     * The ChatManager singleton is captured once. The image itself comes later through
     * validateImage.
     */
    public ImageMessageSender(Activity activity, BThread thread, ChatUserStatus userStatus) {
        this.activity = activity;
        this.thread = thread;
        this.chatManager = ChatManager.getInstance();
        this.userStatus = userStatus;
    }

    /**
     * Creates and stores an image message of type 2 with delivered flag 1 for the current user.
     * Its entity id is a new key pushed under the thread's messages path. The record is inserted
     * before the image size is known and updated afterwards with the sized path.
     */
    public BMessage createImageMessage() {
        BMessage mImageMessage = new BMessage();
        String mImageMessageId = FirebasePaths.getMessagesRef(thread.getEntityID(), thread.getType())
                .push()
                .getKey();
        mImageMessage.setThreadId(thread.getId());
        mImageMessage.setEntityID(mImageMessageId);
        mImageMessage.setType(2);
        mImageMessage.setSender(chatManager.getCurrentUser());
        mImageMessage.setDelivered(1);
        mImageMessage.setDate(new Date());
        mImageMessage.setThreadEntryId(thread.getEntityID());
        mImageMessage.setSenderName(UserSession.getCurrent().getUsername());
        DaoCore.createEntity(mImageMessage);
        // The date is set again after the insert, and the update below saves it.
        mImageMessage.setDate(new Date());
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixels are loaded.
            options.inJustDecodeBounds = true;
            String path = imagePath;
            if (path.startsWith("file://")) {
                path = path.replaceAll("file://", "");
            }
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int orientation = AvatarUrlBuilder.getRotationDegrees(imagePath);
            // Rotated images report their sides swapped
            if (orientation == 90 || orientation == 270) {
                int temp = width;
                width = height;
                height = temp;
            }
            // A 4000x3000 photo with a rotation of 90 stores path?w=3000&h=4000.
            mImageMessage.setResourcesPath(imagePath + "?w=" + width + "&h=" + height);
        } catch (Exception e) {
            e.printStackTrace();
            // If reading the bounds fails, the path is stored without a size.
            mImageMessage.setResourcesPath(imagePath);
        }
        // Saves the resources path and the second date to the record made above.
        DaoCore.updateEntity(mImageMessage);
        return mImageMessage;
    }

    /**
     * Stores the uri and path for the later steps and accepts the image only if its size fits the
     * limit for its type. A null uri returns false and keeps the old values. An empty path returns
     * false after both values are already stored.
     */
    public boolean validateImage(Uri uri, String path) {
        StringUtils.reset();
        if (uri == null) return false;
        imageUri = uri;
        imagePath = path;
        if (StringUtils.isEmpty(imagePath)) return false;
        String mimetype = AppHelpers.getMimeType(imagePath);
        // The size is read through the uri, not the path.
        int size = AvatarUrlBuilder.getFileSize(activity, imageUri);
        // Size limits in bytes: 4.5 MB for GIFs, 3 MB for other images
        if ("image/gif".equalsIgnoreCase(mimetype)) {
            // A file exactly at the limit is accepted. Over it, a toast is shown and false is
            // returned.
            if (size > 4718592) {
                Toast.makeText(activity, activity.getString(R.string.chat_upload_gif_limit), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            if (size > 3145728) {
                Toast.makeText(activity, activity.getString(R.string.chat_upload_image_limit), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    }
}
