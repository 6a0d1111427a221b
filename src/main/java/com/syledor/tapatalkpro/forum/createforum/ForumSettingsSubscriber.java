/*
 * Applies forum settings loaded from the server to the activity's forum: logo, cover, description,
 * name, color and welcome message, plus whether the group may be deleted. onForumSettingsLoaded is
 * called on completion and on error alike, so the activity leaves its loading state either way.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.view.View;

import com.syledor.tapatalkpro.bean.ForumSettings;

import rx.Subscriber;

class ForumSettingsSubscriber extends Subscriber {

    final ManageGroupActivity activity;

    ForumSettingsSubscriber(ManageGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
        activity.onForumSettingsLoaded();
    }

    @Override
    public void onError(Throwable e) {
        activity.onForumSettingsLoaded();
    }

    @Override
    public void onNext(Object o) {
        ForumSettings settings = (ForumSettings) o;
        // A null item changes nothing. A true canDelete flag reveals the delete view; a false one
        // leaves it as it was rather than hiding it. The options menu is rebuilt afterwards.
        if (settings != null) {
            activity.getForum().setIconUrl(settings.getLogo());
            activity.getForum().setHeaderImgUrl(settings.getCover());
            activity.getForum().setDescription(settings.getDescription());
            activity.getForum().setName(settings.getName());
            activity.getForum().setColor(settings.getPrimaryColor());
            activity.getForum().setWelcomeMessage(settings.getWelcomeMessage());
            activity.getForum().setEnableWelcomeMessage(settings.isEnableWelcomeMessage());
            activity.canDelete = settings.isCanDeleteGroup();
            if(activity.canDelete){
                activity.deleteView.setVisibility(View.VISIBLE);
            }
            activity.invalidateOptionsMenu();
        }
    }
}
