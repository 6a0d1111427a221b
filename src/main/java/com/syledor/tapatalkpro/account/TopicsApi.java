/*
 * Loads topic lists from the forum engine as cold Rx observables and enriches them with preview
 * images. requestTopics serves the latest, unread and participated feeds, and requestTopicList
 * serves one forum's topics, announcements and top topics through get_topic. Both parse the reply
 * with ForumStatusParser into a SubscribedTopicsResult and flatMap it into attachImagesToTopics,
 * which may make a second web request for image info. The pageSize field is shared by all of them
 * and is read only when a stream is subscribed. Failures travel as results with success false, not
 * through onError.
 */
package com.syledor.tapatalkpro.account;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicPreviewInfoBean;
import com.syledor.tapatalkpro.bean.parser.ForumStatusParser;
import com.syledor.tapatalkpro.account.SubscribedTopicsApi.SubscribedTopicsResult;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.xml.TopicFeedState;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.tracking.AnalyticsLogger;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TopicsApi {

    ForumStatus forumStatus;
    private Context context;
    /**
     * Page length used to compute the inclusive end index. The page methods and
     * getParticipatedTopics overwrite it, so later calls on the same instance use that size too:
     * getLatestTopicsPage(0, 10, "") followed by getUnreadTopics requests indices 0 to 9.
     */
    private int pageSize = 20;

    public TopicsApi(Context context, ForumStatus forumStatus) {
        this.context = context.getApplicationContext();
        this.forumStatus = forumStatus;
    }

    public Observable<SubscribedTopicsResult> getLatestTopics() {
        // Always starts at index 0 with no cursor.
        return requestTopics("get_latest_topic", 0, "");
    }

    public Observable<SubscribedTopicsResult> getLatestTopicsPage(int start, int pageSize, String cursor) {
        // The assignment happens when the observable is built, but pageSize is read at
        // subscription. Building another page request before subscribing this one therefore
        // changes this one's range as well.
        this.pageSize = pageSize;
        return requestTopics("get_latest_topic", start, cursor);
    }

    public Observable<SubscribedTopicsResult> getAnnouncementTopics(String forumID) {
        // "ANN" is sent as the filter, and every parsed topic is flagged as an announcement.
        return requestTopicList(forumID, "ANN", 0);
    }

    public Observable<SubscribedTopicsResult> getTopicsForForum(String forumID, int start) {
        // A null filter sends no filter argument.
        return requestTopicList(forumID, null, start);
    }

    public Observable<SubscribedTopicsResult> getUnreadTopics() {
        return requestTopics("get_unread_topic", 0, "");
    }

    public Observable<SubscribedTopicsResult> getTopTopics(String forumID) {
        // "TOP" is sent as the filter; unlike "ANN", the topics are not flagged.
        return requestTopicList(forumID, "TOP", 0);
    }

    public Observable<SubscribedTopicsResult> getParticipatedTopics(int start, int pageSize, String cursor) {
        this.pageSize = pageSize;
        return requestTopics("get_participated_topic", start, cursor);
    }

    public Observable<SubscribedTopicsResult> getUnreadTopicsPage(int start, int pageSize, String cursor) {
        this.pageSize = pageSize;
        return requestTopics("get_unread_topic", start, cursor);
    }

    /**
     * Sends the topic id with 0 as both start and end index and emits the raw EngineResponse
     * unparsed, unlike the list methods. The engine here is given a ForumStatusParser, while the
     * list methods pass null.
     */
    public Observable<EngineResponse> getTopic(final String topicId) {
        return Observable.create(new Action1<Emitter<EngineResponse>>() {
            @Override
            public void call(final Emitter<EngineResponse> emitter) {
                TapatalkEngine tapatalkEngine = new TapatalkEngine(new AbstractEngineCallback() {
                    @Override
                    public void onResponse(EngineResponse engineResponse) {
                        emitter.onNext(engineResponse);
                        emitter.onCompleted();
                    }
                }, forumStatus, context, new ForumStatusParser(forumStatus));
                ArrayList<Object> args = new ArrayList<>();
                args.add(topicId);
                args.add(0);
                args.add(0);
                tapatalkEngine.call("get_topic", args);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private Observable<SubscribedTopicsResult> requestTopics(final String method, final int start, final String cursor) {
        return Observable.create(new Action1<Emitter<SubscribedTopicsResult>>() {
            @Override
            public void call(Emitter<SubscribedTopicsResult> emitter) {
                TapatalkEngine tapatalkEngine = new TapatalkEngine(new AbstractEngineCallback<Object>() {
                    @Override
                    public void onResponse(EngineResponse<Object> engineResponse) {
                        SubscribedTopicsResult result = new SubscribedTopicsResult();
                        if (engineResponse.isSuccess()) {
                            result.success = true;
                            ForumStatusParser forumStatusParser = new ForumStatusParser(forumStatus);
                            TopicFeedState feedState = forumStatusParser.parse(engineResponse.getResponse(true));
                            result.topics = feedState.getTopics();
                            result.count = feedState.getPosition();
                            result.cursor = feedState.getPageToken();
                        } else {
                            result.success = false;
                            result.code = engineResponse.getResultReason();
                            result.errorMessage = engineResponse.getErrorMessage();
                            // Only this path also copies the result URL of a failure.
                            result.resultUrl = engineResponse.getResultUrl();
                        }
                        emitter.onNext(result);
                        emitter.onCompleted();
                    }
                }, forumStatus, context, null);

                ArrayList<Object> args = new ArrayList<>();

                // Participated topics need the current user name, as bytes, before the range.
                if ("get_participated_topic".equals(method)) {
                    args.add(forumStatus.getCurrentUserName().getBytes());
                }
                args.add(start);
                // The end index is inclusive: start 20 with pageSize 20 sends 20 and 39.
                args.add(start + pageSize - 1);
                if (!StringUtils.isEmpty(cursor)) {
                    args.add(cursor);
                } else if ("get_participated_topic".equals(method)) {
                    // For participated topics an empty string fills the cursor slot, so the
                    // optional user id lands in the position after it.
                    args.add("");
                }

                // The user id is appended only when the forum supports it and it is non-null and
                // non-empty. A participated request with no cursor and the default size then sends
                // name bytes, 0, 19, "", userId.
                if ("get_participated_topic".equals(method) && forumStatus.isSupportUserId()
                        && forumStatus.getUserId() != null && !forumStatus.getUserId().equals("")) {
                    args.add(forumStatus.getUserId());
                }

                // Only these three method names send a request; for any other name the emitter
                // never emits.
                if ("get_unread_topic".equals(method)) {
                    tapatalkEngine.call("get_unread_topic", args);
                }

                if ("get_latest_topic".equals(method)) {
                    tapatalkEngine.call("get_latest_topic", args);
                }

                if ("get_participated_topic".equals(method)) {
                    tapatalkEngine.call("get_participated_topic", args);
                }
            }
        }, Emitter.BackpressureMode.BUFFER).flatMap(new Func1<SubscribedTopicsResult, Observable<SubscribedTopicsResult>>() {
            @Override
            public Observable<SubscribedTopicsResult> call(SubscribedTopicsResult subscribedTopicsResult) {
                // Every parsed result, success or failure, goes through attachImagesToTopics,
                // which returns failures unchanged.
                return attachImagesToTopics(subscribedTopicsResult);
            }
        });
    }

    private Observable<SubscribedTopicsResult> requestTopicList(String forumID, String filter, int start) {
        return Observable.create(new Action1<Emitter<SubscribedTopicsResult>>() {
            @Override
            public void call(final Emitter<SubscribedTopicsResult> emitter) {
                TapatalkEngine tapatalkEngine = new TapatalkEngine(new AbstractEngineCallback<Object>() {
                    @Override
                    public void onResponse(EngineResponse<Object> engineResponse) {
                        SubscribedTopicsResult result = new SubscribedTopicsResult();
                        if (engineResponse.isSuccess()) {
                            result.success = true;
                            ForumStatusParser forumStatusParser = new ForumStatusParser(forumStatus);
                            TopicFeedState feedState = forumStatusParser.parse(engineResponse.getResponse(true));

                            // Announcements are copied into a new list with each topic flagged, so
                            // a missing or empty topic list becomes an empty list rather than
                            // null.
                            if (filter != null && filter.equals("ANN")) {
                                List<Topic> p = new ArrayList<>();
                                if (StringUtils.isNotEmpty(feedState.getTopics())) {
                                    for (Topic topic : feedState.getTopics()) {
                                        topic.setAnn(true);
                                        p.add(topic);
                                    }
                                }
                                result.topics = p;
                            } else {
                                result.topics = feedState.getTopics();
                            }
                            result.count = feedState.getPosition();
                            result.cursor = feedState.getPageToken();
                        } else {
                            result.success = false;
                            result.code = engineResponse.getResultReason();
                            result.errorMessage = engineResponse.getErrorMessage();
                        }
                        emitter.onNext(result);
                        emitter.onCompleted();
                    }
                }, forumStatus, context, null);
                ArrayList<Object> args = new ArrayList<>();

                args.add(forumID);
                args.add(start);
                args.add(start + pageSize - 1);
                if (!StringUtils.isEmpty(filter)) {
                    args.add(filter);
                }
                // Forum analytics are logged right after the request is issued, once per
                // subscription, whatever the outcome.
                tapatalkEngine.call("get_topic", args);
                forumStatus.tapatalkForum.getGa();
                StringUtils.prepare();
                AnalyticsLogger.logForumAnalytics(forumStatus.tapatalkForum, "topics");
            }
        }, Emitter.BackpressureMode.BUFFER).flatMap(new Func1<SubscribedTopicsResult, Observable<SubscribedTopicsResult>>() {
            @Override
            public Observable<SubscribedTopicsResult> call(SubscribedTopicsResult subscribedTopicsResult) {
                return attachImagesToTopics(subscribedTopicsResult);
            }
        });
    }


    /**
     * Failures, empty topic lists, a null forumStatus and a disabled preview setting all return
     * the same result unchanged. Only a non-empty successful list triggers the image lookup.
     */
    private Observable<SubscribedTopicsResult> attachImagesToTopics(final SubscribedTopicsResult result) {
        if (!result.success) {
            return Observable.just(result);
        }
        final List<Topic> topics = result.topics;
        if (!StringUtils.isEmpty(topics) && forumStatus != null) {
            // preview images are only fetched when the setting allows it
            if (!ThemeSettings.shouldLoadPreviewImages(context)) {
                return Observable.just(result);
            }
            // One id per topic, joined into a single URL, so all previews come from one request.
            final ArrayList<CharSequence> topicIds = new ArrayList<>();
            for (final Topic topic : topics) {
                topicIds.add(topic.getId());
            }
            return Observable.create(new Action1<Emitter<SubscribedTopicsResult>>() {
                @Override
                public void call(final Emitter<SubscribedTopicsResult> emitter) {
                    NetworkClient networkClient = new NetworkClient(context);
                    // Integer.valueOf requires a numeric forum id; otherwise a
                    // NumberFormatException is thrown inside the subscription.
                    String topicInfoUrl = ServiceUrls.topicInfoUrl(context, Integer.valueOf(forumStatus.getForumId()), StringUtils.join(topicIds));
                    networkClient.getJson(topicInfoUrl, new NetworkClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            if (response instanceof JSONObject) {
                                // Topics are annotated in place, so the list held by the original
                                // result sees the same changes.
                                for (Topic topic : topics) {
                                    attachTopicPreview((JSONObject) response, topic);
                                }
                            }
                            // The new result copies success, count, cursor and a fresh list of the
                            // same Topic objects. A response that is not a JSONObject still emits
                            // the topics, without previews.
                            SubscribedTopicsResult r = new SubscribedTopicsResult();
                            r.success = result.success;
                            r.count = result.count;
                            r.cursor = result.cursor;
                            r.topics = new ArrayList<Topic>(topics);
                            emitter.onNext(r);
                            emitter.onCompleted();
                        }
                    });
                }
            }, Emitter.BackpressureMode.BUFFER);
        }
        return Observable.just(result);
    }

    private void attachTopicPreview(JSONObject result, Topic topic) {
        if (topic == null || result == null) {
            return;
        }
        // Image info is an "image" object keyed by topic id; topics absent from it are left
        // unchanged.
        JSONObject imageInfo = result.optJSONObject("image");
        if (imageInfo != null && imageInfo.has(topic.getId())) {
            try {
                JsonConfigReader reader = new JsonConfigReader(imageInfo);
                String topicId = topic.getId();
                TopicPreviewInfoBean previewInfoBean = TopicPreviewInfoBean.parse(reader.getJSONObject(topicId), topicId);
                // A preview is applied only when it parses and has a non-empty origin URL, which
                // also becomes the topic image URL.
                if (previewInfoBean != null && !StringUtils.isEmpty(previewInfoBean.getOriginUrl())) {
                    topic.setPreview(previewInfoBean);
                    topic.setTopicImgUrl(previewInfoBean.getOriginUrl());
                    // card type of a topic shown with a preview image
                    topic.setCardType(106);
                }
            } catch (Exception e) {
                // Parse errors are printed and swallowed, so one bad entry does not stop the
                // remaining topics from being annotated.
                e.printStackTrace();
            }
        }
    }
}
