/*
 * Deletes one cached conversation once the user confirms in a dialog. It first removes the
 * conversation from the local cache and from the fragment's list, then updates the empty view and
 * unread badge. After that it fetches the forum status in the background, and only if that
 * succeeds does it ask the forum to delete the conversation. Nothing local is undone if the fetch
 * fails, because onError is empty.
 */
package com.syledor.tapatalkpro.inbox;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.PmBoxIdDao;
import com.syledor.tapatalkpro.cache.PmBoxIdEntity;
import com.syledor.tapatalkpro.action.forumpm.ForumPmComposeAction;
import com.syledor.tapatalkpro.action.forumpm.ForumPmConversationAction;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.List;

class ConversationDeleteListener implements DialogInterface.OnClickListener {

    final CachedMessage conversation;
    final int position;
    final InboxFragment fragment;

    ConversationDeleteListener(InboxFragment inboxFragment, CachedMessage cachedMessage, int position) {
        this.fragment = inboxFragment;
        this.conversation = cachedMessage;
        this.position = position;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        DaoManager.getCachedMessageDao().delete(this.conversation);
        try {
            // position is the index captured when the dialog was built. Any exception from the
            // removal is swallowed, and the cache row is already gone by then.
            this.fragment.adapter.getItems().remove(this.position);
            this.fragment.adapter.notifyDataSetChanged();
        }
        catch (Exception exception) {
        }
        // The empty view is shown only when no rows remain and no page load is pending, since a
        // running load could still add rows.
        if (this.fragment.adapter.getItemCount() == 0 && !this.fragment.isLoadingMore) {
            this.fragment.isEmpty = true;
            this.fragment.showEmptyView();
        }
        // The badge only needs refreshing when the deleted conversation was still counted as
        // unread.
        if (this.conversation.isUnread() || this.conversation.getUnreadFlag() != 0) {
            this.fragment.updateUnreadBadge();
        }
        TapatalkForum forum = new ForumManager().getForumById(this.fragment.activity, this.conversation.getForumId());
        new ForumEngineTask(this.fragment.activity, forum, TapatalkEngine.CallMethod.ASNC).fetchForumStatus(false, new ForumEngineTask.ForumStatusCallback(){

            @Override
            public void onSuccess(ForumStatus forumStatus) {
                // The conversation is dropped from currentItems before the reload so that it does
                // not reappear in the rebuilt list.
                ConversationDeleteListener.this.fragment.currentItems.remove(ConversationDeleteListener.this.conversation);
                ConversationDeleteListener.this.fragment.loadConversations();
                // The fetched status is registered with the shared manager so later lookups for
                // this forum can reuse it.
                ForumStatusManager.getInstance().addForumStatus(forumStatus);
                // Private messages (type 1) are deleted with the box id stored for their forum
                if (ConversationDeleteListener.this.conversation.getConversationType() == 1) {
                    List<PmBoxIdEntity> boxIds = DaoManager.getPmBoxIdDao().queryBuilder().where(PmBoxIdDao.Properties.Fid.eq(ConversationDeleteListener.this.conversation.getForumId())).list();
                    // If no box id is stored for the forum, an empty box id is sent.
                    String boxId = !StringUtils.isEmpty(boxIds) ? boxIds.get(0).getBoxId() : "";
                    new ForumPmConversationAction(ConversationDeleteListener.this.fragment.activity, forumStatus).delete(ConversationDeleteListener.this.conversation.getConversationId(), boxId, null);
                    return;
                }
                // Every type other than 1 is deleted through the compose action instead, with no
                // box id.
                new ForumPmComposeAction(forumStatus, ConversationDeleteListener.this.fragment.activity).delete(ConversationDeleteListener.this.conversation.getConversationId(), false, null);
            }

            @Override
            public void onError(int code, String message) {
            }

        });
    }
}
