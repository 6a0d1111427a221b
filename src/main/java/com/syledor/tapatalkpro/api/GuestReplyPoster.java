/*
 * Builds positional parameter lists for reply calls and sends them through a TapatalkEngine, whose
 * results go to the caller's EngineCallback. postAsGuest always calls "guest_reply_post".
 * replyToPost picks one of two parameter layouts by API level and calls the forum's own reply
 * function name. On both paths, emoji in the post are converted first when the forum supports
 * them, and the text is then sent as bytes.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.BbcodeSmileyConverter;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.net.net.okhttp.OkHttpConfig;

import java.util.ArrayList;
import java.util.HashMap;

import outline.support.StringHelper;

/**
 * Posts replies to a topic, as a signed-in user or as a guest.
 */
public class GuestReplyPoster {

    private ForumStatus forumStatus;
    private TapatalkEngine engine;

    private static class ResponseMapConverter implements OkHttpConfig {
        @Override
        public Object parse(Object object) {
            // Passes a response on only when it is a HashMap; any other type reaches the callback
            // as null.
            return object instanceof HashMap ? (HashMap) object : null;
        }
    }

    public GuestReplyPoster(Context context, ForumStatus forumStatus, EngineCallback callback) {
        this.forumStatus = forumStatus;
        this.engine = new TapatalkEngine(callback, forumStatus, context, new ResponseMapConverter());
    }

    public void postAsGuest(String forumId, String topicId, String postText, String guestName) {
        if (forumStatus.isSupportEmoji()) {
            postText = BbcodeSmileyConverter.replaceEmojiCharacters(forumStatus, postText);
        }
        byte[] postByte = StringUtils.toBytes(postText);
        byte[] nameByte = StringUtils.toBytes(guestName);
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(forumId);
        params.add(topicId);
        params.add(postByte);
        params.add(nameByte);
        // The BBCode flag is appended only for forums marked no-refresh, and then as the fifth
        // parameter.
        if (forumStatus.isNoRefreshPost()) {
            params.add(forumStatus.isSupportBBCode());
        }
        engine.call("guest_reply_post", params);
    }

    public void replyToPost(String forumId, String subject, String postText,
                            String topicId, ArrayList<String> imageList,
                            String searchId, String subscribed) {
        if (forumStatus.isSupportEmoji()) {
            postText = BbcodeSmileyConverter.replaceEmojiCharacters(forumStatus, postText);
        }
        // API level 3 and above: forumId, topicId, subject and post, then optional image ids with
        // searchId, then the optional BBCode flag.
        if (forumStatus.getApiLevel() >= 3) {
            byte[] subjectByte = StringUtils.toBytes(subject);
            byte[] postByte = StringUtils.toBytes(postText);
            ArrayList<Object> params = new ArrayList<Object>();
            params.add(forumId);
            params.add(topicId);
            params.add(subjectByte);
            params.add(postByte);
            // imageList must not be null, since its size is read before anything else.
            if (imageList.size() != 0) {
                params.add(imageList.toArray(new String[imageList.size()]));
                if (searchId != null) {
                    params.add(searchId);
                } else {
                    params.add("");
                }
            } else if (forumStatus.isNoRefreshPost()) {
                params.add(new String[]{});
                params.add("");
            }
            if (forumStatus.isNoRefreshPost()) {
                params.add(forumStatus.isSupportBBCode() ? true : false);
            }
            engine.call(forumStatus.getReplyPostFunction(), params);
        } else {
            // The older layout is topicId, an empty byte array, post, subject and an optional
            // subscribed value; forumId, imageList and searchId are not sent.
            byte[] subjectByte = StringUtils.toBytes(subject);
            byte[] postByte = StringUtils.toBytes(postText);
            ArrayList<Object> params = StringHelper.listOf(topicId);
            params.add(new byte[]{});
            params.add(postByte);
            params.add(subjectByte);
            if (subscribed != null)
                params.add(subscribed);
            engine.call(forumStatus.getReplyPostFunction(), params);
        }
    }

}
