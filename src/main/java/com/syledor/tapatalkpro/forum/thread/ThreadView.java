package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.app.ProgressDialog;

import com.tapatalk.kontrolkalemicomforum.R;

/**
 * The thread screen as the moderation dialogs see it: its activity and a blocking progress
 * indicator shown while a moderator action runs.
 */
public class ThreadView {
    public Activity activity;
    private ProgressDialog progressDialog;

    public ThreadView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void showLoading() {
        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.tapatalkid_progressbar));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }
}
