/*
 * Runs the app's forum flow end to end against the forum server whose url TestSupport.servers()
 * reports. The forum helper builds a TapatalkForum with an account, open drives
 * ForumEngineTask.fetchForumStatus, and call sends one raw method through TapatalkEngine. Each
 * asynchronous answer passes from its callback to the test through an AtomicReference, which
 * TestSupport.idleUntil polls for up to 20000 ms, so each helper returns only after its answer has
 * arrived. The first test chains sign-in, topic list, reply and read-back on one ForumStatus; the
 * second checks that a wrong password still opens the forum, but without sign-in.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.account.SubscribedTopicsApi.SubscribedTopicsResult;
import com.syledor.tapatalkpro.account.TopicsApi;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The forum job over the forum stand-in: open a forum through ForumEngineTask (get_config, then
 * sign-in with the stored account), read a subforum's topic list, reply to a topic and read the
 * reply back.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumEngineTest {

    /** The stand-in's "Talk" subforum (its third forum). */
    private static final String TALK = "3";

    /**
     * The Robolectric application, used as the Context for every task, engine and API object the
     * tests create.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds the forum record that ForumEngineTask opens and signs in with; each test passes its
     * own id, and the url always points at the test forum server.
     */
    private TapatalkForum forum(int id, String user, String password) throws Exception {
        TapatalkForum forum = new TapatalkForum();
        forum.setId(id);
        forum.setName("Stand-in board");
        forum.setUrl(TestSupport.servers().forumUrl);
        forum.setUserName(user);
        forum.setPassword(password);
        return forum;
    }

    /**
     * A success stores the status for the wait below; an error reaches onError, which throws an
     * AssertionError carrying the server's message instead of storing anything.
     */
    private ForumStatus open(TapatalkForum forum) throws Exception {
        final AtomicReference<ForumStatus> opened = new AtomicReference<>();
        new ForumEngineTask(app, forum, TapatalkEngine.CallMethod.ASNC).fetchForumStatus(true,
                new ForumEngineTask.ForumStatusCallback() {
                    @Override
                    public void onSuccess(ForumStatus forumStatus) {
                        opened.set(forumStatus);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        throw new AssertionError("get_config failed: " + errorMessage);
                    }
                });
        // If no status arrives within 20 seconds the assertion fails here, so open never returns
        // null.
        assertTrue(TestSupport.idleUntil(() -> opened.get() != null, 20000));
        return opened.get();
    }

    /** Sends one call through the app's engine and waits for its answer. */
    private HashMap call(ForumStatus status, String method, Object... params) throws Exception {
        // The varargs are copied into a mutable ArrayList because call takes a list of parameters;
        // the first answer of any kind is captured.
        final AtomicReference<EngineResponse> answer = new AtomicReference<>();
        new TapatalkEngine(new AbstractEngineCallback<Object>() {
            @Override
            public void onResponse(EngineResponse<Object> response) {
                answer.set(response);
            }
        }, status, app, null).call(method, new ArrayList<>(Arrays.asList(params)));
        assertTrue(TestSupport.idleUntil(() -> answer.get() != null, 20000));
        // A failed answer fails the test, with the engine's own error message as the assertion
        // text.
        assertTrue(answer.get().getErrorMessage(), answer.get().isSuccess());
        // The method's answer is a struct, handed back as a HashMap for the caller to index by
        // field name.
        return (HashMap) answer.get().getResponse();
    }

    /**
     * String fields may come back as byte arrays, as TopicTest shows, or as other values: bytes
     * become a String in the platform charset, and anything else goes through String.valueOf, so
     * null becomes "null".
     */
    private static String text(Object value) {
        return value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value);
    }

    @Test
    public void signedInUserReadsTopicsAndRepliesToOne() throws Exception {
        // The demo/demo account must be accepted by the forum server, so the opened status has to
        // report a normal signed-in user named demo.
        ForumStatus status = open(forum(70001, "demo", "demo"));
        assertTrue(status.isLogin());
        assertTrue(status.isNormalLoginUser());
        assertEquals("demo", status.getCurrentUserName());

        final AtomicReference<SubscribedTopicsResult> list = new AtomicReference<>();
        // getTopicsForForum returns an observable; the first result delivered to the Action1 is
        // stored, and the test waits for it below.
        new TopicsApi(app, status).getTopicsForForum(TALK, 0).subscribe(new Action1<SubscribedTopicsResult>() {
            @Override
            public void call(SubscribedTopicsResult result) {
                list.set(result);
            }
        });
        assertTrue(TestSupport.idleUntil(() -> list.get() != null, 20000));
        assertTrue(list.get().success);
        // If several topics carry the title, the last one wins; if none does, hello stays null and
        // assertNotNull fails.
        Topic hello = null;
        for (Topic topic : list.get().topics) {
            if ("Hello everyone".equals(topic.getTitle())) {
                hello = topic;
            }
        }
        assertNotNull(hello);

        // The nanoTime suffix makes the text unique per run, so the read-back cannot match a reply
        // left by an earlier run.
        final String reply = "Reply from the engine test " + System.nanoTime();
        final AtomicReference<EngineResponse> posted = new AtomicReference<>();
        // The reply goes to the found topic's id in the Talk subforum; success needs both the
        // engine's isSuccess and a result field equal to Boolean.TRUE in the server's map.
        new GuestReplyPoster(app, status, new AbstractEngineCallback<Object>() {
            @Override
            public void onResponse(EngineResponse<Object> response) {
                posted.set(response);
            }
        }).replyToPost(TALK, "Re: Hello everyone", reply, hello.getId(), new ArrayList<String>(), null, null);
        assertTrue(TestSupport.idleUntil(() -> posted.get() != null, 20000));
        assertTrue(posted.get().isSuccess());
        assertEquals(Boolean.TRUE, ((HashMap) posted.get().getResponse()).get("result"));

        // get_thread with 0 and 49 asks for the topic's posts 0 to 49, and the check takes the
        // last entry of the returned posts array as the new reply.
        HashMap thread = call(status, "get_thread", hello.getId(), 0, 49);
        Object[] posts = (Object[]) thread.get("posts");
        HashMap last = (HashMap) posts[posts.length - 1];
        assertEquals(reply, text(last.get("post_content")));
        // The author name shows that the reply was posted as the signed-in account, demo, and not
        // as a guest.
        assertEquals("demo", text(last.get("post_author_name")));
    }

    @Test
    public void wrongPasswordLeavesTheForumOpenAsGuest() throws Exception {
        // Same user with a wrong password: open still succeeds, since onError would throw, but the
        // status reports neither sign-in nor a normal login user.
        ForumStatus status = open(forum(70002, "demo", "not-the-password"));
        assertFalse(status.isLogin());
        assertFalse(status.isNormalLoginUser());
    }
}
