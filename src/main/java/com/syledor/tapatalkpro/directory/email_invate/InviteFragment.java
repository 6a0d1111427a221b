/*
 * Hosts the list of matched people for the email contact screen and drives invites and follows for
 * them. Setup in onActivityCreated runs only inside EmailContactActivity. It reads the type and
 * sender details from the arguments built by newInstance, creates the InviteApi, the follow
 * sender, the invited-email set and the adapter, and then asks the activity to load contacts.
 * Later calls feed results in through onUsersLoaded and applySubtitle and start the bulk actions
 * sendInvites and inflateNoData. Outside that activity the objects built here stay null, which is
 * why the public methods check for null first.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import android.os.Bundle;

import app.base.RecyclerFragment;
import com.syledor.tapatalkpro.api.FollowUsers;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.HashSet;
import java.util.List;

public class InviteFragment extends RecyclerFragment {
    public static int defaultType;
    String senderUsername;
    String senderEmail;
    private PersonListAdapter adapter;
    InviteApi presenter;
    private int type;
    // email
    HashSet<String> invitedEmails;
    private FollowUsers inviteSender;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof EmailContactActivity) {
            Bundle args = getArguments();
            this.type = args.getInt("extra_type", defaultType);
            this.senderUsername = args.getString("extra_sender_username", "");
            this.senderEmail = args.getString("extra_sender_email", "");
            presenter = new InviteApi(activity);
            inviteSender = new FollowUsers(activity);
            // Holds the emails invited by single-row clicks during this fragment's life;
            // onUsersLoaded uses it to mark those users again after the list is replaced.
            invitedEmails = new HashSet<>();

            refreshLayout.setEnabled(false);
            recyclerView.setLoadingMoreEnabled(false);
            // Type 1 puts the adapter in invite mode; any other type shows follow buttons.
            adapter = new PersonListAdapter(activity, type == 1);
            adapter.setListener(new InviteEmailListener(this));
            CustomizeLinearLayoutManager layoutManager = new CustomizeLinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            ((EmailContactActivity) activity).loadContacts();
        }
    }

    /**
     * Joins the non-empty emails of every listed user with commas and sends one invite request;
     * for example, emails "a", "" and "b" give "a,b". With no users, an empty string is still
     * sent. presenter and adapter are created together, so checking presenter covers both.
     */
    public void sendInvites() {
        if (presenter != null) {
            List<UserBean> users = adapter.getUsers();
            String emails = "";
            if (!StringUtils.isEmptyList(users)) {
                StringBuilder builder = new StringBuilder("");
                boolean first = true;
                for (UserBean user : users) {
                    if (!StringUtils.isEmpty((CharSequence) user.getEmail())) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append(",");
                        }
                        builder.append(user.getEmail());
                    }
                }
                emails = builder.toString();
            }
            presenter.sendInvites(emails, senderUsername, senderEmail);
        }
    }

    public static InviteFragment newInstance(int type, String senderUsername, String senderEmail) {
        InviteFragment fragment =  new InviteFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putString("extra_sender_username", senderUsername);
        args.putString("extra_sender_email", senderEmail);
        fragment.setArguments(args);
        return fragment;
    }

    public int getUserCount() {
        return adapter == null ? 0 : adapter.getUsers().size();
    }

    public boolean hasUsers() {
        return adapter != null && adapter.getUsers().size() > 0;
    }

    public boolean isAllInvited() {
        if (adapter == null) return false;
        return adapter.allInvited();
    }

    public void markAllFollowed() {
        if (adapter != null) adapter.setAllFollowed(true);
    }

    public void showEmptyState() {
        showNoData(getString(R.string.search_directory_result), R.drawable.empty_search);
    }

    public void onUsersLoaded(List<UserBean> users) {
        // Calls made before setup or with a null list are dropped, and the shown list stays
        // unchanged.
        if (invitedEmails == null || adapter == null || users == null) return;
        for (UserBean user : users) {
            if (invitedEmails.contains(user.getEmail())) user.setInvited(true);
        }
        adapter.setUsers(users);
    }

    public void applySubtitle(String searchName) {
        if (adapter != null) {
            adapter.setKeyword(searchName);
        }
    }

    /**
     * Collects the au ids of listed users not yet followed, joined by commas, and follows them all
     * in one call; for example, users 5 (followed), 7 and 9 give "7,9". inviteSender is set up
     * alongside adapter, so this check covers both.
     */
    public void inflateNoData() {
        if (inviteSender != null) {
            List<UserBean> users = adapter.getUsers();
            String userIds = "";
            if (!StringUtils.isEmptyList(users)) {
                StringBuilder builder = new StringBuilder("");
                boolean first = true;
                for (UserBean user : users) {
                    if (user.isFollowing()) {
                        continue;
                    }
                    if (first) {
                        first = false;
                    } else {
                        builder.append(",");
                    }
                    builder.append(user.getAuid());
                }
                userIds = builder.toString();
            }
            inviteSender.followUsers(userIds, null);
        }
    }
}
