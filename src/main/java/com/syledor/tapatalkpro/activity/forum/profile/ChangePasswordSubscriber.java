/*
 * Handles the reply to a password change started by ChangePasswordFragment, using the fragment's
 * progress dialog, forum status and activity. On success it writes the new password into the forum
 * record, stores the forum, account and ads, refreshes the forum cache, signals that the forum
 * login changed and closes the activity. On a failed reply it shows the server's message and
 * leaves the form open for another try.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.Toast;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.Subscriber;

class ChangePasswordSubscriber extends Subscriber {
    final ChangePasswordFragment fragment;
    final String newPassword;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Only the dialog is dismissed; no message is shown for a stream error.
        fragment.progressDialog.dismiss();
    }

    @Override
    public void onNext(Object obj) {

        EngineResponse response = (EngineResponse) obj;
        fragment.progressDialog.dismiss();
        if (response.isSuccess()) {

            // The password is stored trimmed, so leading or trailing spaces typed in the field are
            // dropped; the second argument passes along whether the forum supports MD5.
            fragment.forumStatus.tapatalkForum.setUnEncodePassword(newPassword.trim(), fragment.forumStatus.isSupportMd5());
            // Store the updated forum, its account and its ads locally
            TapatalkForum tapatalkForum = fragment.forumStatus.tapatalkForum;
            DaoManager.getTkForumDao().insertOrReplace(tapatalkForum.getTkForum());
            DaoManager.getForumAccountDao().insertOrReplace(tapatalkForum.getForumAccount());
            // The forum's stored ads are deleted and replaced only when the forum carries ads;
            // with an empty list they are left untouched.
            if (tapatalkForum.getForumAdList().size() > 0) {
                ForumRepository.deleteAds(tapatalkForum.getId());
                DaoManager.getForumAdDao().insertOrReplaceInTx(tapatalkForum.getForumAdList());
            }
            ForumUtils.updateForumCache(tapatalkForum);
            Toast.makeText(fragment.activity,
                    fragment.activity.getResources().getString(R.string.tapatalkid_changepassword_success),
                    Toast.LENGTH_LONG).show();
            TkUtils.hideKeyboard(fragment.activity);

            ForumUtils.notifyForumLogin(fragment.forumStatus.getId());
            fragment.activity.finish();
        } else {
            Toast.makeText(fragment.activity,
                    response.getErrorMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    ChangePasswordSubscriber(ChangePasswordFragment fragment, String newPassword) {
        this.fragment = fragment;
        this.newPassword = newPassword;
    }
}
