/*
 * Rx callback that calls EditTitlePrefixActivity.showProgress on the held activity each time it is
 * invoked.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import rx.functions.Action0;

class EditTitleFinishLoadingAction implements Action0 {
    final EditTitlePrefixActivity activity;

    EditTitleFinishLoadingAction(EditTitlePrefixActivity activity){
        this.activity=activity;
    }

    @Override
    public void call() {
        EditTitlePrefixActivity.showProgress(activity);
    }

}
