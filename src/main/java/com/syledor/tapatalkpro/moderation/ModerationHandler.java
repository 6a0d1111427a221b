/*
 * Applies a moderation event to the matching topics in a list and reports each change to a
 * listener. handleModeration accepts only the action names isModerationAction lists. It finds
 * every Topic whose id equals the event's "topicid", updates that topic's title and flags in
 * place, then calls the listener callback for the action. When that callback returns false, or the
 * action has no callback, onNotHandled follows. NoOpModerationListener routes the callbacks to
 * overridable hooks.
 */
package com.syledor.tapatalkpro.moderation;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.List;

public class ModerationHandler {

    /**
     * Does nothing if any argument is null, the action is unknown or the event has no "topicid".
     * Non-Topic entries are skipped, and the loop doesn't stop at the first match, so each topic
     * with that id is updated and reported.
     */
    public void handleModeration(EventMessage message, List<Object> list, ModerationListener listener) {
        if (message == null || list == null || listener == null)
            return;
        String action = message.getEventName();
        if (!isModerationAction(action))
            return;
        String topicId = message.getString("topicid");
        String topicTitle = message.getString("topictitle");
        // Passed on only to onTopicDeleted, for delete and undelete.
        int topicType = message.getInt("type");
        if (topicId != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Topic) {
                    Topic topic = (Topic) list.get(i);
                    boolean handled = false;
                    if (topicId.equals(topic.getId())) {
                        // An empty or missing title keeps the current one. Any recognised action,
                        // update_topic_title included, can carry a new title.
                        if (StringUtils.isNotEmpty(topicTitle))
                            topic.setTitle(topicTitle);
                        // Delete and undelete both call onTopicDeleted; the boolean tells them
                        // apart, with true for delete.
                        if ("com.tapatalk.kontrolkalemicomforum|moderate_delete".equals(action)) {
                            topic.setDeleted(true);
                            handled = listener.onTopicDeleted(topic, true, topicType);
                        } else if ("com.tapatalk.kontrolkalemicomforum|moderate_undelete".equals(action)) {
                            topic.setDeleted(false);
                            handled = listener.onTopicDeleted(topic, false, topicType);
                        } else if ("com.tapatalk.kontrolkalemicomforum|moderate_stick".equals(action)) {
                            topic.setSticked(true);
                            handled = listener.onTopicSticked(topic, true);
                        } else if ("com.tapatalk.kontrolkalemicomforum|moderate_unstick".equals(action)) {
                            topic.setSticked(false);
                            handled = listener.onTopicSticked(topic, false);
                        } else if ("com.tapatalk.kontrolkalemicomforum|moderate_approve".equals(action)) {
                            // Approve and lock results are ignored, so these changes are always passed on.
                            topic.setApproved(true);
                            ((NoOpModerationListener) listener).onTopicApproved(topic, true);
                        } else if ("com.tapatalk.kontrolkalemicomforum|moderate_unapprove".equals(action)) {
                            // Like the approve branch above, this branch and the lock branches
                            // cast the listener to NoOpModerationListener, so for these actions it
                            // must be that class or a subclass.
                            topic.setApproved(false);
                            ((NoOpModerationListener) listener).onTopicApproved(topic, false);
                        } else if ("com.tapatalk.kontrolkalemicomforum|moderate_lock".equals(action)) {
                            topic.setClosed(true);
                            ((NoOpModerationListener) listener).onTopicLocked(topic, true);
                        } else if ("com.tapatalk.kontrolkalemicomforum|moderate_unlock".equals(action)) {
                            topic.setClosed(false);
                            ((NoOpModerationListener) listener).onTopicLocked(topic, false);
                        } else if ("com.tapatalk.kontrolkalemicomforum|moderate_update".equals(action)) {
                            // An update only clears the new-post flag, and it always reports need
                            // as false.
                            topic.setNewPost(false);
                            handled = listener.onTopicUpdated(topic, false);
                        }

                        // Runs once per matching topic. For update_topic_title no branch sets
                        // handled, so only the title changes before onNotHandled runs.
                        if (!handled)
                            listener.onNotHandled();
                    }
                }
            }
        }
    }

    /**
     * Lists ten action names; any other action, null included, returns false and makes
     * handleModeration return early.
     */
    public static boolean isModerationAction(String action) {
        return "com.tapatalk.kontrolkalemicomforum|moderate_delete".equals(action) ||
                "com.tapatalk.kontrolkalemicomforum|moderate_undelete".equals(action) ||
                "com.tapatalk.kontrolkalemicomforum|moderate_stick".equals(action) ||
                "com.tapatalk.kontrolkalemicomforum|moderate_unstick".equals(action) ||
                "com.tapatalk.kontrolkalemicomforum|moderate_approve".equals(action) ||
                "com.tapatalk.kontrolkalemicomforum|moderate_unapprove".equals(action) ||
                "com.tapatalk.kontrolkalemicomforum|moderate_lock".equals(action) ||
                "com.tapatalk.kontrolkalemicomforum|moderate_unlock".equals(action) ||
                "com.tapatalk.kontrolkalemicomforum|moderate_update".equals(action) ||
                "com.tapatalk.kontrolkalemicomforum|update_topic_title".equals(action);
    }


    /**
     * Should return {@code true} if this listener handles moderation event by itself.
     * Should return {@code false} if the moderation event needs to be propagate to the higher level.
     * */
    public static interface ModerationListener {

        public boolean onTopicUpdated(Topic t, boolean need);

        /**
         * need is true for delete and false for undelete; topicType is the event's "type" value.
         */
        public boolean onTopicDeleted(Topic t, boolean need, int topicType);

        public boolean onTopicSticked(Topic t, boolean isSticky);

        /**
         * Called after a callback returns false, or for an action without a callback, once for
         * each matching topic.
         */
        public void onNotHandled();

    }

    /**
     * Each callback hands the event to a hook of its own (updateTopic, deleteTopic, stickTopic,
     * onModerationComplete), which subclasses override; every hook returns false, so a subclass
     * that overrides only some of them still reaches onNotHandled for the rest. Approve and lock
     * exist only on this class, not on the interface.
     */
    public static class NoOpModerationListener implements ModerationListener {

        @Override
        public boolean onTopicUpdated(Topic t, boolean need) {
            return updateTopic(t, need);
        }

        public boolean onTopicDeleted(Topic t, boolean need, int type) {
            return deleteTopic(t, need, type);
        }

        @Override
        public boolean onTopicSticked(Topic t, boolean isSticky) {
            return stickTopic(t, isSticky);
        }

        @Override
        public void onNotHandled() {
            onModerationComplete();
        }

        public boolean updateTopic(Topic t, boolean need) {
            return false;
        }

        public boolean deleteTopic(Topic t, boolean need, int type) {
            return false;
        }

        public boolean stickTopic(Topic t, boolean isSticky) {
            return false;
        }

        /**
         * The list needs redrawing for an event no other hook took.
         */
        public void onModerationComplete() {
        }

        /**
         * handleModeration discards this result, so returning true doesn't prevent onNotHandled.
         */
        public boolean onTopicApproved(Topic t, boolean isApprove) {
            return false;
        }

        /**
         * handleModeration discards this result too.
         */
        public boolean onTopicLocked(Topic t, boolean isLock) {
            return false;
        }
    }
}
