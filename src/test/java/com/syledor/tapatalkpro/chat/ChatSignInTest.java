package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.api.SignInHelper;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign in to chat: the directory gives a custom token, Firebase Auth takes it, the user shows as online. */
@RunWith(RobolectricTestRunner.class)
public class ChatSignInTest {

    /** Signs the directory user in through the app's SignInHelper and stores the session as the app does. */
    public static void signIn(String name) throws Exception {
        TestSupport.servers();
        Context app = RuntimeEnvironment.getApplication();
        final ApiResponse[] answer = new ApiResponse[1];
        new SignInHelper(app).signIn(name, null, name, new SignInHelper.SignInCallback() {
            @Override
            public void onSignInResponse(ApiResponse response) {
                answer[0] = response;
            }
        });
        assertTrue(TestSupport.idleUntil(() -> answer[0] != null, 10000));
        UserSession.getInstance().saveUserInfo(answer[0].getDataObject(), true);
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    /**
     * Signs the user out again and forgets the chat login, so the app-wide singletons don't carry the
     * session into later tests.
     */
    public static void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
        ChatManager.getInstance().reset();
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void tearDown() {
        signOut();
    }

    /** Signs in to chat through ChatManager as the app does; true when the login listener says so. */
    static boolean chatLogin(Activity activity) throws Exception {
        final List<String> said = new ArrayList<>();
        ChatManager.getInstance().initChat(activity, true, new ChatManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                said.add("ok");
            }

            @Override
            public void onLoginFailure() {
                said.add("failed");
            }
        });
        TestSupport.idleUntil(() -> !said.isEmpty(), 10000);
        return said.contains("ok");
    }

    @Test
    public void signInToChatMarksUserOnline() throws Exception {
        signInToChat("demo");
        String me = String.valueOf(UserSession.getInstance().getAuId());
        assertEquals(me, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(ChatManager.getInstance().isLoggedIn());
        assertEquals(me, ChatManager.getInstance().getCurrentUser().getEntityID());
        final Object[] online = new Object[1];
        FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example/production/online_users/" + me)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        online[0] = snapshot.child("time").getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        assertTrue(TestSupport.idleUntil(() -> online[0] instanceof Long, 5000));
    }

    /** Signs the directory user in, then in to chat from a plain activity, as the app does; returns that activity. */
    public static Activity signInToChat(String name) throws Exception {
        signIn(name);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(chatLogin(activity));
        return activity;
    }
}
