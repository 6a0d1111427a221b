package com.syledor.tapatalkpro.activity.forum;

import android.view.Menu;

/**
 * An activity that puts the forum's items into the options menu of the fragments it shows.
 */
public interface ForumMenuHost {

    /** Whether the fragments' menus get the host's items now. */
    boolean shouldPrepareMenu();

    void prepareMenu(Menu menu);

    /** Whether the forum menu fragment gets the forum's items now. */
    boolean isForumMenuEnabled();

    void prepareForumMenu(Menu menu);
}
