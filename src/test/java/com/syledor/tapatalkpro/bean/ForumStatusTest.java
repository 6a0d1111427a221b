/*
 * Builds ForumStatus objects from a TapatalkForum holding a stored version and API level,
 * optionally overlaid with a get_config map parsed by ForumConfig. It checks the forum-system
 * predicates, the function names and the upload url that ForumStatus derives from these values.
 */
package com.syledor.tapatalkpro.bean;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ForumStatus's choices: the forum system read from the plugin version (get_config first, else
 * the forum's stored version), the XML-RPC function names chosen by API level and the upload url.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumStatusTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A status whose forum stores storedVersion/storedLevel and whose get_config says config. */
    private ForumStatus status(String storedVersion, int storedLevel, Object... config) {
        // config is read as alternating key and value: status("xf", 2, "api_level", "4") puts
        // api_level mapped to "4". An odd count throws on config[i + 1]. A ForumConfig is parsed
        // and set only when pairs are given, so calls without pairs test the stored values alone.
        TapatalkForum forum = new TapatalkForum();
        forum.setId(5);
        forum.setVersion(storedVersion);
        forum.setApiLevel(storedLevel);
        ForumStatus status = ForumStatus.initialForumStatus(app, forum, "");
        if (config.length > 0) {
            HashMap<String, Object> map = new HashMap<>();
            for (int i = 0; i < config.length; i += 2) {
                map.put((String) config[i], config[i + 1]);
            }
            status.setConfig(ForumConfig.parse(app, 5, map));
        }
        return status;
    }

    @Test
    public void forumTypeFollowsThePluginVersion() {
        // The version arrives as bytes, the way get_config answers it, over an empty stored
        // version, so the type comes from the config alone.
        ForumStatus vb4 = status("", 3, "version", "vb4_4.0.1".getBytes());
        assertTrue(vb4.isVB() && vb4.isVB4());
        assertFalse(vb4.isVB3() || vb4.isXF() || vb4.isPB());

        // Without a config the stored version decides: "pb30_5.0" must count as PB only and
        // "pbs_1" as PBS only, so similar prefixes do not set both predicates.
        ForumStatus phpbb = status("pb30_5.0", 4);
        assertTrue(phpbb.isPB());
        assertFalse(phpbb.isPBS() || phpbb.isBB());

        ForumStatus proboards = status("pbs_1", 4);
        assertTrue(proboards.isPBS());
        assertFalse(proboards.isPB());
        // The forum's type string outranks its version: "pb31" alone would read as PB, but with
        // this type the status counts as PBS.
        TapatalkForum typed = new TapatalkForum();
        typed.setVersion("pb31");
        typed.setType("proboards");
        ForumStatus byType = ForumStatus.initialForumStatus(app, typed, "");
        assertTrue(byType.isPBS());
        assertFalse(byType.isPB());

        // The "SM-2_" prefix selects SMF and SMF2, not SMF1.
        ForumStatus smf = status("SM-2_1.0", 3);
        assertTrue(smf.isSMF() && smf.isSMF2());
        assertFalse(smf.isSMF1());

        // get_config's version wins over the stored one.
        ForumStatus xf = status("vb3_1", 3, "version", "xf10_1.2");
        assertTrue(xf.isXF());
        assertFalse(xf.isVB());
        assertEquals("xf10_1.2", xf.getVersion());
        assertTrue(status("kn3_1", 3).isKN3());
        assertTrue(status("yuku", 3).isYUKU());
    }

    @Test
    public void functionNamesFollowTheApiLevel() {
        // api_level arrives as the string "4" and getApiLevel returns the int 4, so the config
        // level replaces the stored 2 and the newer names login, new_topic and reply_post are
        // chosen.
        ForumStatus current = status("xf", 2, "api_level", "4");
        assertEquals(4, current.getApiLevel());
        assertEquals("login", current.getAuthroizeUserFunction());
        assertEquals("new_topic", current.getNewTopicFunction());
        assertEquals("reply_post", current.getReplyPostFunction());

        // With no config the stored level 2 stays, and the older names authorize_user, post_topic
        // and reply_topic are picked.
        ForumStatus old = status("xf", 2);
        assertEquals(2, old.getApiLevel());
        assertEquals("authorize_user", old.getAuthroizeUserFunction());
        assertEquals("post_topic", old.getNewTopicFunction());
        assertEquals("reply_topic", old.getReplyPostFunction());

        // A config without api_level keeps the stored level.
        assertEquals("reply_post", status("xf", 3, "version", "xf").getReplyPostFunction());

        // Uploads go to the plugin folder's upload script, with or without an extension.
        ForumStatus upload = status("xf", 3);
        upload.tapatalkForum.setUrl("https://board.example/forum ");
        assertEquals("https://board.example/forum/mobiquo/upload.php", upload.getFullUploadUrl());
        // A trailing slash is not doubled; folder "tapatalk" replaces mobiquo, and ext "none"
        // leaves the script name upload with no extension.
        upload.tapatalkForum.setUrl("https://board.example/forum/");
        upload.tapatalkForum.setFolder("tapatalk");
        upload.tapatalkForum.setExt("none");
        assertEquals("https://board.example/forum/tapatalk/upload", upload.getFullUploadUrl());
    }
}
