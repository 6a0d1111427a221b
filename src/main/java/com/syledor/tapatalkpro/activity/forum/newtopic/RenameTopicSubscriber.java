/*
 * Handles the rename reply for EditTitlePrefixActivity and dismisses the progress indicator on
 * every path. If the response succeeds with an empty error field, it shows a confirmation toast.
 * It then refetches the thread so TopicTitleUpdateListener can broadcast the title, and finishes
 * with RESULT_OK and the new title under new_title. Otherwise it toasts the error message.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.b.rxengine.PostModerationApi;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;
import com.syledor.tools.json.MapConfigReader;

import java.util.HashMap;

import rx.Subscriber;

class RenameTopicSubscriber extends Subscriber {
    final EditTitlePrefixActivity activity;
    final String newTitle;
    final String topicId;
    RenameTopicSubscriber(EditTitlePrefixActivity activity,String topicId,String newTitle){
        this.activity=activity;
        this.topicId=topicId;
        this.newTitle=newTitle;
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
        EngineResponse engineResponse = (EngineResponse) o;
        EditTitlePrefixActivity.dismissProgress(activity);
        if(engineResponse!=null&&engineResponse.isSuccess()){
            HashMap<String,Object> jsonObject  = (HashMap<String,Object>)engineResponse.getResponse();
            MapConfigReader reader=new MapConfigReader(jsonObject);
            // A response marked successful can still carry an error key in its map, and that key
            // decides the outcome.
            String errorMessage=reader.getString("error","");
            if(StringUtils.isEmpty(errorMessage)){
                StringUtils.showToast(activity, activity.getString(R.string.rename_topic_msg));
                PostModerationApi postModerationApi = new PostModerationApi(activity.getStatus(), activity);
                postModerationApi.getThreadWithListener(topicId, 0, 0, new TopicTitleUpdateListener());
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("new_title", newTitle));
                activity.finish();
                return;
            }else{
                // result_text replaces the response's error message, so the toast below shows the
                // server's text.
                engineResponse.setErrorMessage(reader.getString("result_text",""));
            }
        }
        // A null response shows no toast; only the progress dismissal happens.
        if (engineResponse != null) {
            StringUtils.showToast(activity, engineResponse.getErrorMessage());
        }
    }
}
