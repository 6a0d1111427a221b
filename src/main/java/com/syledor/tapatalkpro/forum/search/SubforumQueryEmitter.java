/*
 * Runs the subforum name query for ForumSearchFragment: it reads the forum id and the query from
 * the fragment, builds a database query on the subforum table and emits the matching list sorted
 * by name.
 */
package com.syledor.tapatalkpro.forum.search;

import app.data.query.util.StringHelper;

import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.SubforumDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;

import rx.Emitter;
import rx.functions.Action1;

class SubforumQueryEmitter implements Action1 {

    final ForumSearchFragment fragment;

    // Emits the subforums of the current forum whose name contains the query
    @Override
    public void call(Object o) {
        Emitter emitter = (Emitter)o;
        AbstractDao dao = DaoManager.getSubforumDao();

        String searchFilter = fragment.forumStatus.getForumId();
        String searchStr  = fragment.query;
        QueryBuilder queryBuilder = dao.queryBuilder().where(
                SubforumDao.Properties.TapatalkForumId.eq(searchFilter),
                SubforumDao.Properties.Name.like("%" + searchStr + "%"));
        ArrayList result = (ArrayList)StringHelper.listOrderedBy(queryBuilder, new Property[]{
                SubforumDao.Properties.Name
        });
        // A single list is emitted for each subscription, even when it is empty.
        emitter.onNext(result);
    }

    SubforumQueryEmitter(ForumSearchFragment fragment) {
        this.fragment = fragment;
    }
}
