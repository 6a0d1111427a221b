/*
 * Rx map step that turns a feed response into a boolean for EditTitlePrefixActivity. It copies the
 * feed's loaded flag onto the activity and returns shouldDisablePrefix for the feed items.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.xml.TopicFeedState;

import rx.functions.Func1;

class PrefixPermissionFunc implements Func1 {
    final EditTitlePrefixActivity activity;

    PrefixPermissionFunc(EditTitlePrefixActivity activity){
        this.activity=activity;
    }
    @Override
    public Object call(Object o) {
        EngineResponse engineResponse = (EngineResponse) o;
        // A null response or a null feed state maps to false and leaves activity.loaded unchanged.
        if(engineResponse!=null){
            TopicFeedState state = (TopicFeedState) engineResponse.getResponse(true);
            if (state != null) {
                activity.loaded = state.isLoaded();
                return activity.shouldDisablePrefix(state.getItems());
            }else{
                return false;
            }
        }else{
            return false;
        }

    }
}
