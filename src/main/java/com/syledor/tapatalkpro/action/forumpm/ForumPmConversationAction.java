package com.syledor.tapatalkpro.action.forumpm;

import android.app.Activity;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends and deletes a forum private message (create_message, delete_message).
 */
public class ForumPmConversationAction {

    private final Activity activity;
    private final ForumStatus forumStatus;

    public ForumPmConversationAction(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    /**
     * Sends create_message with the given parameters: recipient names, subject, body. Shows the
     * server's message when the send fails.
     */
    public void send(ArrayList<Object> params) {
        new TapatalkEngine(new ResultCallback(activity, null, true), forumStatus, activity, null)
                .call("create_message", params);
    }

    /** Deletes the message from the box on the forum. */
    public void delete(String msgId, String boxId, ForumPmAction.ActionCallback callback) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(msgId);
        params.add(boxId);
        new TapatalkEngine(new ResultCallback(activity, callback, false), forumStatus, activity, null)
                .call("delete_message", params);
    }

    /** Hands the outcome of a PM or conversation call to the caller's callback. */
    static class ResultCallback extends AbstractEngineCallback<HashMap> {

        private final Activity activity;
        private final ForumPmAction.ActionCallback callback;
        private final boolean toastFailure;

        ResultCallback(Activity activity, ForumPmAction.ActionCallback callback, boolean toastFailure) {
            this.activity = activity;
            this.callback = callback;
            this.toastFailure = toastFailure;
        }

        @Override
        public void onResponse(EngineResponse<HashMap> response) {
            boolean success = response.isSuccess();
            String text = response.getErrorMessage();
            if (success && response.getResponse() != null
                    && Boolean.FALSE.equals(response.getResponse().get("result"))) {
                success = false;
                Object resultText = response.getResponse().get("result_text");
                text = resultText instanceof byte[] ? new String((byte[]) resultText) : String.valueOf(resultText);
            }
            if (!success && toastFailure && activity != null && text != null && text.length() > 0) {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
            if (callback != null) {
                callback.onActionDone(success, text);
            }
        }
    }
}
