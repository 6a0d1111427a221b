/*
 * Turns a room-info error code into a promise that tells the caller what follow-up happened. For
 * 2416 it finds the chat's forum, looking first in the local forum repository and then in the
 * forum directory through DirectoryResultCallback, and then ConnectRequest fetches that forum's
 * status through ForumEngineTask. For 2418 and 2430 it shows a toast and resolves with the code,
 * and any other code rejects with 404. The activity is held weakly and re-checked before each use,
 * and the steps are chained through jdeferred Deferred objects, so each one runs only after the
 * previous promise settles.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.directory.ForumListFetcher;
import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class ChatRoomJoiner {
    /**
     * Weak so that a pending network callback does not keep a finished activity alive; every use
     * checks get() for null first.
     */
    WeakReference<Activity> activityRef;
    /**
     * Boxed so callers can pass null. RejectForwardCallback also reads it as the value to reject
     * with.
     */
    Integer errorCode;
    private String chatId;

    public ChatRoomJoiner(Activity activity, Integer errorCode, String chatId) {
        activityRef = new WeakReference<>(activity);
        this.errorCode = errorCode;
        this.chatId = chatId;
    }

    /**
     * Wraps ForumEngineTask's callback in a promise: onSuccess resolves with the ForumStatus and
     * onError rejects with the error message.
     */
    private Promise<ForumStatus, String, String> fetchForumStatus(TapatalkForum forum) {

        final Deferred<ForumStatus, String, String> deferred = new DeferredObject<>();

        if (activityRef != null && activityRef.get() != null) {
            ForumEngineTask task = new ForumEngineTask(activityRef.get(), forum, TapatalkEngine.CallMethod.ASNC);
            task.fetchForumStatus(false, new ForumEngineTask.ForumStatusCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    deferred.reject(errorMsg);
                }

                @Override
                public void onSuccess(ForumStatus forumStatus) {
                    deferred.resolve(forumStatus);
                }
            });
        }


        return deferred.promise();
    }

    public Promise<Integer, Integer, Integer> joinChatRoom() {
        Deferred<Integer, Integer, Integer> deferred = new DeferredObject<>();
        // A switch on an Integer unboxes it, so null has to become 0 first; 0 matches no case and
        // is rejected with 404.
        if (errorCode == null) {
            errorCode = 0;
        }
        switch (errorCode) {
            case 2416: {
                String forumId;
                if (chatId != null) {
                    // Pulls the numeric part out of the chat ID, so "forum-group-chat-123" becomes
                    // "123". An ID that doesn't match comes back unchanged, so "abc" stays "abc",
                    // fails the integer parse below and goes to the directory search.
                    forumId = chatId.replaceAll("forum-group-chat-(\\d+)", "$1");
                } else {
                    forumId = null;
                }

                // A null or empty forum ID can't be looked up, so the caller gets the original
                // code back as a rejection.
                if (StringUtils.isEmpty(forumId)) {
                    deferred.reject(errorCode);
                } else {
                    //lookup forum
                    Deferred<TapatalkForum, String, String> forumDeferred = new DeferredObject<>();
                    if (activityRef != null && activityRef.get() != null) {

                        TapatalkForum forum = null;

                        // A numeric ID is tried first against the local forum database; a miss or
                        // a non-numeric ID leaves forum null.
                        try {
                            int forumIdInt = Integer.valueOf(forumId);
                            forum = ForumRepository.loadForum(forumIdInt);
                        } catch (NumberFormatException e) {
                            // not a numeric forum id, fall back to the directory
                        }

                        if (forum != null) {
                            forumDeferred.resolve(forum);
                        } else {
                            //search in directory and callback
                            ForumListFetcher forumListFetcher = new ForumListFetcher(activityRef.get());
                            // The directory search takes a list of IDs; DirectoryResultCallback
                            // resolves forumDeferred with the first forum returned, or rejects it
                            // when none come back.
                            forumListFetcher.fetchForums(Arrays.asList(forumId), null, new DirectoryResultCallback(this, forumDeferred));
                        }

                    }
                    //fetch forum status
                    forumDeferred.promise().then(new ConnectRequest(this, deferred), new FailCallback<String>() {
                        @Override
                        public void onFail(String s) {
                            deferred.reject(errorCode);
                        }
                    });

                }
                // This toast is shown straight away, before the asynchronous lookup above has
                // settled.
                if (activityRef != null && activityRef.get() != null) {
                    Toast.makeText(activityRef.get(), R.string.chat_error_code_42416, Toast.LENGTH_SHORT).show();
                }


            }
            break;
            case 2418: {
                if (activityRef != null && activityRef.get() != null) {
                    Toast.makeText(activityRef.get(), R.string.chat_error_code_42418, Toast.LENGTH_SHORT).show();
                    // 2418 and 2430 count as handled: after the toast, the promise resolves with
                    // the code itself.
                    deferred.resolve(errorCode);
                }

            }
            break;
            case 2430: {
                if (activityRef != null && activityRef.get() != null) {
                    Toast.makeText(activityRef.get(), R.string.chat_error_code_42430, Toast.LENGTH_SHORT).show();
                    deferred.resolve(errorCode);
                }
            }
            break;
            default:
                deferred.reject(404);
                break;
        }
        return deferred.promise();
    }

    /**
     * Fetches the forum status once the chat's forum is known.
     */
    static class ConnectRequest implements DoneCallback<TapatalkForum> {
        final ChatRoomJoiner joiner;
        final Deferred<Integer, Integer, Integer> deferred;

        ConnectRequest(ChatRoomJoiner joiner, Deferred<Integer, Integer, Integer> deferred) {
            this.joiner = joiner;
            this.deferred = deferred;
        }

        @Override
        public void onDone(TapatalkForum forum) {
            // A successful status fetch is handed to ForumStatusDoneCallback; a failure goes to
            // RejectForwardCallback, which rejects the deferred from joinChatRoom with the
            // joiner's error code.
            joiner.fetchForumStatus(forum)
                    .then(new ForumStatusDoneCallback(this),
                            new RejectForwardCallback(this));
        }
    }


}
