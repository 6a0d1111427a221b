/*
 * Builds the argument list for a new-topic request and sends it through TapatalkEngine, with a
 * parser that keeps only map responses. postNewTopic picks the layout from the forum's API level.
 * Level 3 and above sends forum id, subject, content, extra, and attachment ids with group, then
 * optional custom data and guest name. Lower levels send forum id, subject, an empty byte array,
 * content, then an optional type or poll placeholder with extra. postGuestTopic sends a fixed
 * four-argument "guest_new_topic" call, and every call reports back through the EngineCallback
 * given to the constructor.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.BbcodeSmileyConverter;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

public class NewTopicPoster {
    private com.syledor.tools.net.net.forum.EngineCallback engine;
    private ForumStatus forumStatus;
    private Context context;

    public NewTopicPoster(Context context, ForumStatus forumStatus, com.syledor.tools.net.net.forum.EngineCallback engine) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.engine = engine;
    }

    public void postNewTopic(String forumId, String subject, String content, String extra, ArrayList<String> attachId, String group, String type,
                             ArrayList<HashMap<String, Object>> pollList, HashMap customExtra, String guestName) {
        // Emoji replacement runs before the text is encoded to bytes, so both API paths send the
        // converted text.
        if (forumStatus.isSupportEmoji()) {
            subject = BbcodeSmileyConverter.replaceEmojiCharacters(forumStatus, subject);
            content = BbcodeSmileyConverter.replaceEmojiCharacters(forumStatus, content);
        }
        // Arguments are added by position, so the order of the add calls is the order of the
        // request's arguments.
        if (forumStatus.getApiLevel() >= 3) {
            byte[] subjectBytes = StringUtils.toBytes(subject);
            byte[] contentBytes = StringUtils.toBytes(content);
            ArrayList<Object> params = new ArrayList<>();
            params.add(forumId);
            params.add(subjectBytes);
            params.add(contentBytes);
            if (extra != null) {
                params.add(extra);
            } else {
                String empty = "";
                params.add(empty);
            }
            // attachId must be non-null. Without attachments an empty string array and an empty
            // group are still sent, which keeps the later arguments in their slots.
            if (attachId.size() != 0) {
                params.add(attachId.toArray(new String[attachId.size()]));
                params.add(group);
            } else {
                params.add(new String[0]);
                String empty = "";
                params.add(empty);
            }
            // customExtra must be non-null, and it is sent only when it has entries.
            if (!customExtra.isEmpty()) {
                params.add(customExtra);
            }
            // The guest name is sent only when it is not empty and the user is not logged in.
            if (StringUtils.isNotEmpty(guestName) && !forumStatus.isLogin()) {
                params.add(guestName);
            }
            TapatalkEngine engine = new TapatalkEngine(this.engine, forumStatus, context,
                    new MapResponseParser());
            engine.call(forumStatus.getNewTopicFunction(), params);
        } else {
            byte[] subjectBytes = StringUtils.toBytes(subject);
            byte[] contentBytes = StringUtils.toBytes(content);
            ArrayList<Object> params = new ArrayList<>();
            params.add(forumId);
            params.add(subjectBytes);
            params.add(new byte[0]);
            params.add(contentBytes);
            // A type takes precedence over a poll. With polls but no type, an empty string fills
            // the type slot so extra still follows it. With neither, extra is not sent.
            if (type != null) {
                params.add(type);
                if (extra != null) {
                    params.add(extra);
                }
            } else if (pollList != null && pollList.size() > 0) {
                String empty = "";
                params.add(empty);
                if (extra != null) {
                    params.add(extra);
                }
            }
            TapatalkEngine engine = new TapatalkEngine(this.engine, forumStatus, context,
                    new MapResponseParser());
            engine.call(forumStatus.getNewTopicFunction(), params);
        }
    }

    public void postGuestTopic(String forumId, String subject, String content, String guestName) {
        byte[] subjectBytes = StringUtils.toBytes(subject);
        byte[] contentBytes = StringUtils.toBytes(content);
        byte[] guestNameBytes = StringUtils.toBytes(guestName);
        ArrayList<Object> params = new ArrayList<>();
        params.add(forumId);
        params.add(subjectBytes);
        params.add(contentBytes);
        params.add(guestNameBytes);
        TapatalkEngine engine = new TapatalkEngine(this.engine, forumStatus, context,
                new MapResponseParser());
        engine.call("guest_new_topic", params);
    }

    private static class MapResponseParser implements com.syledor.tools.net.net.okhttp.OkHttpConfig {
        MapResponseParser() {
        }

        @Override
        public Object parse(Object object) {
            // Any result that is not a HashMap is passed on as null.
            if (!(object instanceof HashMap)) {
                return null;
            }
            return (HashMap) object;
        }
    }
}
