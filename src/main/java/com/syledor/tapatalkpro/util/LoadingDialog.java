package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.tapatalk.kontrolkalemicomforum.R;

/**
 * A spinner dialog with a message, shown while a request runs. It can't be cancelled by the user;
 * the caller dismisses it when the request ends.
 */
public class LoadingDialog {
    private final Context context;
    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        this(context, R.string.loading_dialog_message);
    }

    public LoadingDialog(Context context, int messageRes) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog unless its activity is already finishing.
     */
    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses the dialog if it is showing; a window already gone is ignored.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the activity's window was already detached
            }
        }
    }
}
