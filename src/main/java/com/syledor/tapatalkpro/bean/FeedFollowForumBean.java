/*
 * Describes one followed forum or subforum in a feed, built from a JSON object by parseData, which
 * takes the forum from TapatalkForum.getForum and the remaining fields through JsonConfigReader
 * with fallbacks. Identity is the forum id plus the subforum id, used by both equals and hashCode,
 * so beans can serve as set or map keys. Serialization is custom: writeObject and readObject move
 * the fields in one fixed order. The trailing score is handled on its own, so a stream without it
 * still loads.
 */
package com.syledor.tapatalkpro.bean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.syledor.tools.json.JsonConfigReader;

import org.json.JSONObject;

public class FeedFollowForumBean implements Serializable {
    private static final long serialVersionUID = -4797421034771775660L;
    private int auid = 0;
    private String ttUserName = "";
    private String ttUserAvatar = "";
    private String subforumId = "";
    private String subforumName = "";
    private int feedScore;
    private String feedType;
    private String feedId = "";
    private TapatalkForum tapatalkForum;

    public int getAuid() {
        return auid;
    }

    public void setAuid(int auid) {
        this.auid = auid;
    }

    public String getTtUserName() {
        return ttUserName;
    }

    public void setTtUserName(String ttUserName) {
        this.ttUserName = ttUserName;
    }

    public String getTtUserAvatar() {
        return ttUserAvatar;
    }

    public void setTtUserAvatar(String ttUserAvatar) {
        this.ttUserAvatar = ttUserAvatar;
    }

    public String getSubforumId() {
        return subforumId;
    }

    public void setSubforumId(String subforumId) {
        this.subforumId = subforumId;
    }

    public int getFeedScore() {
        return feedScore;
    }

    public void setFeedScore(int feedScore) {
        this.feedScore = feedScore;
    }

    public TapatalkForum getTapatalkForum() {
        return tapatalkForum;
    }

    public void setTapatalkForum(TapatalkForum tapatalkForum) {
        this.tapatalkForum = tapatalkForum;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getSubforumName() {
        return subforumName;
    }

    public void setSubforumName(String subforumName) {
        this.subforumName = subforumName;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    /**
     * Returns null for a null object, otherwise always a bean; absent keys take the given
     * fallbacks, such as an empty string for the names and ids.
     */
    public static FeedFollowForumBean parseData(JSONObject object) {
        if (object == null)
            return null;
        FeedFollowForumBean followForumBean = new FeedFollowForumBean();
        followForumBean.setTapatalkForum(TapatalkForum.getForum(object));
        JsonConfigReader reader = new JsonConfigReader(object);
        followForumBean.setAuid(reader.getInt("au_id", JsonConfigReader.defaultInt));
        followForumBean.setTtUserName(reader.getString("tt_username", ""));
        followForumBean.setTtUserAvatar(reader.getString("tt_avatar", ""));
        followForumBean.setFeedType(reader.getString("feed_type", ""));
        followForumBean.setSubforumName(reader.getString("subforum_name", ""));
        followForumBean.setSubforumId(reader.getString("subforum_id", ""));
        followForumBean.setFeedId(reader.getString("feed_id", ""));
        followForumBean.setFeedScore(reader.getInt("feed_score", JsonConfigReader.defaultInt));
        return followForumBean;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof FeedFollowForumBean) {
            FeedFollowForumBean forumBean = (FeedFollowForumBean) object;
            TapatalkForum tapatalkForum = forumBean.getTapatalkForum();
            // Two beans match only when both carry a forum, the forum ids agree by int value and
            // the subforum ids are equal; the user, feed and score fields play no part.
            if (tapatalkForum != null && this.tapatalkForum != null && this.tapatalkForum.getId().intValue() == tapatalkForum.getId().intValue() && subforumId.equals(forumBean.getSubforumId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Mixes the forum id and the subforum id, the same values equals compares, so equal beans
        // hash alike; for example, id 5 and subforum "12" give 31 * 5 + 1569 = 1724.
        if (tapatalkForum != null && tapatalkForum.getId() != null) {
            result = tapatalkForum.getId().intValue();
        }
        return 31 * result + (subforumId == null ? 0 : subforumId.hashCode());
    }

    /**
     * Reads values in exactly the order writeObject writes them; changing either order alone
     * misaligns every later field.
     */
    private void readObject(java.io.ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // Field initializers do not run during deserialization, so any value not read here stays
        // null or 0; an exception in this block silently skips the remaining fields of the group.
        try {
            tapatalkForum = (TapatalkForum) stream.readObject();
            auid = stream.readInt();
            ttUserName = (String) stream.readObject();
            ttUserAvatar = (String) stream.readObject();
            feedType = (String) stream.readObject();
            subforumId = (String) stream.readObject();
            subforumName = (String) stream.readObject();
            feedId = (String) stream.readObject();
        } catch (Exception ignore) {
        }
        // Read separately, so a stream that ends after feedId still yields the other fields, with
        // feedScore left at 0.
        try {
            feedScore = stream.readInt();
        } catch (Exception ignore) {
        }

    }

    private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
        try {
            stream.writeObject(tapatalkForum);
            stream.writeInt(auid);
            stream.writeObject(ttUserName);
            stream.writeObject(ttUserAvatar);
            stream.writeObject(feedType);
            stream.writeObject(subforumId);
            stream.writeObject(subforumName);
            stream.writeObject(feedId);
        } catch (Exception ignored) {
        }
        // Written last and in its own block, matching the separate read of the score.
        try {
            stream.writeInt(feedScore);
        } catch (Exception ignored) {
        }
    }
}
