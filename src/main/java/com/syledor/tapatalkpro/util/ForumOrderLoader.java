/*
 * Builds the following list's order on subscription: load reads the stored forums through
 * AccountOrder, merges them with the list now on screen, and emits one ForumSortResult that also
 * carries each forum's subforums keyed by forum id. Items come back as the stored objects, so
 * fresh stored data replaces the displayed copies. indexOf does all matching, comparing forums by
 * id. The context field is the only shared state; release clears it, after which a load completes
 * with no item.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.ForumSortResult;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.AccountOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * Reads the followed forums from the database for the following list. Forums already on screen
 * keep the on-screen order; forums new to the list come first, in the stored sort order. A null
 * current list gives the stored sort order as it is.
 */
public class ForumOrderLoader {
    /**
     * Cleared by release; each load copies it into a local first, so clearing it during a load
     * does not affect that load.
     */
    private Context context;

    public ForumOrderLoader(Context context) {
        this.context = context;
    }

    public Observable<ForumSortResult> load(final List<ForumListItem> current) {
        // Nothing runs until subscription, and each subscriber triggers its own database read;
        // BUFFER keeps the single result if the subscriber has not yet requested it.
        return Observable.create(new Action1<Emitter<ForumSortResult>>() {
            @Override
            public void call(Emitter<ForumSortResult> emitter) {
                Context ctx = context;
                // A released loader completes without emitting, so subscribers must handle an
                // empty stream.
                if (ctx == null) {
                    emitter.onCompleted();
                    return;
                }
                ArrayList<ForumListItem> stored = AccountOrder.loadAccounts(ctx);
                ArrayList<ForumListItem> forums = new ArrayList<>();
                // A null list and an empty list both take the stored order unchanged.
                if (current == null || current.isEmpty()) {
                    forums.addAll(stored);
                } else {
                    // Example: stored [A, B, C] and on screen [C, A] give [B] here, then [B, C, A]
                    // after the next loop.
                    for (ForumListItem item : stored) {
                        if (indexOf(current, item) == -1) {
                            forums.add(item);
                        }
                    }
                    // Items on screen that are no longer stored are dropped, because indexOf
                    // returns -1 for them.
                    for (ForumListItem item : current) {
                        int index = indexOf(stored, item);
                        if (index != -1) {
                            forums.add(stored.get(index));
                        }
                    }
                }
                // Only TapatalkForum items get an entry, and a null subforum list is stored as an
                // empty one, so a forum's entry is never null.
                HashMap<Integer, List<Subforum>> subforumMap = new HashMap<>();
                for (ForumListItem item : forums) {
                    if (!(item instanceof TapatalkForum)) continue;
                    TapatalkForum forum = (TapatalkForum) item;
                    ArrayList<Subforum> subforums = forum.getSubscribeSubForumsFilterByName();
                    subforumMap.put(forum.getId(), subforums == null ? new ArrayList<Subforum>() : subforums);
                }
                emitter.onNext(new ForumSortResult(forums, subforumMap));
                emitter.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /** Forums match by id, other items by equals. */
    private static int indexOf(List<ForumListItem> list, ForumListItem item) {
        for (int i = 0; i < list.size(); i++) {
            ForumListItem other = list.get(i);
            // Two forums match when their ids are equal, even if they are different objects; the
            // item's id must be non-null here. A forum against a non-forum falls to item.equals.
            if (item instanceof TapatalkForum && other instanceof TapatalkForum) {
                if (((TapatalkForum) item).getId().equals(((TapatalkForum) other).getId())) return i;
            } else if (item.equals(other)) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the context; later loads complete without a result. */
    public void release() {
        context = null;
    }
}
