package com.syledor.tapatalkpro.activity.forum.newtopic;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;

/**
 * Given whether the subforum's prefixes are disabled (PrefixPermissionFunc), fetches the topic's
 * current prefix through PrefixFetchCall; with prefixes disabled nothing is fetched and the stream
 * just completes.
 */
class PrefixFetchFactory implements Func1 {
    final EditTitlePrefixActivity activity;
    final String topicId;

    PrefixFetchFactory(EditTitlePrefixActivity activity, String topicId) {
        this.activity = activity;
        this.topicId = topicId;
    }

    @Override
    public Object call(Object disabled) {
        if (Boolean.TRUE.equals(disabled)) {
            return Observable.empty();
        }
        return Observable.create(new PrefixFetchCall(this), Emitter.BackpressureMode.BUFFER);
    }
}
