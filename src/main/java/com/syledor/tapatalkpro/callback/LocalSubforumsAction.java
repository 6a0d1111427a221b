/*
 * Rebuilds the owning SubforumLoader's shared subforums list from the local database and emits
 * that list, as the first step of SubforumLoader.loadSubforums.
 */
package com.syledor.tapatalkpro.callback;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import rx.Emitter;
import rx.functions.Action1;

class LocalSubforumsAction implements Action1<Emitter<ArrayList<Subforum>>> {
    final SubforumLoader owner;

    @Override
    public void call(Emitter<ArrayList<Subforum>> emitter) {
        // Clearing first means each run starts from the database alone, dropping whatever earlier
        // runs added.
        this.owner.subforums.clear();
        ArrayList<Subforum> subforumList = DaoManager.getSubforumDao().getSubforumsByForumId(this.owner.forumStatus.getForumId());
        if (!StringUtils.isEmpty((Collection) subforumList)) {
            Iterator iterator = subforumList.iterator();

            while (iterator.hasNext()) {
                Subforum subforum = (Subforum) iterator.next();
                // Only sub-only or link subforums from the database are added here.
                if (subforum.isSubOnly() || subforum.isLinkSubforum()) {
                    this.owner.subforums.add(subforum);
                }
            }
        }

        // Emits the owner's list itself, not a copy, so later steps keep changing the same object.
        emitter.onNext(this.owner.subforums);
        emitter.onCompleted();
    }

    LocalSubforumsAction(SubforumLoader owner) {
        this.owner = owner;
    }
}
