package com.syledor.tapatalkpro.forum.home.people;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** The home's members tab lists who is online on the forum, the signed-in user among them. */
@RunWith(RobolectricTestRunner.class)
public class PeopleOnlineTest {

    @Test
    public void membersTabShowsOnlineUser() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        ForumHomeTest.waitFor(home, "demo", false);
        TabLayout bar = home.findViewById(R.id.tab_layout);
        TabLayout.Tab members = bar.getTabAt(bar.getTabCount() - 1);
        assertEquals(home.getString(R.string.members), members.getText().toString());
        members.select();
        ForumHomeTest.waitFor(home, "demo");
    }

    @Test
    public void firstPageOfManyOnlineUsersIsListed() throws Exception {
        // 21 more members are on the board, so those online fill more than one page of 20
        for (int i = 1; i <= 21; i++) {
            signIn(String.format("member%02d", i));
        }
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        ForumHomeTest.waitFor(home, "demo", false);
        TabLayout bar = home.findViewById(R.id.tab_layout);
        bar.getTabAt(bar.getTabCount() - 1).select();
        // the first page starts with the first users online
        ForumHomeTest.waitFor(home, "demo");
        ForumHomeTest.waitFor(home, "member01");
    }

    /** Signs a new member in on the forum (sign_in with a code the directory issued), as the app does. */
    private static void signIn(String name) throws Exception {
        String email = name + "@127.0.0.1";
        TestSupport.servers().forum.grantSsoCode("code-" + name, email);
        StringBuilder call = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>sign_in</methodName><params>");
        for (String value : new String[]{"", "code-" + name, email, name, name}) {
            call.append("<param><value><string>").append(value).append("</string></value></param>");
        }
        call.append("</params></methodCall>");
        HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.servers().forum.getEndpoint()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(call.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}
