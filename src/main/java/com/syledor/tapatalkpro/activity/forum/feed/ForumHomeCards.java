/*
 * Puts the forum home cards on the feed owner's adapter and fills each from its own asynchronous
 * request. add appends the card names to the adapter's items in a fixed order and starts one load
 * per card. Each load stores its data on the adapter, then calls show, which refreshes that card
 * or removes it. The inbox needs two requests in turn: the box list, then that box's messages.
 * Cards are found again by name, so loads may finish in any order.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.activity.forum.subforum.ForumBrowseFragment;
import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.callback.SubforumLoader;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The feed tab's cards of the forum's own lists, each read from the forum: its subforums, the
 * subforums the user follows, the user's inbox and who is online. A card is added where it applies
 * (the user's own lists once logged in) and goes again when its list comes back empty.
 */
class ForumHomeCards {

    private final ForumFeedFragment owner;
    private final ForumStatus forumStatus;

    ForumHomeCards(ForumFeedFragment owner) {
        this.owner = owner;
        this.forumStatus = owner.forumStatus;
    }

    /** Adds the cards that apply to the user and starts loading their lists. */
    void add() {
        // Guest access or a login loads the forum list and online users, but the subscribed list
        // and inbox need a login. A guest on a guest-open forum gets two cards and a logged-in
        // user gets all four, in the order forums, subscribed, inbox, online.
        boolean canRead = forumStatus.isGuestOkay() || forumStatus.isLogin();
        if (canRead) {
            owner.adapter.getItems().add("item_forum_forums");
            loadSubforums();
        }
        if (forumStatus.isLogin()) {
            owner.adapter.getItems().add("item_forum_subscribed_forums");
            owner.adapter.getItems().add("item_inbox");
            loadSubscribedSubforums();
            loadInbox();
        }
        if (canRead) {
            owner.adapter.getItems().add("item_currently_online");
            loadOnlineUsers();
        }
    }

    /** Shows the card with its list, or takes it off the feed when the list is empty. */
    private void show(String card, List<?> list) {
        // The index is looked up at call time, since earlier removals shift it: with forums,
        // subscribed, inbox and online in that order, removing an empty subscribed card moves
        // inbox up one place.
        int at = owner.adapter.getItems().indexOf(card);
        // A detached fragment or a card already gone means nothing is changed.
        if (owner.getActivity() == null || at < 0) {
            return;
        }
        // A null list counts as empty, which is how failed loads drop their card.
        if (list == null || list.isEmpty()) {
            owner.adapter.getItems().remove(at);
            owner.adapter.notifyItemRemoved(at);
        } else {
            owner.adapter.notifyItemChanged(at);
        }
    }

    /** The forum's top-level subforums (get_forum). */
    private void loadSubforums() {
        ForumBrowseFragment.requestSubforums(forumStatus, owner.activity, new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse response) {
                ArrayList<Subforum> top = ForumBrowseFragment.storeSubforums(response, forumStatus);
                // A null result becomes an empty list, so the adapter gets a non-null list and
                // show drops the card.
                if (top == null) {
                    top = new ArrayList<>();
                }
                owner.adapter.setSubforums(top);
                show("item_forum_forums", top);
            }
        });
    }

    /** The subforums the user follows (get_subscribed_forum with the stored ones). */
    private void loadSubscribedSubforums() {
        // Loads on an io thread and delivers on the main thread, where the adapter and its notify
        // calls run.
        new SubforumLoader(forumStatus, owner.activity).loadSubforums()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Subforum>>() {
                    @Override
                    public void call(ArrayList<Subforum> subforums) {
                        // The adapter gets its own copy, while show only checks the emitted list
                        // for emptiness.
                        owner.adapter.setSubscribedForums(new ArrayList<>(subforums));
                        show("item_forum_subscribed_forums", subforums);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error is handled like an empty list and removes the subscribed card.
                        show("item_forum_subscribed_forums", null);
                    }
                });
    }

    /** The first messages of the user's inbox (get_box_info, then get_box). */
    private void loadInbox() {
        new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
            @Override
            public void onResponse(EngineResponse<HashMap> response) {
                String boxId = null;
                // A missing response or a "list" value that is not an array counts as no boxes,
                // leaving boxId null.
                Object boxes = response.getResponse() == null ? null : response.getResponse().get("list");
                for (Object box : boxes instanceof Object[] ? (Object[]) boxes : new Object[0]) {
                    MapConfigReader reader = new MapConfigReader((HashMap) box);
                    // If several boxes have the INBOX type, the last one found wins.
                    if ("INBOX".equals(reader.getString("box_type", ""))) {
                        boxId = reader.getString("box_id", "");
                    }
                }
                // Without an inbox the card is removed and get_box is never sent.
                if (boxId == null) {
                    show("item_inbox", null);
                    return;
                }
                loadMessages(boxId);
            }
        }, forumStatus, owner.activity, null).call("get_box_info", new ArrayList<Object>());
    }

    /**
     * Second inbox step: sends get_box with the box id, then 0 and 4, and turns each returned map
     * into a message of that box.
     */
    private void loadMessages(final String boxId) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(boxId);
        params.add(0);
        params.add(4);
        new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
            @Override
            public void onResponse(EngineResponse<HashMap> response) {
                List<PrivateMessage> messages = new ArrayList<>();
                // As with the box list, a missing or non-array list yields no messages and removes
                // the card.
                Object list = response.getResponse() == null ? null : response.getResponse().get("list");
                for (Object item : list instanceof Object[] ? (Object[]) list : new Object[0]) {
                    messages.add(PrivateMessage.fromMap((HashMap) item, boxId, true));
                }
                owner.adapter.setPrivateMessages(messages);
                show("item_inbox", messages);
            }
        }, forumStatus, owner.activity, null).call("get_box", params);
    }

    /** The members online now (get_online_users). */
    private void loadOnlineUsers() {
        new OnlineUsers(owner.activity, forumStatus).loadOnlineUsers(0, 9, new OnlineUsers.OnlineUsersCallback() {
            @Override
            public void onResult(boolean success, String errorMessage, int totalMember, List<UserBean> result) {
                // The result goes to the adapter whatever success says, and a null or empty result
                // removes the card.
                owner.adapter.setOnlineUsers(result);
                show("item_currently_online", result);
            }
        });
    }
}
