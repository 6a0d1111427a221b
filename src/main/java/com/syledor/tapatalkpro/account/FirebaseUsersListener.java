/*
 * Answers the one-shot Firebase read started by UsersOnSubscribe, turning a thread's recent
 * message children into a ThreadUsers with up to seven distinct senders and a count of the
 * messages left after own, deleted and cleared ones are subtracted. It shares a one-element
 * boolean array with TimeoutTask, and clearing it on any answer keeps the timeout from emitting a
 * second result. Parsing runs on the ChatExecutor, so the subscriber gets onNext and onCompleted
 * on that executor's thread rather than on the Firebase callback thread.
 */
package com.syledor.tapatalkpro.account;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tools.json.MapConfigReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RunnableFuture;

import rx.Subscriber;

class FirebaseUsersListener implements ValueEventListener {

    /**
     * In-flight flag shared with TimeoutTask: index 0 is true while the read waits for an answer,
     * and it is set false here on either outcome.
     */
    final boolean[] loadedFlag;

    final Subscriber<? super ThreadUsersLoader.ThreadUsers> subscriber;

    final Query query;

    final UsersOnSubscribe owner;

    FirebaseUsersListener(UsersOnSubscribe owner, boolean[] loadedFlag, Query query, Subscriber<? super ThreadUsersLoader.ThreadUsers> subscriber) {
        this.owner = owner;
        this.loadedFlag = loadedFlag;
        this.query = query;
        this.subscriber = subscriber;
    }

    @Override
    public void onDataChange(final DataSnapshot snapshot) {
        // The flag is cleared and the listener removed before anything else, so a timeout that
        // fires meanwhile sees the read as answered and stays silent.
        loadedFlag[0] = false;
        owner.loader.removeListenerSafely(query, this);

        // newTaskFor with a null result wraps the parse as a RunnableFuture, which
        // ChatExecutor.execute runs at the end of this method.
        RunnableFuture<Void> future =
                ChatExecutor.getInstance().getExecutor().newTaskFor(new Runnable() {
                    @Override
                    public void run() {

                        ThreadUsersLoader.ThreadUsers result = new ThreadUsersLoader.ThreadUsers();

                        if (snapshot != null) {

                            // The count starts from every child, including ones that are not maps,
                            // and the checks below only subtract: 10 children with 2 by the
                            // current user and 1 marked deleted give 7.
                            int count = (int) snapshot.getChildrenCount();

                            ArrayList<UserBean> userList =  new ArrayList<>();

                            for (DataSnapshot aSnapshot : snapshot.getChildren()) {

                                if (aSnapshot != null && aSnapshot.getValue() instanceof HashMap) {
                                    MapConfigReader configReader =
                                            new MapConfigReader((HashMap<String, Object>) aSnapshot.getValue());

                                    // Adding is allowed while the list holds six or fewer, so it
                                    // stops at seven users; duplicates, as UserBean.equals judges
                                    // them, are skipped.
                                    if (configReader.hasKey("uid") && userList.size() <= 6) {
                                        UserBean user = new UserBean();
                                        user.setAuid(configReader.getInt("uid", 0));
                                        user.setTapaUsername(configReader.getString("userName", ""));
                                        user.setFuid(configReader.getInt("fuid", 0));
                                        user.setForumUsername(configReader.getString("fname", ""));
                                        if (!userList.contains(user)) { userList.add(user); }
                                    }

                                    if (configReader.getInt("uid", 0)
                                            .equals(UserSession.getInstance().getAuid())) {
                                        count--;
                                    }

                                    if (configReader.hasKey("deleted")) {
                                        count--;
                                    }

                                    // A time at or before the thread's clear time takes the
                                    // message off the count; a time that is not a Long throws
                                    // ClassCastException, which is ignored and leaves the count as
                                    // is.
                                    try {
                                        if (configReader.hasKey("time")
                                                && (Long) configReader.getObject("time")
                                                <= owner.thread
                                                .getClearTime()
                                                .getTime()) {
                                            count--;
                                        }
                                    } catch (Exception ignored) {
                                        // quietly
                                    }
                                }

                                // Set again after each child; with no children the result keeps
                                // its empty list and a count of 0, as it does for a null snapshot.
                                result.setUsers(userList);
                                result.setCount(count);
                            }
                        }

                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }, null);

        ChatExecutor.getInstance().execute(future);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        loadedFlag[0] = false;
        owner.loader.removeListenerSafely(query, this);

        // A cancelled read still ends the stream normally, with an empty result instead of an
        // error.
        ThreadUsersLoader.ThreadUsers result = new ThreadUsersLoader.ThreadUsers();

        subscriber.onNext(result);
        subscriber.onCompleted();
    }

}
