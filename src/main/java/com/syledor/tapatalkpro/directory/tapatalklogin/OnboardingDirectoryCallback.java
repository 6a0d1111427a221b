/*
 * Reacts to the account-list result of a user-info load started for an ObLoginFragment by hiding
 * that fragment's progress, closing the keyboard and finishing the profile login with true. The
 * profile and info callbacks are empty, so only the account-list result moves the flow on.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.action.directory.UserInfoLoader;
import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;

import java.util.ArrayList;

import org.json.JSONObject;

class OnboardingDirectoryCallback extends UserInfoLoader.UserInfoCallback {

    final ObLoginFragment fragment;

    OnboardingDirectoryCallback(ObLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProfileLoaded(ApiResponse response, JSONObject obj) {

    }

    @Override
    public void onAuInfoLoaded(ApiResponse response, JSONObject obj) {

    }

    @Override
    public void onAccountListLoaded(ApiResponse response, ArrayList<ForumListItem> resultData) {
        fragment.tapatalkIdLoginHelper.hideProgress();
        TkUtils.hideKeyboard(fragment.activity, fragment.passwordEditText);
        TapatalkIdSignHelper.finishProfileLogin(fragment.activity, true);
    }
}
