/*
 * Builds the email-confirmation prompts. promptConfirmEmailIfNeeded checks the session and, for an
 * unconfirmed email, shows a dialog whose buttons and cancel path report back through
 * ResultCallback. Cancelling gives RESULT_DISMISSED, and the resend button gives 1, which becomes
 * a toast naming the session email.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.bean.UserSession;
import com.tapatalk.kontrolkalemicomforum.R;

public class EmailDialogs {
	
	/**
	 * Never assigned here, so it holds the int default 0, which keeps it distinct from the send
	 * listener's 1.
	 */
	public static int RESULT_DISMISSED;

	public static void showConfirmEmailDialog(final Activity activity, ResultCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.tapatalk_confirm_email_title));
		builder.setMessage(activity.getString(R.string.tapatalk_confirm_email_content, UserSession.getInstance().getEmail()));
		// Change-email sits in the neutral slot and resend in the negative one; there is no
		// positive button.
		builder.setNeutralButton(activity.getString(R.string.change_email), new ConfirmEmailChangeListener(activity, callback));
		builder.setNegativeButton(activity.getString(R.string.sso_status_action_confirm_tapatalk_email), new ConfirmEmailSendListener(activity, callback));
		builder.setOnCancelListener(new DialogCancelListener(callback));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Returned without being shown, so the caller must show it. The OK button's empty listener
	 * only lets the default dismissal close the dialog.
	 */
	public static Dialog createActivatedEmailDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.activatedemaildialog_message));
        builder.setPositiveButton(activity.getString(R.string.loginerrordialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

		return builder.create();
	}
	
	public static boolean promptConfirmEmailIfNeeded(final Activity activity) {
		// Returns true when the dialog was shown and false when the email is already confirmed.
		if (!UserSession.getInstance().isEmailConfirmed()) {
			showConfirmEmailDialog(activity, new ResultCallback() {
				@Override
				public void onResult(int res) {
					if (res == RESULT_DISMISSED) return;
					if (res == 1) {
                        String confirmationEmailSent = activity.getString(R.string.send_confirmemail_message, UserSession.getInstance().getEmail());
                        Toast.makeText(activity, confirmationEmailSent, Toast.LENGTH_SHORT).show();
					}
				}
			});
			return true;
		}
		return false;
	}
	
	public interface ResultCallback {
		public void onResult(int res);
	}
}
