/*
 * Receives the URL of a newly created forum, closes the fragment's progress dialog if it is still
 * showing, and opens the URL in any app that handles a VIEW intent, doing nothing when the
 * activity is gone or finishing.
 */
package com.syledor.tapatalkpro.directory.profile;

import android.content.Intent;
import android.net.Uri;

import com.syledor.tapatalkpro.action.directory.ProboardsForumCreator;

class EntryProfileUrlListener implements ProboardsForumCreator.CreateListener {

    final EntryProfileFragment fragment;

    EntryProfileUrlListener(EntryProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onForumCreated(String forumUrl) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.cancel();
        }
        Uri uri = Uri.parse(forumUrl);
        if (uri == null) {
            return;
        }
        if (fragment.activity !=null && !fragment.activity.isFinishing()) {
            Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Starting an intent that no app resolves would throw, so the launch happens only when
            // one does.
            if (mIntent.resolveActivity(fragment.activity.getPackageManager()) != null) {
                fragment.startActivity(mIntent);
            }
        }
    }

}
