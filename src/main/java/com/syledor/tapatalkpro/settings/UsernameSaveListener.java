package com.syledor.tapatalkpro.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.api.ProfileUpdater;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;

/**
 * Saves the username typed in the dialog. An empty or unchanged name is not sent. On success the
 * session keeps the new name and the username row is redrawn; a failure shows the server's message.
 */
class UsernameSaveListener implements DialogInterface.OnClickListener {
    final TapatalkAccountSettingsActivity owner;
    final EditText editText;
    final String originalName;

    UsernameSaveListener(TapatalkAccountSettingsActivity owner, EditText editText, String originalName) {
        this.owner = owner;
        this.editText = editText;
        this.originalName = originalName;
    }

    public void onClick(DialogInterface dialog, int which) {
        final String name = editText.getText().toString().trim();
        if (StringUtils.isEmpty(name) || name.equals(originalName)) {
            return;
        }
        new ProfileUpdater(owner).updateUsername(name, new ProfileUpdater.UpdateListener() {
            @Override
            public void onUpdated(ApiResponse response) {
                if (response != null && response.isStatusOk()) {
                    UserSession.getInstance().putValue("username", name);
                    owner.adapter.notifyItemChanged(owner.adapter.getData().indexOf("username"));
                } else if (response != null && StringUtils.notEmpty(response.getDescription())) {
                    StringUtils.showToast(owner, response.getDescription());
                }
            }
        });
    }
}
