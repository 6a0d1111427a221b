/*
 * Reports, for a forum's group chat, who posted recently and how many messages count. loadUsers
 * chains ThreadOnSubscribe, which finds the chat thread, into UsersOnSubscribe, which reads its
 * messages from Firebase; both read the application context stored here.
 */
package com.syledor.tapatalkpro.account;

import android.content.Context;

import com.ralberia.chatsdk.dao.BThread;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.syledor.tapatalkpro.bean.UserBean;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;

public class ThreadUsersLoader {

    /**
     * A new instance means no users and a count of 0, which is what the null thread, timeout,
     * cancelled read and null snapshot paths emit.
     */
    public static class ThreadUsers {
        private ArrayList<UserBean> users = new ArrayList<>();

        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setUsers(ArrayList<UserBean> users) {
            this.users = users;
        }

        public ArrayList<UserBean> getUsers() {
            // Never returns null, even after setUsers was given null.
            if (users == null) { users = new ArrayList<>(); }
            return users;
        }
    }

    Context context;

    public ThreadUsersLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public Observable<ThreadUsers> loadUsers (int forumId){
        return Observable.create(new ThreadOnSubscribe(this, forumId))
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        BThread thread = (BThread) o;
                        // A null thread, meaning no room was found, ends with an empty result
                        // instead of a Firebase read.
                        return thread == null ? Observable.just(new ThreadUsers()) : loadUsersForThread(thread);
                    }
                });
    }

    private Observable<ThreadUsers> loadUsersForThread(BThread thread) {
        return Observable.create(new UsersOnSubscribe(this, thread));
    }

    /**
     * Exceptions are swallowed because both the listener's answer and the timeout remove the same
     * listener.
     */
    final void removeListenerSafely (Query query, ValueEventListener listener) {
        try {
            query.removeEventListener(listener);
        } catch (Exception e) {
            // quietly
        }
    }

}
