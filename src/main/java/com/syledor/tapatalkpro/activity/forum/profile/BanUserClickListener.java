/*
 * Handles the confirming button of a ban dialog on a public profile. It shows a spinner and sends
 * a ban request for the owner's target user through BanUserRequest. On an OK response it closes
 * the spinner and shows a confirmation toast. The owning fragment supplies both the activity and
 * the target user id.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.syledor.tapatalkpro.chat.api.BanUserRequest;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.tapatalk.kontrolkalemicomforum.R;

class BanUserClickListener implements DialogInterface.OnClickListener {

    final PublicProfilesFragment owner;

    BanUserClickListener(PublicProfilesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The spinner is cancelable, so the user can dismiss it with back while the request is
        // still running.
        final ProgressDialog progressDialog = new ProgressDialog(owner.activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(owner.activity.getResources().getString(R.string.loading));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        BanUserRequest banUserRequest = new BanUserRequest(owner.activity);
        banUserRequest.banUser(owner.targetUserId, new BanUserRequest.BanUserCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.isStatusOk()) {
                    progressDialog.dismiss();
                    Toast.makeText(owner.activity, R.string.baned, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
