package shared.util.text.builder;

import android.content.Intent;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** A builder that starts with the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** A builder of both texts, to append more to. */
    public static StringBuilder concatBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** The hash of the builder's text, e.g. as a request code. */
    public static int hashOf(StringBuilder builder) {
        return builder.toString().hashCode();
    }

    /** A topic known by its id only. */
    public static Topic createTopic(boolean newPost, String id) {
        Topic topic = new Topic();
        topic.setNewPost(newPost);
        topic.setId(id);
        return topic;
    }

    /** Gives the intent an action of its own for the forum and item, so its PendingIntent is not shared. */
    public static void applyNotificationAction(TapatalkForum forum, StringBuilder builder, String id,
                                               StringBuilder action, Intent intent) {
        intent.setAction(builder.append(action).append('|').append(forum.getId()).append('|').append(id).toString());
    }
}
