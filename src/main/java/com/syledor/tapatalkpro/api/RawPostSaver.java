/*
 * Sends a save_raw_post call through a TapatalkEngine built once in the constructor, and the
 * caller's callback gets the result. When the forum supports emoji, the text arguments first go
 * through the emoji converter. They are then turned into bytes, while fid is passed as a string.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.BbcodeSmileyConverter;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

public class RawPostSaver {

    private TapatalkEngine engine;
    private ForumStatus forumStatus;

    public RawPostSaver(Context context, ForumStatus forumStatus, EngineCallback callback) {
        this.forumStatus = forumStatus;
        this.engine = new TapatalkEngine(callback, this.forumStatus, context, null);
    }

    public void saveRawPost(String fid, String tid, String content, String forumId) {
        String forumIdStr = forumId;
        if (forumStatus.isSupportEmoji()) {
            tid = BbcodeSmileyConverter.replaceEmojiCharacters(forumStatus, tid);
            content = BbcodeSmileyConverter.replaceEmojiCharacters(forumStatus, content);
            forumIdStr = BbcodeSmileyConverter.replaceEmojiCharacters(forumStatus, forumId);
        }

        byte[] tidByte = StringUtils.toBytes(tid);
        byte[] contentByte = StringUtils.toBytes(content);
        byte[] forumByte = StringUtils.toBytes(forumIdStr);

        ArrayList<Object> args = new ArrayList<Object>();
        args.add(fid);
        args.add(tidByte);
        args.add(contentByte);
        // The four trailing arguments are sent only when forumId gives a non-null, non-empty byte
        // array. The call then has seven arguments, with true, an empty list and an empty string
        // before the forum bytes; otherwise it has three.
        boolean needFid = (forumByte != null && forumByte.length > 0);
        if (needFid) {
            args.add(Boolean.TRUE);
            args.add(new ArrayList<Object>());
            args.add("");
            args.add(forumByte);
        }
        engine.call("save_raw_post", args);
    }
}
