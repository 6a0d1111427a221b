/*
 * Receives the result of a UsernameCheckClient lookup for an UploadAvatarFragment, then either
 * stops the submit flow or continues it through UploadAvatarFragment.submitProfile.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.b.account.UsernameCheckClient;
import com.syledor.tapatalkpro.view.ValidateEditText.TextValidator;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.HashMap;

class AccountCheckCallback implements UsernameCheckClient.UsernameCheckCallback {

    final UploadAvatarFragment owner;

    AccountCheckCallback(UploadAvatarFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(Boolean success, String message) {
        // A true result resets the username field to NAN, passes the message on through
        // dispatchUsernameResult, hides the progress dialog and logs the click with Success false
        // and the message as the reason. A false result goes on to submit.
        if (success) {
            owner.usernameEdit.setResult(TextValidator.Result.NAN);
            UploadAvatarFragment.dispatchUsernameResult(owner, TextValidator.Result.NAN, message);
            owner.progressDialog.hideProgress();
            HashMap<String,String> extraMap = new HashMap<>();
            extraMap.put("Success", "false");
            extraMap.put("Fail Reason", message);
            TapatalkTracker.getInstance().sendMap("Update ：Update click Complete", extraMap);
        } else {
            UploadAvatarFragment.submitProfile(owner);
        }
    }
}
