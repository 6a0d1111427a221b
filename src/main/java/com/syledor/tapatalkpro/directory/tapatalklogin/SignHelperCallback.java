/*
 * Receives the result of a TapatalkId sign-in for UploadAvatarFragment, hides its progress dialog,
 * and then passes the result on to the fragment twice.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.ApiResponse;

class SignHelperCallback implements TapatalkIdSignHelper.SignInCallback {
   final UploadAvatarFragment outer;
   SignHelperCallback(UploadAvatarFragment outer) {
      this.outer = outer;
   }
   @Override
   public void onSignInResult(boolean success, ApiResponse response) {
      outer.progressDialog.hideProgress();
      // Order matters: the update result is dispatched first, then the sign-in result, both with
      // the same success flag and response.
      UploadAvatarFragment.dispatchUpdateResult(outer, success, response);
      UploadAvatarFragment.dispatchSignInResult(outer, success, response);
   }
}
