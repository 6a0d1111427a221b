/*
 * Reacts to a checkbox in an open dialog being ticked by closing that dialog and opening a ban
 * dialog for the post's author. The ban dialog inflates the ban_reason layout. Its delete-posts
 * checkbox is themed, labelled with the author's name, and stored in ForumDialogs.banDeleteBox so
 * that UncheckDeleteCheckboxListener can reach it later. Ticking that checkbox opens a further
 * dialog through ShowBanDialogCheckedListener. The Ban button hands the reason field and checkbox
 * to BanConfirmClickListener, and Cancel runs no code.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.forum.thread.PostActionHandler;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

final class BanDialogCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final AlertDialog dialog;
    final Activity activity;
    final ForumStatus status;
    final PostData postData;
    final PostActionHandler postActions;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean check) {
        // Only the transition to checked starts the flow; unticking is ignored.
        if (check) {
            dialog.dismiss();
            String realName = postData.getRealName();
            LayoutInflater inflater = LayoutInflater.from(activity);
            // The parent is null because the dialog attaches the view itself through setView
            // below.
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.ban_reason, null);
            CheckBox deleteCheckbox = (CheckBox) layout.findViewById(R.id.delete_other_post);
            ThemeUtil.setCheckBoxTheme(activity, deleteCheckbox);
            // The static slot must be filled here, before the box can be ticked, so the later
            // dialog's handler finds this box rather than an older one.
            ForumDialogs.banDeleteBox = deleteCheckbox;
            String deleteHaint = activity.getString(R.string.delete_when_ban);
            deleteCheckbox.setText(deleteHaint + " " + realName);
            deleteCheckbox.setOnCheckedChangeListener(
                    new ShowBanDialogCheckedListener(activity, realName));
            // The field is read only when Ban is pressed, so the reason is whatever text is
            // present at that moment.
            EditText editText = (EditText) layout.findViewById(R.id.ban_reason);
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.ban) + " " + realName)
                    .setView(layout)
                    .setPositiveButton(activity.getString(R.string.ban),
                            new BanConfirmClickListener(editText, deleteCheckbox, postActions,
                                    realName))
                    .setNegativeButton(activity.getString(R.string.cancel),
                            new NoOpClickListenerFour())
                    .create().show();
        }
    }

    BanDialogCheckedListener(AlertDialog dialog, Activity activity, ForumStatus status,
                             PostData postData, PostActionHandler postActions) {
        this.dialog = dialog;
        this.activity = activity;
        this.status = status;
        this.postData = postData;
        this.postActions = postActions;
    }
}
