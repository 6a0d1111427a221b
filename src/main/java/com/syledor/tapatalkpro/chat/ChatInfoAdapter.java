/*
 * Shows chat room info in a list made of a settings area, section titles and participant rows, and
 * passes every other item to FeedAdapter. getItemViewType maps each item to a type number,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills it according to the
 * holder's class. The thread and the RoomOptionListener given to the constructor are passed on to
 * the settings and participant holders.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.syledor.tapatalkpro.bean.SectionHeaderItem;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.tapatalk.kontrolkalemicomforum.R;

class ChatInfoAdapter extends FeedAdapter {
    private RoomOptionListener actionListener;
    private BThread thread;

    ChatInfoAdapter(Context activity, BThread thread, RoomOptionListener actionListener) {
        super((Activity) activity, null);
        this.thread = thread;
        this.actionListener = actionListener;
    }

    /**
     * A BUser is checked first and becomes type 2; the exact string "settings" becomes type 0 and
     * a SectionHeaderItem type 1. Anything else uses FeedAdapter's type.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItems().get(position);

        if (item instanceof BUser) {
            return 2;
        }

        if (item.equals("settings"))
            return 0;

        if (item instanceof SectionHeaderItem)
            return 1;

        return super.getItemViewType(position);
    }

    /**
     * Binding is chosen by holder class, not by view type; participant rows also receive the
     * thread.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatRoomViewHolder) {
            ((ChatRoomViewHolder)holder).bind();
        } else if (holder instanceof ParticipantViewHolder) {
            ((ParticipantViewHolder)holder).bind((BUser)getItems().get(position), thread);
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder)holder).bind((SectionHeaderItem)getItems().get(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ChatRoomViewHolder(inflater.inflate(
                        R.layout.layout_chat_setting_area,parent, false), thread, actionListener);
            case 1:
                return new TitleViewHolder(inflater.inflate(R.layout.chat_userlist_title,
                        parent, false));
            case 2:
                // Forum mode and the forum id are worked out each time a participant holder is
                // created, from the thread's entity ID.
                boolean forumMode = androidx.core.app.AppHelpers.isForumRoomId(thread.getEntityID());
                int forumId = androidx.core.app.AppHelpers.getForumIdOfRoom(thread.getEntityID());
                return new ParticipantViewHolder(inflater.inflate(
                        R.layout.chat_info_useritem,parent, false), forumMode, forumId, actionListener);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }
}
