/*
 * Runs forum-settings changes for one forum against the server on behalf of an activity: image
 * uploads, single field updates and group removal. Each call that reaches the server builds an Rx
 * stream that works on the io scheduler and delivers on the main thread. The stream shows a
 * loading dialog when subscribed, is bound to the activity lifecycle, and dismisses the dialog on
 * completion or error. Results reach the callbacks only from onNext and only when the callback is
 * non-null.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.net.Uri;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.LoadingDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.uploadservice.UploadPreparer;
import com.syledor.tools.uploadservice.UploadSpec;
import com.syledor.tools.uploadservice.UploadRequestFactory;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class ForumSettingsUpdater {
    private BaseActivity activity;
    private ForumStatus forum;

    public ForumSettingsUpdater(BaseActivity activity, ForumStatus forum) {
        this.activity = activity;
        this.forum = forum;
    }

    /**
     * Holds the two strings an image upload needs, picked by image kind.
     */
    public static class ImageUploadParams {
        String formField;
        String responseField;

        private ImageUploadParams(int type, String formField, String responseField) {
            this.formField = formField;
            this.responseField = responseField;
        }

        // 0: forum icon, 1: forum cover
        public static ImageUploadParams of(int type) {
            // Type 0 selects the logo pair and 1 the cover pair; any other value, for example 7,
            // falls back to the logo pair, the same as 0.
            if (type == 0) {
                return new ImageUploadParams(0, "forum_logo", "forum_logo_s3_result,s3_src_90");
            } else if (type == 1) {
                return new ImageUploadParams(1, "header_photo", "forum_cover_s3_result,s3_src_cover");
            }
            return new ImageUploadParams(0, "forum_logo", "forum_logo_s3_result,s3_src_90");
        }

    }

    /**
     * result marks success; content is the new value or image URL on success and error text on
     * failure.
     */
    public interface ResultCallback {
        void onResult(boolean result, String content);
    }

    /**
     * Uploads the image at fileUri for the forum as the icon or cover given by params; the
     * preparer compresses it with a size cap of 1024 * 1024 * 3 = 3,145,728.
     */
    public void uploadForumImage(Uri fileUri, final ImageUploadParams params, final ResultCallback callback) {
        UploadPreparer.UploadOptions options = UploadPreparer.UploadOptions.create();
        options.setForumStatus(forum);
        options.setCompress(true);
        options.setMaxSize(1024 * 1024 * 3);
        UploadPreparer uploadPreparer = new UploadPreparer(activity, options);

        final LoadingDialog loadingDialog = new LoadingDialog(activity, R.string.uploading);
        HashMap<String, String> headers = UploadRequestFactory.buildParams(activity);
        headers.put("type", "image");
        // The forum id travels as a header string, so id 42 is sent as "42".
        headers.put("fid", "" + forum.getId());
        UploadSpec.Builder requestBuilder = new UploadSpec.Builder();
        requestBuilder.setFieldName("http://apis.example/api/forum/update");
        requestBuilder.setHeaders(headers);
        requestBuilder.setFilePath(params.formField);
        requestBuilder.setRemoteUrl(TkUtils.getFileName(activity, fileUri));
        requestBuilder.setCompress(false);
        requestBuilder.setMimeType(params.responseField);
        uploadPreparer.prepareUpload(requestBuilder.build(), fileUri)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                loadingDialog.show();
            }
        }).compose(activity.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        UploadPreparer.UploadResult result = (UploadPreparer.UploadResult) o;
                        // An unsuccessful result is dropped without a callback. For a successful
                        // one, result is isFinished: a finished upload passes the thumbnail URL,
                        // an unfinished one passes the plain URL with result false.
                        if (result.isSuccess() && callback != null) {
                            callback.onResult(result.isFinished(), result.isFinished() ? result.getThumbUrl() : result.getUrl());
                        }
                    }
                });
    }

    public void updateForumField(final UpdateRequest request, final ResultCallback callback) {
        // Limits by type count String.length(): a name (3) needs 3 to 25 characters, a description
        // (4) at most 140, a welcome message (5) at most 2048; color (2) and the enable flag (6)
        // are unchecked. A name "ab" has length 2, so only a toast is shown and no dialog, request
        // or callback follows.
        if (request.type == 3 && (request.valueLength > 25 || request.valueLength < 3)) {
            StringUtils.showToast(activity, activity.getString(R.string.edit_name_tips));
            return;
        } else if (request.type == 4 && request.valueLength > 140) {
            StringUtils.showToast(activity, activity.getString(R.string.edit_description_tips));
            return;
        } else if (request.type == 5 && request.valueLength > 2048) {
            StringUtils.showToast(activity, activity.getString(R.string.welcome_msg_tips));
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(activity, R.string.tapatalkid_progressbar);
        // The directory-level updater with the same simple name makes the network call; the
        // request type picks which of its setters runs, each keyed by forum.getForumId().
        com.syledor.tapatalkpro.action.directory.ForumSettingsUpdater updater = new com.syledor.tapatalkpro.action.directory.ForumSettingsUpdater(activity);
        (request.type == 3 ? updater.setName(forum.getForumId(), request.value) :
                request.type == 4 ? updater.setDescription(forum.getForumId(), request.value) :
                        request.type == 2 ? updater.setColor(forum.getForumId(), request.value) :
                                request.type == 5 ? updater.setWelcomeMessage(forum.getForumId(), request.value) :
                                        request.type == 6 ? updater.setWelcomeMessageEnabled(forum.getForumId(), request.value) : Observable.empty())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                loadingDialog.show();
            }
        }).compose(activity.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The result is read from the object named by parameterName, for example
                        // "name" then its "result" flag. A null or non-ok response produces no
                        // callback; a null one (a failed request) shows the network error.
                        ApiResponse response = (ApiResponse) o;
                        if (response == null) {
                            StringUtils.showToast(activity, activity.getString(R.string.network_error));
                        }
                        if (response != null && response.isStatusOk() && callback != null) {
                            JsonConfigReader config = new JsonConfigReader(response.getDataObject().optJSONObject(request.parameterName));
                            if (config.getBoolean(request.resultKey)) {
                                // Success hands back the value that was sent, not text from the
                                // server.
                                callback.onResult(true, request.value);
                            } else {
                                callback.onResult(false, config.getString(request.errorKey));
                            }
                        }
                    }
                });
    }

    /**
     * callback receives (true, isPending, "") or (false, false, error).
     */
    public void removeForum(final ForumRemoveCallback callback) {
        // Unlike updateForumField, a null or non-ok response here shows nothing and calls nothing.
        final LoadingDialog loadingDialog = new LoadingDialog(activity, R.string.tapatalkid_progressbar);
        new com.syledor.tapatalkpro.action.directory.ForumSettingsUpdater(activity).removeGroup(forum.getForumId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                loadingDialog.show();
            }
        }).compose(activity.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        ApiResponse response = (ApiResponse) o;
                        if (response != null && response.isStatusOk() && callback != null) {
                            // The answer is read from the "remove" object. Any status other than
                            // "pending", including a missing one (read as ""), counts as finished.
                            // A missing error text is passed as "".
                            JsonConfigReader config = new JsonConfigReader(response.getDataObject().optJSONObject("remove"));
                            if (config.getBoolean("result", JsonConfigReader.defaultBoolean)) {
                                if("pending".equals(config.getString("status", ""))){
                                    callback.onRemoved(true, true, "");
                                }else {
                                    callback.onRemoved(true, false, "");
                                }
                            } else {
                                callback.onRemoved(false, false, config.getString("error", ""));
                            }
                        }
                    }
                });
    }

    /**
     * Describes one field update: the type, the value sent, the JSON object name the answer is
     * read from, and the value's length used by the limits. resultKey and errorKey are always
     * "result" and "error". value must be non-null, since its length is taken in the constructor.
     */
    public static class UpdateRequest {
        int type;
        String value;
        String parameterName;
        String resultKey;
        String errorKey;
        int valueLength;

        private UpdateRequest(int type, String value, String parameterName) {
            this.type = type;
            this.value = value;
            this.parameterName = parameterName;
            resultKey = "result";
            errorKey = "error";
            valueLength = value.length();
        }

        /**
         * Maps the type to its parameter name: 3 name, 4 description, 5 welcome_message, 2 color,
         * 6 welcome_message_enable. Any other type, for example 0, becomes a name update of type 3
         * and so is held to the 3 to 25 character limit.
         */
        public static UpdateRequest create(int type, String value) {
            if (type == 3) {
                return new UpdateRequest(3, value, "name");
            } else if (type == 4) {
                return new UpdateRequest(4, value, "description");
            } else if (type == 5) {
                return new UpdateRequest(5, value, "welcome_message");
            } else if (type == 2) {
                return new UpdateRequest(2, value, "color");
            } else if (type == 6) {
                return new UpdateRequest(6, value, "welcome_message_enable");
            }
            return new UpdateRequest(3, value, "name");
        }
    }

    /**
     * The answer to removeForum: confirm is true while the removal waits for confirmation.
     */
    public interface ForumRemoveCallback {
        void onRemoved(boolean success, boolean confirm, String reason);
    }
}
