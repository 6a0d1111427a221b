/*
 * Requests preview data for a forum's topics from a topic-info URL built from the forum id and the
 * joined topic ids, and copies image previews onto Topic objects. requestPreview hands the raw
 * JSON to an optional ResultCallback. fetchTopicsWithPreview wraps the request in an Observable
 * whose EmitterCallback runs applyTopicPreview on each topic before emitting the list. Only the
 * application context is kept.
 */
package com.syledor.tapatalkpro.feedlist;

import android.content.Context;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicPreviewInfoBean;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class TopicPreviewLoader {

    private Context appContext;
    private ResultCallback callback;

    /**
     * Reads the "image" object from the response and parses the entry keyed by this topic's id, if
     * there is one. The topic gets the preview, its image URL and card type 106 only when the
     * parsed origin URL is non-empty. Null inputs or any parse failure leave the topic unchanged.
     */
    public static void applyTopicPreview(JSONObject jsonObject, Topic topic) {
        if (topic == null || jsonObject == null) {
            return;
        }

        JSONObject image = null;
        try {
            if (jsonObject.has("image")) {
                image = jsonObject.getJSONObject("image");
            }

        } catch (Exception ignored) {
        }

        if (image != null && image.has(topic.getId())) {
            try {
                JsonConfigReader reader = new JsonConfigReader(image);
                String topicId = topic.getId();
                TopicPreviewInfoBean bean = TopicPreviewInfoBean.parse(reader.getJSONObject(topicId), topicId);
                if (bean != null && !StringUtils.isEmpty(bean.getOriginUrl())) {
                    topic.setPreview(bean);
                    topic.setTopicImgUrl(bean.getOriginUrl());
                    topic.setCardType(106);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TopicPreviewLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public TopicPreviewLoader(Context context, ResultCallback callback) {
        this.appContext = context.getApplicationContext();
        this.callback = callback;
    }

    public void requestPreview(String forumId, ArrayList<String> topicIds) {
        // Integer.valueOf throws NumberFormatException when forumId is not a decimal integer,
        // before any request is sent.
        String url = ServiceUrls.topicInfoUrl(appContext, Integer.valueOf(forumId), StringUtils.join(topicIds));
        new NetworkClient(appContext).get(url, new NetworkClient.ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                // Without a callback the response is discarded.
                if (callback == null) return;
                callback.onResult(((JSONObject) result));
            }
        });
    }

    public interface ResultCallback {
        void onResult(JSONObject jsonObject);
    }

    public Observable<ArrayList<Topic>> fetchTopicsWithPreview(String forumId, ArrayList<Topic> topics) {
        // The request runs again on each subscription, and BUFFER mode holds emitted values until
        // the subscriber asks for them.
        return Observable.create(new Action1<Emitter<ArrayList<Topic>>>() {
            @Override
            public void call(Emitter<ArrayList<Topic>> emitter) {
                // An empty topic list completes at once with that same list and sends no request.
                if (StringUtils.isEmpty(topics)) {
                    emitter.onNext(topics);
                    emitter.onCompleted();
                    return;
                }
                ArrayList<String> topicIds = new ArrayList<>();
                for(Topic t: topics) {
                    topicIds.add(t.getId());
                }
                new NetworkClient(appContext).fetch(
                        ServiceUrls.topicInfoUrl(
                                appContext,
                                Integer.valueOf(forumId),
                                StringUtils.join(topicIds)
                        ),
                        new EmitterCallback(
                                topics,
                                emitter
                        )
                );
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
