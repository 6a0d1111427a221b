/*
 * Finds a cached message for the current forum and user and updates its read state, first in the
 * local message DAO and then through ForumUtils. findMessage filters by forum id, user id, message
 * type 1, the message id and the Tid condition, orders by newest timestamp and returns the first
 * match or null. markRead does nothing when no message matches.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.MessageDao;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Arrays;
import java.util.List;

import outline.support.StringHelper;

/**
 * Marks a message as read or unread.
 */
public class MessageReadMarker {
    private ForumStatus forumStatus;
    
    public MessageReadMarker(Context context, ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
    }

    public CachedMessage findMessage(String messageId) {
        List<String> listId = Arrays.asList(messageId);
        QueryBuilder<CachedMessage> queryBuilder = DaoManager.getMessageDao().queryBuilder();
        // The grouped conditions and the message-id condition are all required, so a row must pass
        // every filter.
        queryBuilder.where(queryBuilder.and(
                StringHelper.whereCondition(MessageDao.Properties.Tid),
                MessageDao.Properties.Fid.eq(forumStatus.tapatalkForum.getId()),
                MessageDao.Properties.Fuid.eq(forumStatus.tapatalkForum.getUserId()),
                MessageDao.Properties.Msg_type.in(1)),
                MessageDao.Properties.Msg_id.in(listId));
        queryBuilder.orderDesc(MessageDao.Properties.TimeStamp);
        List<CachedMessage> messages = queryBuilder.list();
        // An empty result is turned into null, so the check below returns null for both cases.
        if (StringUtils.isEmpty(messages)) {
            messages = null;
        }
        if (!StringUtils.isEmpty(messages)) {
            return messages.get(0);
        }
        return null;
    }

    public void markRead(String messageId, boolean isRead) {
        CachedMessage message = findMessage(messageId);
        if (message != null) {
            // The cached read state is stored as 1 for read and 0 for unread.
            message.setReadState(isRead ? 1 : 0);
            DaoManager.getMessageDao().insertOrReplace(message);
            // ForumUtils gets a different code for the same choice: 2 for read and 1 for unread.
            ForumUtils.updateMessageState(message, isRead ? 2 : 1);
        }
    }

}
