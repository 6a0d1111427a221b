/*
 * Action0 hook whose call shows the held EditTitlePrefixActivity's progress through the static
 * showProgress helper; it keeps no other state.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import rx.functions.Action0;

class EditTitleStopLoadingAction implements Action0 {
    final EditTitlePrefixActivity activity;

    EditTitleStopLoadingAction(EditTitlePrefixActivity activity){
        this.activity=activity;
    }

    @Override
    public void call() {
        EditTitlePrefixActivity.showProgress(activity);
    }

}
