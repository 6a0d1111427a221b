package com.syledor.tapatalkpro.activity.forum.subforum;

/**
 * The subforum actions together with the host they report to.
 */
public interface SubforumActionsContract extends SubforumActionHandler {
    void setListener(SubforumActionHost host);

    void clearListener();

    void refreshSubforums();
}
