/*
 * Issues forum moderation and thread-loading requests, each through a new TapatalkEngine built
 * from the shared ForumStatus and the application context, running one named method with a
 * positional argument list. Three calling styles are offered. Observable methods hand an emitter
 * to helper callback and emit-action classes. Listener methods route every reply through
 * handleThreadResponse into a ThreadResultListener. Callback methods forward the raw
 * EngineResponse to the caller's AbstractEngineCallback when it is not null. handleThreadResponse
 * and emitTopicResult apply the same rule: a successful reply whose result flag is not false
 * becomes a Topic, marked as an announcement for announcement requests, and anything else becomes
 * an error.
 */
package com.syledor.tapatalkpro.b.rxengine;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import androidx.core.app.AppHelpers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Post moderation operations (ban, delete, approve, etc.).
 */
public class PostModerationApi {

    /**
     * The action argument carries the engine method name, so one listener can tell apart replies
     * from several request kinds.
     */
    public interface ThreadResultListener {
        void onTopicResult(Topic topic, String action);
        void onResultError(boolean noPermission, String error, String action);
    }

    private ForumStatus forumStatus;
    private Context context;

    public PostModerationApi(ForumStatus forumStatus, Context context) {
        this.forumStatus = forumStatus;
        // Only the application context is kept, so this object does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    // ==================== Observable-based methods ====================

    public Observable<Boolean> deletePosts(final int mod, String reason, List<PostData> postDataList) {
        // The body runs once per subscription, creating a fresh engine whose callback gets this
        // object and the emitter; BUFFER mode queues emitted values the subscriber has not yet
        // requested.
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(Emitter<Boolean> emitter) {
                TapatalkEngine engine = new TapatalkEngine(new ForumMapCallback(PostModerationApi.this, emitter), forumStatus, context, null);
                // One m_delete_post request is executed per post on the same engine, so a list of
                // three posts produces three execute calls.
                for (int i = 0; i < postDataList.size(); i++) {
                    ArrayList<Object> arrayList = new ArrayList<>();
                    arrayList.add(postDataList.get(i).getPostId());
                    arrayList.add(mod);
                    // With a null reason only the post id and mode are sent; an empty but non-null
                    // reason is still sent as an empty byte array.
                    if (reason != null) {
                        try {
                            // The reason is sent as UTF-8 bytes, falling back to the platform
                            // default charset if UTF-8 is reported as unsupported.
                            arrayList.add(reason.getBytes("UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            arrayList.add(reason.getBytes());
                        }
                    }
                    engine.execute("m_delete_post", arrayList);
                }
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Runs in two stages: the first emits the raw EngineResponse through ReplyResponseCallback,
     * and flatMap turns each response into an Observable of Topic.
     */
    public Observable<Topic> getAnnouncement(final String forumId) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {
            @Override
            public void call(Emitter<EngineResponse> emitter) {
                TapatalkEngine engine = new TapatalkEngine(new ReplyResponseCallback(PostModerationApi.this, emitter), forumStatus, context, null);
                ArrayList<Object> arrayList = new ArrayList<>();
                arrayList.add(forumId);
                engine.execute("get_announcement", arrayList);
            }
        }, Emitter.BackpressureMode.BUFFER)
                .flatMap(new Func1<EngineResponse, Observable<Topic>>() {
                    @Override
                    public Observable<Topic> call(EngineResponse engineResponse) {
                        // subscribeOn(Schedulers.io()) moves the conversion of the response onto
                        // the IO scheduler.
                        return Observable.create(new ForumEmitForcedAction(PostModerationApi.this, engineResponse), Emitter.BackpressureMode.BUFFER)
                                .subscribeOn(Schedulers.io());
                    }
                });
    }

    /**
     * Arguments are the post id, the loadMore value and, only when the forum supports BBCode, a
     * trailing true.
     */
    public Observable<Topic> getThreadByPost(final String postId, final int loadMore) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {
            @Override
            public void call(Emitter<EngineResponse> emitter) {
                TapatalkEngine engine = new TapatalkEngine(new ForumResponseCallback(PostModerationApi.this, emitter), forumStatus, context, null);
                ArrayList<Object> arrayList = new ArrayList<>();
                arrayList.add(postId);
                arrayList.add(loadMore);
                // Without BBCode support the request carries only two arguments.
                if (forumStatus.isSupportBBCode()) arrayList.add(true);
                engine.execute("get_thread_by_post", arrayList);
            }
        }, Emitter.BackpressureMode.BUFFER)
                .flatMap(new Func1<EngineResponse, Observable<Topic>>() {
                    @Override
                    public Observable<Topic> call(EngineResponse engineResponse) {
                        return Observable.create(new ForumEmitAction(PostModerationApi.this, engineResponse), Emitter.BackpressureMode.BUFFER)
                                .subscribeOn(Schedulers.io())
                                .subscribeOn(Schedulers.io());
                    }
                });
    }

    /**
     * Arguments go out in the order forum id, threadNum, startNum, followed by the BBCode flag
     * when the forum supports it.
     */
    public Observable<Topic> getThread(final String forumId, final int threadNum, final int startNum) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {
            @Override
            public void call(Emitter<EngineResponse> emitter) {
                TapatalkEngine engine = new TapatalkEngine(new TopicResponseCallback(PostModerationApi.this, emitter), forumStatus, context, null);
                ArrayList<Object> arrayList = new ArrayList<>();
                arrayList.add(forumId);
                arrayList.add(threadNum);
                arrayList.add(startNum);
                if (forumStatus.isSupportBBCode()) arrayList.add(true);
                engine.execute("get_thread", arrayList);
            }
        }, Emitter.BackpressureMode.BUFFER)
                .flatMap(new Func1<EngineResponse, Observable<Topic>>() {
                    @Override
                    public Observable<Topic> call(EngineResponse engineResponse) {
                        return Observable.create(new TopicEmitAction(PostModerationApi.this, engineResponse), Emitter.BackpressureMode.BUFFER)
                                .subscribeOn(Schedulers.io());
                    }
                });
    }

    /**
     * Follows the same two-stage shape as the other Observable methods, but uses
     * UserResponseCallback and ReplyEmitAction with the get_thread_by_unread method.
     */
    public Observable<Topic> getThreadByUnread(final String topicId, final int loadMore) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {
            @Override
            public void call(Emitter<EngineResponse> emitter) {
                TapatalkEngine engine = new TapatalkEngine(new UserResponseCallback(PostModerationApi.this, emitter), forumStatus, context, null);
                ArrayList<Object> arrayList = new ArrayList<>();
                arrayList.add(topicId);
                arrayList.add(loadMore);
                if (forumStatus.isSupportBBCode()) arrayList.add(true);
                engine.execute("get_thread_by_unread", arrayList);
            }
        }, Emitter.BackpressureMode.BUFFER)
                .flatMap(new Func1<EngineResponse, Observable<Topic>>() {
                    @Override
                    public Observable<Topic> call(EngineResponse engineResponse) {
                        return Observable.create(new ReplyEmitAction(PostModerationApi.this, engineResponse), Emitter.BackpressureMode.BUFFER)
                                .subscribeOn(Schedulers.io());
                    }
                });
    }

    // ==================== Listener-based methods ====================

    public void getThreadWithListener(String forumId, int startNum, int threadNum, final ThreadResultListener listener) {
        // The anonymous callback tags the reply with get_thread before handing it to
        // handleThreadResponse, which uses that tag when calling the listener.
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                handleThreadResponse(engineResponse, "get_thread", listener);
            }
        }, forumStatus, context, null);
        List<Object> list = new ArrayList<>();
        list.add(forumId);
        // Here startNum is sent second and threadNum third.
        list.add(startNum);
        list.add(threadNum);
        if (forumStatus.isSupportBBCode()) list.add(true);
        engine.execute("get_thread", list);
    }

    public void getThreadByPostWithListener(String postId, int loadMore, final ThreadResultListener listener) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                handleThreadResponse(engineResponse, "get_thread_by_post", listener);
            }
        }, forumStatus, context, null);
        List<Object> list = new ArrayList<>();
        list.add(postId);
        list.add(loadMore);
        if (forumStatus.isSupportBBCode()) list.add(true);
        engine.execute("get_thread_by_post", list);
    }

    public void getThreadByUnreadWithListener(String topicId, int loadMore, final ThreadResultListener listener) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                handleThreadResponse(engineResponse, "get_thread_by_unread", listener);
            }
        }, forumStatus, context, null);
        List<Object> list = new ArrayList<>();
        list.add(topicId);
        list.add(loadMore);
        if (forumStatus.isSupportBBCode()) list.add(true);
        engine.execute("get_thread_by_unread", list);
    }

    /**
     * Unlike the other thread requests, no BBCode flag is appended, so only the forum id is sent.
     */
    public void getAnnouncementWithListener(String forumId, final ThreadResultListener listener) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                handleThreadResponse(engineResponse, "get_announcement", listener);
            }
        }, forumStatus, context, null);
        List<Object> list = new ArrayList<>();
        list.add(forumId);
        // handleThreadResponse marks the resulting Topic as an announcement because its action
        // equals get_announcement.
        engine.execute("get_announcement", list);
    }

    // ==================== Callback-based methods ====================

    public void banUser(String username, String reasonContent, int day, final AbstractEngineCallback callback) {
        // The wrapper forwards the reply only when callback is non-null; with a null callback the
        // request is still sent and the reply is dropped.
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (callback != null) callback.onResponse(engineResponse);
            }
        }, forumStatus, context, null);

        ArrayList<Object> arrayList = new ArrayList<>();
        try {
            // The username is sent as UTF-8 bytes, falling back to the platform default charset if
            // UTF-8 is reported as unsupported.
            arrayList.add(username.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            arrayList.add(username.getBytes());
        }
        arrayList.add(day);
        if (reasonContent != null && reasonContent.length() > 0) {
            try {
                arrayList.add(reasonContent.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                arrayList.add(reasonContent.getBytes());
            }
        } else {
            // A null or empty reason becomes an empty byte array, so the request always has three
            // arguments: name, day, reason.
            arrayList.add(new byte[0]);
        }
        engine.execute("m_ban_user", arrayList);
    }

    public void getQuotePost(String postId, final AbstractEngineCallback callback) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (callback != null) callback.onResponse(engineResponse);
            }
        }, forumStatus, context, null);
        ArrayList<Object> arrayList = new ArrayList<>();
        arrayList.add(postId);
        engine.execute("get_quote_post", arrayList);
    }

    public void approvePost(boolean isApprove, String postId, final AbstractEngineCallback callback) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (callback != null) callback.onResponse(engineResponse);
            }
        }, forumStatus, context, null);
        List<Object> list = new ArrayList<>();
        list.add(postId);
        // 1 approves the post and 2 unapproves it.
        list.add(isApprove ? 1 : 2);
        engine.execute("m_approve_post", list);
    }

    public void movePost(String postId, final AbstractEngineCallback callback) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (callback != null) callback.onResponse(engineResponse);
            }
        }, forumStatus, context, null);
        ArrayList<Object> arrayList = new ArrayList<>();
        arrayList.add(postId);
        engine.execute("m_move_post", arrayList);
    }

    public void undeletePost(String postId, final AbstractEngineCallback callback) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (callback != null) callback.onResponse(engineResponse);
            }
        }, forumStatus, context, null);
        List<Object> list = new ArrayList<>();
        list.add(postId);
        // An empty byte array is sent as the second argument.
        list.add("".getBytes());
        engine.execute("m_undelete_post", list);
    }

    public void reportPost(String reasonContent, String postId, final AbstractEngineCallback callback) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (callback != null) callback.onResponse(engineResponse);
            }
        }, forumStatus, context, null);
        List<Object> list = new ArrayList<>();
        list.add(postId);
        if (reasonContent != null) {
            // The reason uses the platform default charset, and a null reason is sent as a null
            // element so the list still has two positions.
            list.add(reasonContent.getBytes());
        } else {
            list.add(null);
        }
        engine.execute("report_post", list);
    }

    public void getRawPost(String postId, final AbstractEngineCallback callback) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (callback != null) callback.onResponse(engineResponse);
            }
        }, forumStatus, context, null);
        ArrayList<Object> arrayList = new ArrayList<>();
        arrayList.add(postId);
        engine.execute("get_raw_post", arrayList);
    }

    /**
     * Returns without doing anything when listener is null. Otherwise exactly one listener method
     * is called per reply: onTopicResult, or onResultError from either the failed-result branch or
     * the transport-failure branch.
     */
    private void handleThreadResponse(EngineResponse engineResponse, String action, ThreadResultListener listener) {
        if (listener == null) return;
        if (engineResponse.isSuccess() && engineResponse.getResponse() != null) {
            HashMap result = (HashMap) engineResponse.getResponse();
            MapConfigReader mapConfigReader = new MapConfigReader(result);
            // The default of true means a reply that lacks the result key is treated as success.
            boolean checkSuccess = mapConfigReader.getBoolean("result", true);
            if (checkSuccess) {
                Topic mTopic = Topic.createTopicBean(result, context, forumStatus);
                if (action.equals("get_announcement")) {
                    mTopic.setAnn(true);
                }
                listener.onTopicResult(mTopic, action);
            } else {
                // In both branches the error is reported, carrying result_text when it has text
                // and an empty string otherwise.
                if (StringUtils.hasText(mapConfigReader.getString("result_text", ""))) {
                    String error = mapConfigReader.getString("result_text", "");
                    // The noPermission flag is true only when the engine's result reason equals
                    // 4098.
                    listener.onResultError(engineResponse.getResultReason() == 4098, error, action);
                } else {
                    listener.onResultError(engineResponse.getResultReason() == 4098, "", action);
                }
            }
        } else {
            // A failed or empty engine response reports the engine's own error message instead of
            // reading the map.
            listener.onResultError(engineResponse.getResultReason() == 4098, engineResponse.getErrorMessage(), action);
        }
    }

    /**
     * Observable counterpart of handleThreadResponse: builds a Topic the same way but emits it
     * with onNext, or emits a TkRxException wrapping the response through onError.
     */
    void emitTopicResult(EngineResponse engineResponse, Emitter<Topic> emitter, boolean isAnnouncement) {
        if (engineResponse.isSuccess() && engineResponse.getResponse() != null) {
            HashMap result = (HashMap) engineResponse.getResponse();
            MapConfigReader mapConfigReader = new MapConfigReader(result);
            boolean checkSuccess = mapConfigReader.getBoolean("result", true);
            if (checkSuccess) {
                Topic mTopic = Topic.createTopicBean(result, context, forumStatus);
                if (isAnnouncement) {
                    mTopic.setAnn(true);
                }
                emitter.onNext(mTopic);
            } else {
                emitter.onError(new TkRxException(engineResponse));
            }
        } else {
            emitter.onError(new TkRxException(engineResponse));
        }
        // onCompleted is reached after both the success and the error branch.
        emitter.onCompleted();
    }
}
