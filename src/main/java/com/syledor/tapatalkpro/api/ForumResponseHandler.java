/*
 * Turns one forum engine response map into a TopicIdFetcher.TopicIdResult and pushes it through an
 * rx Emitter, followed at once by completion. The map's keys pick the kind of target: post_id
 * gives index 2 and a topic bean, topic_id gives index 1 and a topic bean, and forum_id gives
 * index 0 and a Subforum filled from the map.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;

import java.util.HashMap;

import rx.Emitter;

class ForumResponseHandler extends AbstractEngineCallback {
    final Context context;
    final Emitter emitter;

    ForumResponseHandler(Context context, Emitter emitter) {
        this.context = context;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(EngineResponse response) {
        // The response must be a HashMap; any other type fails this cast before anything is
        // emitted.
        HashMap r = (HashMap) response.getResponse();
        MapConfigReader reader = new MapConfigReader(r);

        TopicIdFetcher.TopicIdResult result = new TopicIdFetcher.TopicIdResult();

        // The checks run in this order, so a map holding both post_id and topic_id counts as a
        // post. A map with none of the three keys still emits a result with default fields.
        if(reader.hasKey("post_id")) {
            result.index = 2;
            result.topic = Topic.createTopicBean(r, context);
        }
        else if(reader.hasKey("topic_id")) {
            result.index = 1;
            result.topic = Topic.createTopicBean(r, context);
        }
        else if(reader.hasKey("forum_id")) {
            result.index = 0;
            MapConfigReader subforumReader = new MapConfigReader(r);
            Subforum subforum = new Subforum();
            subforum.setSubscribe(subforumReader.getBoolean("is_subscribed", MapConfigReader.defaultBoolean));
            subforum.setSubforumId(subforumReader.getString("forum_id", ""));
            subforum.setCanCreatePoll(subforumReader.getBoolean("can_create_poll", MapConfigReader.defaultBoolean));
            subforum.setIsSubOnly(subforumReader.getBoolean("sub_only", MapConfigReader.defaultBoolean));
            subforum.setIsProtected(subforumReader.getBoolean("is_protected",MapConfigReader.defaultBoolean));
            subforum.setParentForumId(subforumReader.getString("parent_id", ""));
            subforum.setCanSubscribe(subforumReader.getBoolean("can_subscribe", MapConfigReader.defaultBoolean));
            subforum.setName(subforumReader.getString("forum_name", ""));
            result.subforum = subforum;
        }

        emitter.onNext(result);
        emitter.onCompleted();
    }
}
