/*
 * Turns the fragment's forum-user lookup into list content. On success the user heads the adapter
 * list, followed by rows built from the user's custom fields, with member-since and last-activity
 * rows inserted into those fields first. Along the way the fragment's title, options menu and
 * approval dialog are updated. On a failed result a FeedHeader carrying the code and message is
 * appended instead.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.view.View;
import android.widget.Toast;

import com.syledor.tapatalkpro.account.UserService.UserInfoResult;
import com.syledor.tapatalkpro.bean.ForumUser;
import com.syledor.tapatalkpro.directory.feed.FeedHeader;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import rx.Subscriber;

/**
 * Fills ProfileFragment with the forum user info. Completion is ignored; on an error the
 * loading view is hidden and the error message is shown.
 */
class ProfileUserSubscriber extends Subscriber {
    final ProfileFragment fragment;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        fragment.loadingView.setVisibility(View.GONE);
        if (e != null && e.getMessage() != null) {
            Toast.makeText(fragment.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(Object o) {
        UserInfoResult result = (UserInfoResult) o;
        if (result.success) {
            ForumUser user = result.user;
            // Without a name and an icon from the forum, fall back to the ones already known
            if (StringUtils.isEmpty(user.getName()) && StringUtils.isEmpty(user.getIconUrl())) {
                user.setName(fragment.username);
                user.setIconUrl(fragment.avatarUrl);
                fragment.updateAdditionalInfo();
            } else if (StringUtils.isEmpty(fragment.username) || !fragment.username.equalsIgnoreCase(user.getName())) {
                fragment.setActionBarTitle(user.getName());
            }

            fragment.forumUser = user;
            fragment.loadingView.setVisibility(View.GONE);
            fragment.activity.invalidateOptionsMenu();

            if (!fragment.isApproved) {
                fragment.showApproveDialog();
            }

            // The user is added at index 0 only once, so the custom-field rows inserted at index 1
            // below land right after it.
            if (!fragment.adapter.getItems().contains(fragment.forumUser))
                fragment.adapter.getItems().add(0, fragment.forumUser);
            if (fragment.forumUser.getLastActivity() != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("name", fragment.activity.getString(R.string.last_activity));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd");
                // 1 January 1970; Date counts years from 1900
                Date defaultDate = new Date(70, 0, 1);
                // Both dates are formatted as zero-padded "yyyy MM dd", so string order matches
                // date order: "2015 03 09" sorts after "1970 01 01", while an activity on or
                // before the default date adds no row.
                if (dateFormat.format(fragment.forumUser.getLastActivity()).compareTo(dateFormat.format(defaultDate)) > 0) {
                    map.put("value", dateFormat.format(fragment.forumUser.getLastActivity()));
                    fragment.forumUser.getCustomField().add(0, map);
                }
            }
            // This row is inserted at 0 after the last-activity row, so member since ends up first
            // among the custom fields.
            if (fragment.forumUser.getRegTime() != null) {
                HashMap<String, String> map = new HashMap<>();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM dd");
                map.put("name", fragment.activity.getString(R.string.member_since));
                map.put("value", dateFormat.format(fragment.forumUser.getRegTime()));
                fragment.forumUser.getCustomField().add(0, map);
            }

            if(!StringUtils.isEmptyCollection(fragment.forumUser.getCustomField())) {
                // Each field is inserted at index 1, which reverses their order: fields
                // [memberSince, lastActivity, a] become the rows user, a, lastActivity,
                // memberSince.
                for (HashMap<String, String> map : fragment.forumUser.getCustomField())
                    fragment.adapter.getItems().add(1, map);
            }
            fragment.updateAdditionalInfo();
        } else {
            fragment.loadingView.setVisibility(View.GONE);
            fragment.adapter.getItems().add(new FeedHeader("forum_search_user", result.code, result.errorMessage));
            fragment.adapter.notifyDataSetChanged();
        }
    }

    ProfileUserSubscriber(ProfileFragment fragment) {
        this.fragment = fragment;
    }
}
