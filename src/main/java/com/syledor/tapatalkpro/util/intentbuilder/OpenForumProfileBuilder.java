/*
 * Builds and launches the Intent that opens ProfilesActivity for one forum user. Values travel two
 * ways: some setters store fields in a ProfileParams object, and others put extras straight into
 * the Intent; the forum id and the forum do both. Nothing from params reaches ProfilesActivity
 * until launch, which adds the whole ProfileParams as the "forum_profile" extra and starts the
 * activity, for a result when a request code is set. Each setter returns the builder so calls
 * chain, and launch must come last.
 */
package com.syledor.tapatalkpro.util.intentbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;

public class OpenForumProfileBuilder {

    /**
     * Holds the collected values that launch parcels into the intent. Changes made after launch
     * don't reach the activity that was already started.
     */
    private ProfileParams params;

    private Activity activity;
    private Context context;
    private Intent intent;

    public OpenForumProfileBuilder(Activity activity, int forumId) {
        params = new ProfileParams();
        this.activity = activity;
        this.context = activity;
        // The same activity serves as both the context and the source of any result.
        intent = new Intent(activity, ProfilesActivity.class);
        params.forumId = forumId;
        // setFid can later overwrite both this extra and params.forumId.
        intent.putExtra("tapatalk_forum_id", forumId);
    }

    public OpenForumProfileBuilder setPage(int page) {
        params.page = page;
        return this;
    }

    public OpenForumProfileBuilder setUserId(int user_id) {
        // An int id is kept as text, so 42 becomes "42" and both setters fill the same String
        // field.
        params.userId = String.valueOf(user_id);
        return this;
    }

    public OpenForumProfileBuilder setUserId(String userId) {
        params.userId = userId;
        return this;
    }
    public OpenForumProfileBuilder setForum(TapatalkForum forum) {
        params.forum = forum;
        // The forum goes both into params and into its own "tapatalkforum" extra.
        intent.putExtra("tapatalkforum", forum);
        return this;
    }

    public OpenForumProfileBuilder setTabId(int tabId) {
        params.tabId = tabId;
        return this;
    }

    public OpenForumProfileBuilder setUserName(String userName) {
        params.userName = userName;
        return this;
    }
    
    public OpenForumProfileBuilder setProfileUrl(String url) {
        params.profileUrl = url;
        return this;
    }

    public OpenForumProfileBuilder setRequestCode(int requestCode) {
        params.requestCode = requestCode;
        return this;
    }

    public OpenForumProfileBuilder setSearchName(String searchName) {
        params. searchName = searchName;
        return this;
    }
    
    public OpenForumProfileBuilder setShowHeader(boolean showHeader) {
        params. showHeader = showHeader;
        return this;
    }
    
    /** The same as {@link #setForum(TapatalkForum)}. */
    public OpenForumProfileBuilder setTapatalkForum(TapatalkForum forum) {
        return setForum(forum);
    }

    /** The forum id as text; a non-numeric id leaves the id given to the constructor. */
    public OpenForumProfileBuilder setFid(String fid) {
        try {
            params.forumId = Integer.parseInt(fid);
            intent.putExtra("tapatalk_forum_id", params.forumId);
        } catch (NumberFormatException e) {
            // keeps the constructor's id
        }
        return this;
    }

    public OpenForumProfileBuilder setUserIconUrl(String userIconUrl) {
        intent.putExtra("usericon", userIconUrl);
        return this;
    }

    /** Marks the profile as opened from the home feed ("intent_tag_from"). */
    public OpenForumProfileBuilder setFromFeed(boolean fromFeed) {
        // Passing false adds nothing and leaves any earlier value in place. All the "from" setters
        // write the same key, so the last one to write wins.
        if (fromFeed) intent.putExtra("intent_tag_from", "feed");
        return this;
    }

    /** Marks the profile as opened from a blog card ("intent_tag_from"). */
    public OpenForumProfileBuilder setFromBlog(boolean fromBlog) {
        if (fromBlog) intent.putExtra("intent_tag_from", "blog");
        return this;
    }

    /** Marks the profile as opened from a notification ("intent_tag_from"). */
    public OpenForumProfileBuilder setFromNotification(boolean fromNotification) {
        if (fromNotification) intent.putExtra("intent_tag_from", "notification");
        return this;
    }

    /** Where the profile was opened from, as a tag ("intent_tag_from"). */
    public OpenForumProfileBuilder setFromTag(String fromTag) {
        intent.putExtra("intent_tag_from", fromTag);
        return this;
    }

    /** Where the profile was opened from ("intent_from", 1 for a link). */
    public OpenForumProfileBuilder setIntentFrom(int from) {
        intent.putExtra("intent_from", from);
        return this;
    }

    /** Where back navigation returns to ("intent_backto"). */
    public OpenForumProfileBuilder setBackTo(int backTo) {
        intent.putExtra("intent_backto", backTo);
        return this;
    }

    /** The same as {@link #launch()}. */
    public void open() {
        launch();
    }

    public void launch() {
        intent.putExtra("forum_profile", params);
        // The default request code 0 means a plain start with no result; any other code starts the
        // activity for a result.
        if (params.requestCode != 0 && activity != null) {
            activity.startActivityForResult(intent, params.requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Parcelable carrier for the profile values. writeToParcel and the parcel constructor must
     * list the fields in the same order, or values land in the wrong fields.
     */
    public static class ProfileParams implements Parcelable {
        public int requestCode = 0;
        public int tabId = 0;
        public int page = 0;
        public int forumId;
        public String userId;
        public String userName;
        public String searchName;
        public String profileUrl;
        public boolean showHeader;
        public TapatalkForum forum;

        /**
         * Private, so only the builder creates empty instances; all others come from a parcel.
         */
        private ProfileParams() {
        }

        protected ProfileParams(Parcel parcel) {
            userName = parcel.readString();
            userId = parcel.readString();
            forumId = parcel.readInt();
            forum = (TapatalkForum) parcel.readSerializable();
            searchName = parcel.readString();
            showHeader = parcel.readByte() != 0;
            profileUrl = parcel.readString();
            requestCode = parcel.readInt();
            tabId = parcel.readInt();
            page = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(userName);
            parcel.writeString(userId);
            parcel.writeInt(forumId);
            parcel.writeSerializable(forum);
            parcel.writeString(searchName);
            // Stored as one byte, 1 or 0, and reading treats any nonzero byte as true.
            parcel.writeByte((byte) (showHeader? 1 :0));
            parcel.writeString(profileUrl);
            parcel.writeInt(requestCode);
            parcel.writeInt(tabId);
            parcel.writeInt(page);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets the receiving activity rebuild the object from the "forum_profile" extra.
         */
        public static final Creator<ProfileParams> CREATOR = new Creator<ProfileParams>() {
            @Override
            public ProfileParams createFromParcel(Parcel in) {
                return new ProfileParams(in);
            }

            @Override
            public ProfileParams[] newArray(int size) {
                return new ProfileParams[size];
            }
        };
    }
}
