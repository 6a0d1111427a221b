/*
 * Handles the single result of a create-group request. An ok response is turned into a forum that
 * is stored locally with its account and ads, announced to the rest of the app and then opened. A
 * non-ok response shows its description as a toast. A null response or a stream error goes to the
 * settings activity's onCreateGroupFailed. The handler passed in supplies that activity, its
 * progress dialog and its context.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingManager;
import com.syledor.tapatalkpro.forum.sso.SsoStatus;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.ArrayList;

import rx.Subscriber;

class CreateGroupSubscriber extends Subscriber{
    final NewGroupSettingsActivity.CreateGroupHandler owner;

    CreateGroupSubscriber(NewGroupSettingsActivity.CreateGroupHandler b) {
        this.owner = b;
    }

    public void onCompleted() {
    }

    public void onError(Throwable e) {
        owner.groupActivity.onCreateGroupFailed();
    }

    public void onNext(Object o) {
        ApiResponse response = (ApiResponse) o;
        // The progress dialog is dismissed before any branch, so it closes for ok, non-ok and null
        // responses alike; onError does not dismiss it here.
        owner.groupActivity.progressDialog.dismiss();
        TapatalkTracker tracker = TapatalkTracker.getInstance();
        TapatalkTracker.TrackerType type = TapatalkTracker.TrackerType.ALL;
        tracker.sendEvent("Create Group Finish");
        if (response != null) {
            if (response.isStatusOk()) {
                // The forum is built from the "forum" object inside the response data, so an ok
                // response is expected to carry it.
                TapatalkForum forum = TapatalkForum.getForum(new JsonConfigReader(response.getDataObject()).getJSONObject("forum"));
                forum.setSsoStatus(SsoStatus.ErrorStatus.SSO_SUCCESS_ADMIN);
                forum.setLiteForumId(2);
                Activity activity = owner.groupActivity.settingsActivity;
                DaoManager.getTkForumDao().insertOrReplace(forum.getTkForum());
                DaoManager.getForumAccountDao().insertOrReplace(forum.getForumAccount());
                // Stored ads for this forum are deleted only when the response brings at least one
                // new ad; with an empty list the old ads stay as they were.
                if (forum.getForumAdList().size() > 0) {
                    ForumRepository.deleteAds(forum.getId());
                    DaoManager.getForumAdDao().insertOrReplaceInTx(forum.getForumAdList());
                }
                ForumUtils.postForumAdded(forum);
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("join_to_craeted_forum", true);
                forum.openTapatalkForum(owner.groupActivity.settingsActivity, mBundle);
                // The forum is marked visited only after it has been opened; the onboarding flow
                // is then finished and the forum list and feed are asked to refresh.
                ForumRepository.markForumVisited(forum.getId());
                OnboardingManager.getInstance().finishAll();
                ForumUtils.postForumListUpdate((ArrayList) null);
                ForumUtils.postFeedRefresh();
            } else {
                Toast.makeText(owner.groupActivity.settingsActivity, response.getDescription(), Toast.LENGTH_SHORT).show();
            }
        } else {
            owner.groupActivity.onCreateGroupFailed();
        }
    }
}
