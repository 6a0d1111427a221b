/*
 * Lets the user unblock someone from the block list by long-pressing a row. A yes/no dialog titled
 * with the user's name opens. Yes deletes the local connection record, sends an unblock setting to
 * the server and drops the user from the shown list, while no does nothing.
 */
package com.syledor.tapatalkpro.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.BUserConnection;
import com.ralberia.chatsdk.dao.BUserConnectionDao;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import de.greenrobot.dao.Property;

class BlockUserLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChatBlockListActivity activity;

    BlockUserLongClickListener(ChatBlockListActivity chatBlockListActivity) {
        this.activity = chatBlockListActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final BUser user = activity.blockedUsers.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looks up the connection whose owner is the current user, whose target is this
                // user and whose type is 2, then deletes it from the local database.
                DaoCore.deleteEntity(DaoCore.fetchEntityWithProperties(BUserConnection.class,
                        new Property[]{BUserConnectionDao.Properties.OwnerId, BUserConnectionDao.Properties.EntityID, BUserConnectionDao.Properties.Type},
                        ChatManager.getInstance().getCurrentUser().getId(), user.getEntityID(), 2));
                // The setting value is the user's entity id with a leading minus: id 42 gives
                // "-42". The fetch gets a null callback, so its result is not handled here.
                String url = ServiceUrls.addStringSettingUrl(activity,
                        "block", "-" + user.getEntityID());
                ForumOpener.fetchRemote((Context) activity, url, (ForumOpener.ForumCallback) null);
                // The local list and adapter change right away, without waiting for the server.
                activity.blockedUsers.remove(user);
                activity.adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setTitle(activity.getString(R.string.chat_unblock_user,
                user.getName()));
        builder.create().show();
        // Returning true consumes the long press.
        return true;
    }
}
