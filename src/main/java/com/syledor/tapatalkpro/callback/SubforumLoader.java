/*
 * Builds the list of subforums shown for one forum by running four steps in sequence, each working
 * on the shared subforums field and ignoring the value emitted by the step before.
 * LocalSubforumsAction resets the list from the database, loadSubscribedSubforums merges the
 * forum's stored subscribed subforums, loadSubscribedSubforumsFromServer reconciles with the
 * server when the forum supports it, and loadLocalSubforums drops entries missing from the local
 * forum data and saves the result. Because each step emits once and completes, each flatMap starts
 * the next step once.
 */
package com.syledor.tapatalkpro.callback;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.SubforumDao;
import com.syledor.tapatalkpro.util.StringUtils;

import common.base.util.helper.StringHelper;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.ArrayList;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SubforumLoader {
    ForumStatus forumStatus;
    Context context;
    /**
     * Shared state of the loadSubforums chain; every step mutates and emits this same list.
     */
    ArrayList<Subforum> subforums = new ArrayList<>();

    private Observable<ArrayList<Subforum>> loadLocalSubforums() {
        return Observable.create(new Action1<Emitter<ArrayList<Subforum>>>() {
            @Override
            public void call(Emitter<ArrayList<Subforum>> emitter) {
                // Queries this forum's rows with IsForumData true, passed with the Name property
                // to StringHelper.listOrderBy.
                AbstractDao snc = DaoManager.getSubforumDao();
                int fid = forumStatus.getId();
                ArrayList<Subforum> localSubforums = (ArrayList) StringHelper.listOrderBy(snc.queryBuilder().where(SubforumDao.Properties.TapatalkForumId.eq(fid), SubforumDao.Properties.IsForumData.eq(true)), new Property[]{SubforumDao.Properties.Name});

                removedSubforums.clear();
                // An empty query result removes nothing, so the list survives when no local forum
                // data exists. Otherwise each entry not found by contains is removed: with
                // subforums [A, B] and local rows [A], B is removed and the list is saved.
                if (!StringUtils.isEmpty(localSubforums)) {
                    for (Subforum subforum : subforums) {
                        if (!localSubforums.contains(subforum)) {
                            removedSubforums.add(subforum);
                        }
                    }
                }
                // Saving only when something was removed avoids a database write and a
                // subscription call on every load.
                if (!StringUtils.isEmpty(removedSubforums)) {
                    subforums.removeAll(removedSubforums);
                    saveSubforums();
                }

                emitter.onNext(subforums);
                emitter.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private Observable<ArrayList<Subforum>> loadSubscribedSubforumsFromServer() {
        return Observable.create(new Action1<Emitter<ArrayList<Subforum>>>() {
            @Override
            public void call(Emitter<ArrayList<Subforum>> emitter) {
                SubscribeResponseHandler handler = new SubscribeResponseHandler(SubforumLoader.this, emitter);
                SubscribedForumLoader loader = new SubscribedForumLoader(forumStatus, context, handler);
                // The server step runs only for API level 3 or higher with subscription support;
                // otherwise it emits an empty list, which clears nothing because the next step
                // ignores its input.
                if (forumStatus.getApiLevel() >= 3 && forumStatus.isSubscribeForum()) {
                    loader.loadSubscribedForums();
                } else {
                    emitter.onNext(new ArrayList<Subforum>());
                    emitter.onCompleted();
                }
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private Observable<ArrayList<Subforum>> loadSubscribedSubforums() {
        return Observable.create(new Action1<Emitter<ArrayList<Subforum>>>() {
            @Override
            public void call(Emitter<ArrayList<Subforum>> emitter) {
                ArrayList<Subforum> localSubForums = forumStatus.tapatalkForum.getSubscribeSubForums();
                //merge data
                if (localSubForums != null) {
                    for (Subforum subforum : localSubForums) {
                        // Entries already present, forum-data entries and those that are neither
                        // sub-only nor link are skipped, so no duplicates are added.
                        if (!subforums.contains(subforum) && !subforum.getForumData()) {
                            if (subforum.isSubOnly() || subforum.isLinkSubforum()) {
                                subforums.add(subforum);
                            }
                        }
                    }
                }
                emitter.onNext(subforums);
                emitter.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public Observable<ArrayList<Subforum>> loadSubforums() {
        return Observable.create(new LocalSubforumsAction(this), Emitter.BackpressureMode.BUFFER)
                .flatMap(new Func1<ArrayList<Subforum>, Observable<ArrayList<Subforum>>>() {
                    @Override
                    public Observable<ArrayList<Subforum>> call(ArrayList<Subforum> subforums) {
                        return loadSubscribedSubforums();
                    }
                })
                .flatMap(new Func1<ArrayList<Subforum>, Observable<ArrayList<Subforum>>>() {
                    @Override
                    public Observable<ArrayList<Subforum>> call(ArrayList<Subforum> subforums) {
                        return loadSubscribedSubforumsFromServer();
                    }
                })
                .flatMap(new Func1<ArrayList<Subforum>, Observable<ArrayList<Subforum>>>() {
                    @Override
                    public Observable<ArrayList<Subforum>> call(ArrayList<Subforum> subforums) {
                        return loadLocalSubforums();
                    }
                });
    }

    public SubforumLoader(ForumStatus status, Context context) {
        this.context = context.getApplicationContext();
        this.forumStatus = status;
    }

    /**
     * Scratch list for loadLocalSubforums, cleared at the start of each run.
     */
    private ArrayList<Subforum> removedSubforums = new ArrayList<>();

    /**
     * Writes the whole list, not only the changes, then passes it to SubforumSubscriptionManager
     * with the forum's TapatalkForum.
     */
    private void saveSubforums() {
        DaoManager.getSubforumDao().insertOrReplaceInTx(subforums);
        new SubforumSubscriptionManager(context).subscribeSubforums(forumStatus.tapatalkForum, subforums);
    }
}
