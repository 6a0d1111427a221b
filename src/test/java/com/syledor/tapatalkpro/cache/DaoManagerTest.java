/*
 * Exercises the DaoManager singleton against the SQLite database of each Robolectric test
 * application. The tests store subforum rows for two forums and read them back by forum, by parent
 * and by id, and store followed users from a comma-separated id list and then change them one by
 * one.
 */
package com.syledor.tapatalkpro.cache;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * DaoManager over SQLite under Robolectric: subforums stored per forum and read back by parent,
 * by id and replaced by id; followed users stored from an id list and removed by id.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {

    private final DaoManager dao = DaoManager.getInstance();

    /** Each test has its own application and database: drop the session of an earlier test. */
    @Before
    public void newDatabase() throws Exception {
        // The field is private and static, so it is reached by reflection; set(null, null) works
        // because the instance argument is ignored for a static field.
        Field session = DaoManager.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, null);
    }

    private static Subforum subforum(String forumId, String id, String name, String parent) {
        Subforum subforum = new Subforum();
        subforum.setTapatalkForumId(forumId);
        subforum.setSubforumId(id);
        subforum.setName(name);
        subforum.setParentForumId(parent);
        return subforum;
    }

    /**
     * Keeps the query's order, so the list comparisons below check order as well as content.
     */
    private static List<String> names(List<Subforum> subforums) {
        List<String> names = new ArrayList<>();
        for (Subforum subforum : subforums) {
            names.add(subforum.getName());
        }
        return names;
    }

    @Test
    public void subforumsRoundTripPerForum() {
        // Four rows: three in forum 9 (General at the top with parent -1, Talk and News under 1)
        // and one in forum 10 whose subforum id 2 matches News, so every read must filter by forum
        // as well as by id.
        dao.insertOrReplaceInTx(subforum("9", "1", "General", "-1"), subforum("9", "3", "Talk", "1"),
                subforum("9", "2", "News", "1"), subforum("10", "2", "Elsewhere", "1"));

        // News comes before Talk although Talk was stored first; after the rename below Chat sorts
        // before News, so children come back in name order, not subforum-id order.
        assertEquals(Arrays.asList("News", "Talk"), names(dao.getChildSubforums(9, "1")));
        assertEquals("Elsewhere", dao.getSubforum(10, "2").getName());
        assertEquals(3, dao.getSubforums(9).size());
        // An unknown subforum id gives null, not an exception.
        assertNull(dao.getSubforum(9, "99"));

        // Stored again under its row id, a subforum is replaced, not doubled.
        Subforum talk = dao.getSubforum(9, "3");
        // talk was read back from the database, so it carries its row id; storing it again
        // replaces that row, which keeps the count at 3 and moves the renamed Chat ahead of News.
        talk.setName("Chat");
        dao.insertOrReplaceInTx(talk);
        assertEquals(Arrays.asList("Chat", "News"), names(dao.getChildSubforums(9, "1")));
        assertEquals(3, dao.getSubforums(9).size());

        // Deleting forum 9's subforums leaves forum 10's single row in place.
        dao.deleteSubforums(9);
        assertTrue(dao.getSubforums(9).isEmpty());
        assertEquals(1, dao.getSubforums(10).size());
    }

    @Test
    public void followedUsersFromIdListAndRemoved() {
        // Entries are comma separated: 12 and 7 end up followed, "abc" does not stop the later
        // entries, and the entry " 5" with its leading space does not make 5 followed.
        dao.saveFollowing("12,abc, 5,0,7");
        assertTrue(dao.isFollowing(new UserBean(12, 0, 0)));
        assertTrue(dao.isFollowing(new UserBean(7, 0, 0)));
        assertFalse(dao.isFollowing(new UserBean(5, 0, 0)));

        // Removing 12 leaves 7 followed, and a single id can be added on its own.
        dao.removeFollowingAuId(12);
        assertFalse(dao.isFollowing(new UserBean(12, 0, 0)));
        assertTrue(dao.isFollowing(new UserBean(7, 0, 0)));
        dao.addFollowingAuId(40);
        assertTrue(dao.isFollowing(new UserBean(40, 0, 0)));
    }
}
