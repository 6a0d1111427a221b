/*
 * Receives a fetched title string for EditTitlePrefixActivity. It hides the progress indicator on
 * completion, on error and on each value, and passes each emitted title to updateTitle.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import rx.Subscriber;

class EditTitleSubscriber extends Subscriber {
    final EditTitlePrefixActivity activity;

    EditTitleSubscriber(EditTitlePrefixActivity activity){
        this.activity=activity;
    }
    @Override
    public void onCompleted() {
        EditTitlePrefixActivity.dismissProgress(activity);
    }

    @Override
    public void onError(Throwable e) {
        EditTitlePrefixActivity.dismissProgress(activity);
    }

    @Override
    public void onNext(Object o) {
        // Emissions must be Strings; any other type fails this cast.
        String title= (String)o;
        EditTitlePrefixActivity.dismissProgress(activity);
        activity.updateTitle(title);
    }
}
