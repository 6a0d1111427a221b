/*
 * Handles the view-profile button of the approve dialog by opening the forum profile of the held
 * user, identified by fuid and forum username, with the header hidden.
 */
package com.syledor.tapatalkpro.forum.home.people;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;

class ViewProfileListener implements DialogInterface.OnClickListener {

    final UserBean user;
    final PeopleFragment fragment;

    ViewProfileListener(PeopleFragment fragment, UserBean user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the forum status id, the same as the profile path in PeopleItemListener.
        OpenForumProfileBuilder builder = new OpenForumProfileBuilder(fragment.activity,
                fragment.forumStatus.getId());
        builder.setUserId(String.valueOf(user.getFuid()));
        builder.setUserName(user.getForumUsername());
        builder.setShowHeader(false);
        builder.launch();
    }
}
