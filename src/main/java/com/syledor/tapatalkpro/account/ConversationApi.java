/*
 * Wraps the forum engine's conversation and private-message calls as cold Rx observables. Each
 * subscription builds a TapatalkEngine, puts the fields of a ConversationRequest into a positional
 * argument list and fires one call. The inline callbacks turn the reply into a ConversationResult
 * whose success flag and resultText carry both transport and server failures, so those callers get
 * onNext then onCompleted rather than onError. The three message methods share submitMessage and
 * differ only in the mode number they pass.
 */
package com.syledor.tapatalkpro.account;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.json.MapConfigReader;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.data.util.StringHelper;
import rx.Observable;
import rx.Subscriber;

public class ConversationApi {

    private Context context;
    private ForumStatus forumStatus;

    public ConversationApi(Context context, ForumStatus forumStatus) {
        // Keeps the application context so the api object does not hold an Activity alive while a
        // request is pending.
        this.context = context.getApplicationContext();
        this.forumStatus = forumStatus;
    }

    /**
     * Nothing is sent until subscription, and each new subscription repeats the request.
     */
    public Observable<ConversationResult> startConversation(final ConversationRequest request) {
        return Observable.create(new Observable.OnSubscribe<ConversationResult>() {
            @Override
            public void call(final Subscriber<? super ConversationResult> subscriber) {
                TapatalkEngine tapatalkEngine = new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
                    @Override
                    public void onResponse(EngineResponse<HashMap> engineResponse) {

                        String resultText = "";
                        ConversationResult result = new ConversationResult();
                        if (engineResponse.isSuccess()) {
                            HashMap engineListResponse = engineResponse.getResponse();
                            MapConfigReader t = new MapConfigReader(engineListResponse);
                            if (StringHelper.readBoolean(false, t, "result")) {
                                result.success = true;
                                String conv_id = t.getString("conv_id", "");
                            } else {
                                result.success = false;
                            }
                            resultText = t.getString("result_text", "");
                        } else {
                            result.success = false;
                            resultText = engineResponse.getErrorMessage();
                        }
                        result.resultText = resultText;
                        // Server-side refusals are emitted as a normal value, so subscribers must
                        // check result.success instead of relying on onError.
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }, forumStatus, context, null);
                // Arguments are positional: attachments, author id and author name come first.
                // Recipient names and content follow only when at least one recipient is given, so
                // with no recipients the content is not sent at all.
                ArrayList<Object> args = new ArrayList<>();
                args.add(request.attachments);
                args.add(request.authorId);
                args.add(request.authorName);
                if (request.recipientNames != null && request.recipientNames.length > 0) {
                    args.add(request.recipientNames);
                    String request_content = "";
                    if (!StringUtils.isEmpty(request.content)) {
                        // A null or empty content is sent as an empty string so the slot after the
                        // recipients is always filled.
                        request_content = request.content;
                    }
                    args.add(request_content);
                }
                tapatalkEngine.call("new_conversation", args);
            }
        });
    }

    public Observable<ConversationResult> createMessage(ConversationRequest request) {
        // Mode -1 is neither 1 nor 2, so submitMessage sends no mode argument for this call.
        return submitMessage(request, -1, "create_message");
    }

    public Observable<ConversationResult> createMessageWithMode(ConversationRequest request) {
        return submitMessage(request, 2, "create_message");
    }

    /**
     * Reply arguments start with subject and author name, and the reply is handled by
     * MarkUnreadCallback instead of an inline ConversationResult builder.
     */
    public Observable<ConversationResult> replyConversation(final ConversationRequest request) {
        return Observable.create(new Observable.OnSubscribe<ConversationResult>() {
            @Override
            public void call(Subscriber<? super ConversationResult> subscriber) {
                TapatalkEngine tapatalkEngine = new TapatalkEngine(new MarkUnreadCallback(this, subscriber), forumStatus, context, null);
                ArrayList<Object> args = new ArrayList<>();
                args.add(request.subject);
                args.add(request.authorName);
                if (request.recipientNames != null && request.recipientNames.length > 0) {
                    // A zero-length byte array is placed before the recipient names whenever
                    // recipients are present.
                    args.add(new String().getBytes());
                    args.add(request.recipientNames);
                    String request_content = "";
                    if (!StringUtils.isEmpty(request.content)) {
                        request_content = request.content;
                    }
                    args.add(request_content);
                }
                tapatalkEngine.call("reply_conversation", args);
            }
        });
    }

    public Observable<ConversationResult> createMessageOfType(final ConversationRequest request) {
        return submitMessage(request, 1, "create_message");
    }

    /**
     * The mode is appended only when it is 1 or 2, and the subject only when it is non-empty. For
     * example, createMessageWithMode with subject "Hi" sends attachments, authorId, authorName, 2,
     * "Hi", while createMessage with no subject sends just the first three.
     */
    private Observable<ConversationResult> submitMessage(final ConversationRequest request, final int mode, final String method) {
        return Observable.create(new Observable.OnSubscribe<ConversationResult>() {
            @Override
            public void call(final Subscriber<? super ConversationResult> subscriber) {
                TapatalkEngine tapatalkEngine = new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
                    @Override
                    public void onResponse(EngineResponse<HashMap> engineResponse) {
                        String resultText = "";
                        ConversationResult result = new ConversationResult();
                        if (engineResponse.isSuccess()) {
                            HashMap engineListResponse = engineResponse.getResponse();
                            MapConfigReader t = new MapConfigReader(engineListResponse);
                            if (StringHelper.readBoolean(false, t, "result")) {
                                result.success = true;
                                String msg_id = t.getString("msg_id", "");
                            } else {
                                result.success = false;
                            }
                            resultText = t.getString("result_text", "");
                        } else {
                            result.success = false;
                            resultText = engineResponse.getErrorMessage();
                        }
                        result.resultText = resultText;
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }, forumStatus, context, null);
                ArrayList<Object> args = new ArrayList<>();
                args.add(request.attachments);
                args.add(request.authorId);
                args.add(request.authorName);
                if (mode == 1 || mode == 2) {
                    args.add(mode);
                }
                if (!StringUtils.isEmpty(request.subject)) {
                    args.add(request.subject);
                }
                tapatalkEngine.call(method, args);
            }
        });
    }

    /**
     * Plain holder filled by the caller; which fields are read depends on the method, e.g. content
     * only together with recipients, and subject only by replies and message submission.
     */
    public static class ConversationRequest {
        public String subject;
        public String[] recipientNames;
        public byte[] authorName;
        public byte[] authorId;
        public String content;
        public byte[][] attachments;
    }

    /**
     * success is true only when the engine call succeeded and the server's result flag was true.
     */
    public static class ConversationResult {
        public boolean success;
        public String resultText;
    }
}
