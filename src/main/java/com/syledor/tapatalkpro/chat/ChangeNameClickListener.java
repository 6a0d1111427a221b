/*
 * Renames a chat room from a dialog's OK button: it sends the typed name to the server, shows a
 * spinner until the reply comes, and only after success updates the local thread, saves it and
 * refreshes the owner's list. The owning ChatRoomActivity supplies the Android activity, the
 * thread and the adapter, so it must have set them before the button is pressed.
 */
package com.syledor.tapatalkpro.chat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.chat.api.IdBoolRequestHelper;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;

class ChangeNameClickListener implements DialogInterface.OnClickListener {

    final ChatRoomActivity dialogOwner;

    final EditText nameInput;

    ChangeNameClickListener(ChatRoomActivity dialogOwner, EditText editText) {
        this.dialogOwner = dialogOwner;
        nameInput = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int ibtn) {
        // An empty field does nothing, so no request is sent and no spinner is shown.
        if (nameInput.getText().length() > 0) {
            final ProgressDialog progress = new ProgressDialog(dialogOwner.activity);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage(dialogOwner.activity.getResources().getString(R.string.loading));
            progress.setCancelable(true);
            progress.setIndeterminate(true);
            progress.show();
            // The request URL carries the thread's entity ID, the constant 0 and the new name as
            // typed.
            String url = ServiceUrls.updateRoomUrl(
                dialogOwner.thread.getEntityID(),
                0,
                nameInput.getText().toString());
            IdBoolRequestHelper helper = new IdBoolRequestHelper(
                dialogOwner.activity);
            helper.checkActionById(url, new IdBoolRequestHelper.IdBoolCallback() {

                @Override
                public void onResult(boolean isSuccess) {
                    // The spinner is dismissed first in both branches, so it never stays on screen
                    // once a reply arrives.
                    progress.dismiss();
                    if (isSuccess) {
                        Toast.makeText(
                            dialogOwner.activity,
                            R.string.change_name_success,
                            Toast.LENGTH_SHORT).show();
                        TkUtils.hideKeyboard(
                            dialogOwner.activity,
                            dialogOwner.activity.getCurrentFocus());
                        // The name is read from the field again when the reply arrives, so the
                        // stored name is whatever the field holds at that moment.
                        dialogOwner.thread.setName(nameInput.getText().toString());
                        dialogOwner.thread.setNotChangeName(false);
                        // The thread is saved through DaoCore before the update broadcast and the
                        // adapter refresh, so listeners that reload it see the new name.
                        DaoCore.updateEntity(dialogOwner.thread);
                        ForumUtils.notifyChatRoomUpdated();
                        dialogOwner.adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(
                            dialogOwner.activity,
                            R.string.change_name_failed,
                            Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
