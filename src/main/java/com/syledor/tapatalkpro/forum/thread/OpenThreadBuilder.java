/*
 * Collects the settings for opening a thread: setters fill a Parcelable ThreadParams, and some
 * also put extras straight on an Intent aimed at ThreadActivity. start copies the forum's id into
 * the params when a forum was given, attaches the params under "forum_thread_params" and launches
 * the activity from the stored Activity, for a result only when a request code is set.
 * ThreadParams writes and reads its fields in one fixed order so the receiving side can rebuild
 * them from the parcel. Every setter returns the builder so calls can be chained before start or
 * open.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.PushNotification;

public class OpenThreadBuilder {
    private Intent intent;
    private Activity activity;
    /**
     * Created with the builder, so ThreadParams defaults apply to anything no setter touches.
     */
    private ThreadParams threadParams = new ThreadParams();

    /**
     * Leaves intent and activity null; the setters that put extras, and start, need the
     * three-argument constructor.
     */
    public OpenThreadBuilder() {
    }

    public OpenThreadBuilder(Activity activity, int forumId, int position) {
        this.activity = activity;
        this.intent = new Intent(activity, ThreadActivity.class);
        threadParams.forumId = forumId;
        threadParams.position = position;
        // The forum id goes both into the params and into a plain extra; start later updates only
        // the params copy.
        intent.putExtra("tapatalk_forum_id", forumId);
    }

    public OpenThreadBuilder setPageNum(int pageNum) {
        this.threadParams.pageNum = pageNum;
        return this;
    }

    public OpenThreadBuilder setForum(TapatalkForum forum) {
        this.threadParams.forum = forum;
        // The forum also goes on the intent, and start will let its id overwrite any forumId set
        // earlier.
        intent.putExtra("tapatalkforum", forum);
        return this;
    }

    public OpenThreadBuilder setTopic(Topic topic) {
        // The topic travels only inside the params, serialized with them.
        this.threadParams.topic = topic;
        return this;
    }

    public OpenThreadBuilder setPushNotification(PushNotification pushNotification) {
        this.threadParams.pushNotification = pushNotification;
        return this;
    }

    public OpenThreadBuilder setType(String type) {
        this.threadParams.type = type;
        return this;
    }

    public OpenThreadBuilder setScrollToBottom(boolean scrollToBottom) {
        this.threadParams.scrollToBottom = scrollToBottom;
        return this;
    }

    public OpenThreadBuilder setTitle(String title) {
        this.threadParams.title = title;
        return this;
    }

    /**
     * The title as shown (with its prefix); kept apart from the plain title.
     */
    public OpenThreadBuilder setDisplayTitle(String displayTitle) {
        // ThreadParams has no display-title field, so the shown title is carried in subtitle.
        this.threadParams.subtitle = displayTitle;
        return this;
    }

    /**
     * Same as setDisplayTitle.
     */
    public OpenThreadBuilder setFormattedTitle(String formattedTitle) {
        return setDisplayTitle(formattedTitle);
    }

    /**
     * Same as setForum.
     */
    public OpenThreadBuilder setTapatalkForum(TapatalkForum forum) {
        return setForum(forum);
    }

    /**
     * The action that opens the thread, kept in the params' tag.
     */
    public OpenThreadBuilder setAction(String action) {
        this.threadParams.tag = action;
        return this;
    }

    /**
     * Where the thread is opened from, as the "intent_from" code the other openers send.
     */
    public OpenThreadBuilder setSourceType(int sourceType) {
        intent.putExtra("intent_from", sourceType);
        return this;
    }

    /**
     * The origin told to tracking, as the "origin" extra the other openers send.
     */
    public OpenThreadBuilder setSource(String source) {
        intent.putExtra("origin", source);
        return this;
    }

    /**
     * The screen the thread is opened from, for tracking.
     */
    public OpenThreadBuilder setOpenFrom(String openFrom) {
        intent.putExtra("open_from", openFrom);
        return this;
    }

    /**
     * The name tracking records the opening under.
     */
    public OpenThreadBuilder setTrackName(String trackName) {
        intent.putExtra("track_name", trackName);
        return this;
    }

    /**
     * Opens the thread at once, without first showing the topic's forum.
     */
    public OpenThreadBuilder setOpenDirectly(boolean openDirectly) {
        // Writes the same jumpToPost flag as setJumpToPost, so whichever is called last wins.
        this.threadParams.jumpToPost = openDirectly;
        return this;
    }

    /**
     * Same as start.
     */
    public void open() {
        start();
    }

    public void start() {
        // A set forum overrides setForumId and the constructor's id, e.g. a forum with id 7 after
        // setForumId(3) leaves forumId at 7.
        if (threadParams.forum != null) {
            threadParams.forumId = threadParams.forum.getId();
        }
        // The params are attached only here, so setters that touch just threadParams reach
        // ThreadActivity through this extra.
        intent.putExtra("forum_thread_params", threadParams);
        // A requestCode of 0, the default, launches without expecting a result; any other value
        // uses startActivityForResult so the caller's onActivityResult receives it.
        if (threadParams.requestCode != 0) {
            activity.startActivityForResult(intent, threadParams.requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Returns the live params, so changes made through it before start are sent too.
     */
    public ThreadParams getParams() {
        return this.threadParams;
    }

    /**
     * Plain field holder passed in the intent; an unset String stays null and an unset number 0,
     * with requestCode 0 and type "forum" as the given defaults.
     */
    public static class ThreadParams implements android.os.Parcelable {
        public int forumId;
        public String url;
        public String title;
        public String subtitle;
        public boolean isFromSearch;
        public int offset;
        public int pageNum;
        public int position;
        public int targetIndex;
        public int postTargetId;
        public String query;
        public TapatalkForum forum;
        public Topic topic;
        public PushNotification pushNotification;
        public String postId;
        public int page;
        public boolean autoScroll;
        public boolean gotoLast;
        public boolean highlight;
        public boolean authorOnly;
        public boolean jumpToPost;
        public boolean showProgress;
        public boolean scrollToBottom;
        public String tag;
        public String keyword;
        public boolean markRead;
        public int requestCode = 0;
        public String type = "forum";

        /**
         * Creator Android uses to rebuild ThreadParams from the intent's parcel.
         */
        public static final Parcelable.Creator<ThreadParams> CREATOR
                = new Parcelable.Creator<ThreadParams>() {
            public ThreadParams createFromParcel(Parcel in) {
                return new ThreadParams(in);
            }

            public ThreadParams[] newArray(int size) {
                return new ThreadParams[size];
            }
        };

        /**
         * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field
         * on one side without the other shifts every later value. forum, topic and
         * pushNotification come back through Java serialization.
         */
        protected ThreadParams(Parcel in) {
            forumId = in.readInt();
            forum = (TapatalkForum) in.readSerializable();
            topic = (Topic) in.readSerializable();
            title = in.readString();
            subtitle = in.readString();
            // Booleans travel as one byte each, any non-zero byte reading as true.
            isFromSearch = in.readByte() != 0x00;
            autoScroll = in.readByte() != 0x00;
            page = in.readInt();
            gotoLast = in.readByte() != 0x00;
            postId = in.readString();
            url = in.readString();
            position = in.readInt();
            requestCode = in.readInt();
            type = in.readString();
            query = in.readString();
            showProgress = in.readByte() != 0x00;
            scrollToBottom = in.readByte() != 0x00;
            tag = in.readString();
            keyword = in.readString();
            highlight = in.readByte() != 0x00;
            authorOnly = in.readByte() != 0x00;
            offset = in.readInt();
            pageNum = in.readInt();
            pushNotification = (PushNotification) in.readSerializable();
            markRead = in.readByte() != 0x00;
            jumpToPost = in.readByte() != 0x00;
            postTargetId = in.readInt();
            targetIndex = in.readInt();
        }

        /**
         * Private, so fresh params come only from the builder's field or from a parcel.
         */
        private ThreadParams() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // All 28 fields are written, in the order the parcel constructor reads them.
            dest.writeInt(forumId);
            dest.writeSerializable(forum);
            dest.writeSerializable(topic);
            dest.writeString(title);
            dest.writeString(subtitle);
            dest.writeByte((byte) (isFromSearch ? 0x01 : 0x00));
            dest.writeByte((byte) (autoScroll ? 0x01 : 0x00));
            dest.writeInt(page);
            dest.writeByte((byte) (gotoLast ? 0x01 : 0x00));
            dest.writeString(postId);
            dest.writeString(url);
            dest.writeInt(position);
            dest.writeInt(requestCode);
            dest.writeString(type);
            dest.writeString(query);
            dest.writeByte((byte) (showProgress ? 0x01 : 0x00));
            dest.writeByte((byte) (scrollToBottom ? 0x01 : 0x00));
            dest.writeString(tag);
            dest.writeString(keyword);
            dest.writeByte((byte) (highlight ? 0x01 : 0x00));
            dest.writeByte((byte) (authorOnly ? 0x01 : 0x00));
            dest.writeInt(offset);
            dest.writeInt(pageNum);
            dest.writeSerializable(pushNotification);
            dest.writeByte((byte) (markRead ? 0x01 : 0x00));
            dest.writeByte((byte) (jumpToPost ? 0x01 : 0x00));
            dest.writeInt(postTargetId);
            dest.writeInt(targetIndex);
        }
    }

    public OpenThreadBuilder setTargetIndex(int targetIndex) {
        threadParams.targetIndex = targetIndex;
        return this;
    }

    public OpenThreadBuilder setPostId(String postId) {
        threadParams.postId = postId;
        return this;
    }

    public OpenThreadBuilder setAuthorOnly(boolean authorOnly) {
        threadParams.authorOnly = authorOnly;
        return this;
    }

    public OpenThreadBuilder setPostTargetId(int postTargetId) {
        threadParams.postTargetId = postTargetId;
        return this;
    }

    public OpenThreadBuilder setQuery(String query) {
        threadParams.query = query;
        return this;
    }

    public OpenThreadBuilder setShowProgress(boolean showProgress) {
        threadParams.showProgress = showProgress;
        return this;
    }

    public OpenThreadBuilder setPosition(int position) {
        threadParams.position = position;
        return this;
    }

    public OpenThreadBuilder setHighlight(boolean highlight) {
        threadParams.highlight = highlight;
        return this;
    }

    public OpenThreadBuilder setMarkRead(boolean markRead) {
        threadParams.markRead = markRead;
        return this;
    }

    public OpenThreadBuilder setOffset(int offset) {
        threadParams.offset = offset;
        return this;
    }

    public OpenThreadBuilder setJumpToPost(boolean jumpToPost) {
        threadParams.jumpToPost = jumpToPost;
        return this;
    }

    public OpenThreadBuilder setRequestCode(int requestCode) {
        threadParams.requestCode = requestCode;
        return this;
    }

    public OpenThreadBuilder setGotoLast(boolean gotoLast) {
        threadParams.gotoLast = gotoLast;
        return this;
    }

    /**
     * Overridden at start by the forum's id when setForum was used, and unlike the constructor it
     * does not touch the tapatalk_forum_id extra.
     */
    public OpenThreadBuilder setForumId(int forumId) {
        threadParams.forumId = forumId;
        return this;
    }
}
