package com.syledor.tapatalkpro.forum.moderator.group;

/**
 * Told when a moderator login asked for by an action has succeeded, so the action can cache the
 * moderator cookies and run again.
 */
public interface ModeratorActionCallback {
    void onActionDone();
}
