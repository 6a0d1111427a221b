package com.syledor.tapatalkpro.forum.conversation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.account.ConversationRepository;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.MessageDao;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * One forum conversation: its subject, its participants (a tap lists them), its messages (a tap
 * quotes one into the reply) and the quick-reply bar (reply_conversation). The menu marks the
 * conversation unread. Arguments: "conversation" or "conv_id", as TkConversationActivity hands
 * them on.
 */
public class ConversationDetailFragment extends BaseFragment
        implements ConversationDetailReplyView.OnConversationDetailReplyListener {

    private static final int MENU_MARK_UNREAD = 1;
    private static final int MAX_MESSAGES = 1000;

    private ForumToolbarActivity activity;
    private String convId;
    private Conversation conversation;
    private TextView subjectView;
    private TextView participantsView;
    private SwipeRefreshLayout refreshLayout;
    private ConversationDetailReplyView replyView;
    private final ArrayList<Conversation.Message> messages = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversation_detail_layout, container, false);
        subjectView = (TextView) view.findViewById(R.id.title);
        participantsView = (TextView) view.findViewById(R.id.userlist_title);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
        replyView = new ConversationDetailReplyView(getActivity(), null, 0);
        replyView.setOnConversationDetailReplyListener(this);
        ((ViewGroup) view.findViewById(R.id.card_reply_layout)).addView(replyView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadConversation();
            }
        });
        participantsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conversation != null) {
                    ParticipatesActivity.start(activity, activity.getStatus().getId(), conversation);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ForumToolbarActivity) getActivity();
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Conversation given = (Conversation) args.getSerializable("conversation");
        convId = args.getString("conv_id");
        if (StringUtils.isEmpty(convId) && given != null) {
            convId = given.getConv_id();
        }
        if (given != null) {
            subjectView.setText(given.getConv_subject());
            activity.setTitle(given.getConv_subject());
        }
        loadConversation();
    }

    /** Reads the conversation with its messages; the server marks it read. */
    private void loadConversation() {
        ForumStatus forumStatus = activity.getStatus();
        if (forumStatus == null || StringUtils.isEmpty(convId)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        new ConversationRepository(activity, forumStatus).getConversation(convId, 0, MAX_MESSAGES - 1)
                .compose(this.<Conversation>bindToLifecycle())
                .subscribe(new Subscriber<Conversation>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.pm_load_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(Conversation loaded) {
                        refreshLayout.setRefreshing(false);
                        showConversation(loaded);
                    }
                });
    }

    private void showConversation(Conversation loaded) {
        conversation = loaded;
        subjectView.setText(loaded.getConv_subject());
        activity.setTitle(loaded.getConv_subject());
        StringBuilder names = new StringBuilder();
        for (Participant participant : loaded.getPartcipated().values()) {
            names.append(names.length() > 0 ? ", " : "").append(participant.getUserName());
        }
        participantsView.setText(getString(R.string.conversation_participants, names.toString()));
        replyView.setVisibility(loaded.isCan_reply() ? View.VISIBLE : View.GONE);
        messages.clear();
        messages.addAll(loaded.getMessages());
        adapter.notifyDataSetChanged();
        activity.invalidateOptionsMenu();
        updateInboxRow(false);
    }

    /**
     * Writes the conversation's read state and its newest message into the inbox's stored row,
     * then has the inbox read its rows again.
     */
    private void updateInboxRow(boolean unread) {
        List<CachedMessage> rows = DaoManager.getMessageDao().queryBuilder().where(
                MessageDao.Properties.Tid.eq(String.valueOf(UserSession.getInstance().getTapatalkId())),
                MessageDao.Properties.Fid.eq(String.valueOf(activity.getStatus().getId())),
                MessageDao.Properties.Msg_type.eq(0), // conversation rows
                MessageDao.Properties.Msg_id.eq(convId)).list();
        for (CachedMessage row : rows) {
            row.setConvNewPost(unread);
            if (!messages.isEmpty()) {
                row.setShortContent(messages.get(messages.size() - 1).content);
                row.setContent(row.getShortContent());
                row.setSpannedContent(null); // the text the inbox row built from the old one
            }
        }
        DaoManager.getMessageDao().insertOrReplaceInTx(rows);
        ForumUtils.postEvent(new EventMessage("refresh_inbox"));
    }

    /** Sends the text of the quick-reply bar and reloads the messages. */
    @Override
    public void onReplyClick() {
        final String text = replyView.getEditText().trim();
        if (text.length() == 0 || activity.getStatus() == null) {
            return;
        }
        ArrayList<Object> params = new ArrayList<>();
        params.add(convId);
        params.add(text.getBytes());
        replyView.getProgressBar().setVisibility(View.VISIBLE);
        new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
            @Override
            public void onResponse(EngineResponse<HashMap> response) {
                replyView.getProgressBar().setVisibility(View.GONE);
                boolean success = response.isSuccess() && response.getResponse() != null
                        && new MapConfigReader(response.getResponse()).getBoolean("result", false);
                if (!success) {
                    Toast.makeText(activity, R.string.pm_send_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                replyView.getEditContent().setText("");
                EventMessage event = new EventMessage("refresh_inbox");
                ForumUtils.postEvent(event);
                loadConversation();
            }
        }, activity.getStatus(), activity, null).call("reply_conversation", params);
    }

    /** Moves the focus to the reply field. */
    @Override
    public void onShowAllClick() {
        replyView.getEditContent().requestFocus();
    }

    /** Puts the quoted message into the reply bar. */
    private void quote(Conversation.Message message) {
        new ConversationRepository(activity, activity.getStatus()).getQuoteConversation(convId, message.msgId)
                .compose(this.<String>bindToLifecycle())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String quote) {
                        replyView.getEditContent().append(quote);
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (conversation != null) {
            menu.add(0, MENU_MARK_UNREAD, 0, R.string.mark_unread);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_MARK_UNREAD) {
            new ConversationRepository(activity, activity.getStatus()).markConversationUnread(convId)
                    .compose(this.<Boolean>bindToLifecycle())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Boolean done) {
                            updateInboxRow(true);
                            activity.finish();
                        }
                    });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            loadConversation();
        }
    }

    /** The messages: author, time and text; a tap quotes the message. */
    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final ImageView avatarView;
            final TextView nameView, timeView, contentView;

            Holder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.notificationmessage_usericon);
                nameView = (TextView) itemView.findViewById(R.id.notificationmessage_username);
                timeView = (TextView) itemView.findViewById(R.id.notificationmessage_time);
                contentView = (TextView) itemView.findViewById(R.id.notificationmessage_content);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            quote(messages.get(getAdapterPosition()));
                        }
                    }
                });
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.conversation_message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Conversation.Message message = messages.get(position);
            Participant author = conversation.getPartcipated().get(message.authorId);
            holder.nameView.setText(author == null
                    ? getString(R.string.conversation_no_participant_name) : author.getUserName());
            holder.timeView.setText(AppHelpers.formatRelativeTime(holder.itemView.getContext(), message.timestamp));
            holder.contentView.setText(message.content);
            ImageLoader.loadAvatar(author == null ? null : author.getIcon_url(), holder.avatarView,
                    ThemeSettings.isLightTheme(holder.itemView.getContext()) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
        }

        @Override
        public int getItemCount() {
            return conversation == null ? 0 : messages.size();
        }
    }
}
