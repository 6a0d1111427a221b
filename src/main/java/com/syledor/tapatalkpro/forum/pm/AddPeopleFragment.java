/*
 * Searches forum users for a picker screen. The host activity calls onQueryChanged with each
 * query, and the fragment runs SearchUserAction off the main thread. It drops users whose id is in
 * the added_userIds argument and refills its own list. Tapping a row sets the activity's result to
 * that user and finishes it.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;
import app.base.RecyclerFragment;

import com.syledor.tapatalkpro.action.forumpm.SearchUserAction;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.forum.search.ForumSearchListActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Finds forum users to add to a message or conversation (search_user); users already added
 * ("added_userIds") are left out. Picking one returns it to the caller as "user_id" and
 * "user_name".
 */
public class AddPeopleFragment extends RecyclerFragment implements ForumSearchListActivity.SearchQueryListener {

    private final List<UserBean> users = new ArrayList<>();
    /**
     * An inline adapter over users. Each row is the platform's single-line text item showing the
     * forum user name.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final UserBean user = users.get(position);
            ((TextView) holder.itemView).setText(user.getForumUsername());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // The id goes out as a string, the same form used for the added_userIds check
                    // below.
                    data.putExtra("user_id", String.valueOf(user.getFuid()));
                    data.putExtra("user_name", user.getForumUsername());
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // recyclerView is inherited from RecyclerFragment. The adapter is attached here, once the
        // activity exists.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onQueryChanged(String query) {
        // Without arguments, or without that list, added stays null and no user is filtered out.
        final ArrayList<String> added = getArguments() == null ? null : getArguments().getStringArrayList("added_userIds");
        // The host must be a ForumToolbarActivity so it can supply the forum status. Each query
        // asks for page 1 with 20 users, and bindToLifecycle ties the subscription to the
        // fragment's lifecycle.
        new SearchUserAction(((ForumToolbarActivity) getActivity()).getStatus(), getActivity())
                .searchUsers(query, 1, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<UserBean>>bindToLifecycle())
                .subscribe(new Action1<List<UserBean>>() {
                    @Override
                    public void call(List<UserBean> found) {
                        // Each answer replaces the previous results rather than adding to them.
                        // With several searches in flight, the one that answers last fills the
                        // list.
                        users.clear();
                        for (UserBean user : found) {
                            if (added == null || !added.contains(String.valueOf(user.getFuid()))) {
                                users.add(user);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
