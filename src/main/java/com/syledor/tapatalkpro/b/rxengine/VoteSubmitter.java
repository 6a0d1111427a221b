/*
 * Submits a poll vote or re-vote through a TapatalkEngine created per call and reports the outcome
 * to a VoteListener. vote picks the engine method name, sends the poll id and the chosen options,
 * and routes the reply to handleVoteResponse. There a successful reply whose result flag is not
 * false counts as success, and anything else is turned into an error message.
 */
package com.syledor.tapatalkpro.b.rxengine;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Submits poll votes to the forum API.
 */
public class VoteSubmitter {

    public interface VoteListener {
        void onVoteSuccess(List<String> votes, String response);
        void onVoteError(String error);
    }

    private ForumStatus forumStatus;
    private Context context;

    public VoteSubmitter(ForumStatus forumStatus, Context context) {
        this.forumStatus = forumStatus;
        this.context = context.getApplicationContext();
    }

    public void vote(String pollId, List<String> votes, boolean isRevote, VoteListener listener) {
        // re_vote is used when isRevote is true, vote otherwise.
        String action = isRevote ? "re_vote" : "vote";
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                handleVoteResponse(engineResponse, votes, listener);
            }
        }, forumStatus, context, null);

        ArrayList<Object> arrayList = new ArrayList<>();
        arrayList.add(pollId);
        // The whole votes list is sent as a single second argument, not as separate arguments.
        arrayList.add(votes);
        engine.execute(action, arrayList);
    }

    private void handleVoteResponse(EngineResponse engineResponse, List<String> votes, VoteListener listener) {
        // With a null listener the vote is still submitted, but its outcome is not reported.
        if (listener == null) return;

        if (engineResponse.isSuccess() && engineResponse.getResponse() != null) {
            HashMap result = (HashMap) engineResponse.getResponse();
            MapConfigReader mapConfigReader = new MapConfigReader(result);
            // The default of true means a reply without the result key counts as a successful
            // vote.
            boolean checkSuccess = mapConfigReader.getBoolean("result", true);
            if (checkSuccess) {
                // The listener receives the same votes list that was submitted, plus the
                // response's toString text.
                listener.onVoteSuccess(votes, engineResponse.toString());
            } else {
                String errorMessage;
                // The error falls back to an empty string when result_text is missing or has no
                // text.
                if (StringUtils.hasText(mapConfigReader.getString("result_text", ""))) {
                    errorMessage = mapConfigReader.getString("result_text", "");
                } else {
                    errorMessage = "";
                }
                listener.onVoteError(errorMessage);
            }
        } else {
            // A failed or empty engine response reports the engine's own error message.
            listener.onVoteError(engineResponse.getErrorMessage());
        }
    }
}
