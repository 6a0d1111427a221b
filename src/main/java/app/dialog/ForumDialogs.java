/*
 * Builds the forum moderation and support dialogs: deleting one post, several posts or a first
 * post, moderator login, banning a user, choosing an expiration time and contacting support by
 * email. Where needed, each builder inflates a layout and hides the controls the forum does not
 * support. It then hands the widgets to a dedicated listener class, which reads them when a button
 * is pressed. Most methods return the created dialog for the caller to show, while
 * showExpirationChoice and showContactUsDialog show it themselves. banDialog stores its checkbox
 * in the static banDeleteBox, so each call replaces the box that any other reader of that field
 * sees.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.syledor.tapatalkpro.account.PostListAdapter;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forum.moderator.group.ModeratorActionCallback;
import com.syledor.tapatalkpro.forum.thread.PostActionHandler;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment;
import com.syledor.tapatalkpro.forum.thread.ThreadView;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class ForumDialogs {
    /**
     * Delete-posts checkbox of the most recently built ban dialog. It is shared static state,
     * overwritten by every banDialog call and never cleared in this class.
     */
    public static CheckBox banDeleteBox;

    /**
     * Opens an email chooser whose body is the caller's description followed by a device block, a
     * session block, the installed com.google.android.gms version code and one line per saved
     * forum URL.
     */
    public static void sendFeedbackEmail(Activity activity, String tips, String description,
                                         String enabledMobileOperator) {
        UserSession us = UserSession.getInstance();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});

        StringUtils.isByo();
        intent.putExtra(Intent.EXTRA_SUBJECT,
            "BYO" + " Feedback");

        // Starts the device section. For example, a description "Crash" becomes "Crash", then
        // three newlines, then the header, then one labelled line per value.
        description += "\n\n\n------Device------";
        description += "\nDevice ID : " + StringUtils.encode(StringUtils.getDeviceId(
            activity));
        description += "\nBuild.MODEL : " + android.os.Build.MODEL;
        description += "\nAndroid Version : " + android.os.Build.VERSION.RELEASE;
        description += "\nApp Version : " + StringUtils.getAppVersion(activity);
        // Both build values are fixed literals and are not read from the installed package at
        // runtime.
        description += "\nBuild version : " + 21500096;
        description += "\nCode base : " + "30550009";

        description += "\nTT ID : " + us.getTapatalkId();
        description += "\nTT Username : " + us.getUsername();
        // Login type and confirmation state are written as words rather than as booleans.
        description += "\nTT LoginType : " + (us.isSilentLogin() ? "silent" : "normal");
        description += "\nTT Status : " + (us.isConfirmed() ? "confirmed" : "unconfirmed");
        // The operator line is added only when StringUtils.isEmpty returns false for the supplied
        // name. showContactUsDialog passes null here.
        if (!StringUtils.isEmpty(enabledMobileOperator)) {
            description += "\nMobile Operator : " + enabledMobileOperator;
        }
        description += "\nGoogle Play services Version : ";
        PackageInfo pinfo = null;
        // Any failure in the lookup, such as the package not being installed, is swallowed. pinfo
        // then stays null and the reported version is 0.
        try {
            pinfo = activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (Exception ex) {
        }
        int gmsV = 0;
        if (pinfo != null) {
            gmsV = pinfo.versionCode;
        }
        description += gmsV;

        // Padding lines that separate the device and session details from the forum list.
        description += "\n" + " \n" + " \n" + " ";
        description += "\n ------Forum URLs------";

        // Each saved forum adds one line indented by two spaces, so two saved forums end the body
        // with two URL lines.
        ForumManager forumManager = new ForumManager();
        ArrayList<TapatalkForum> forums = forumManager.getAllForums(activity);
        for (int i = 0; i < forums.size(); i++) {
            description += "\n  " + forums.get(i).getUrl();
        }

        intent.putExtra(Intent.EXTRA_TEXT, description);
        // Wrapping the intent in a chooser lets the user pick any app that handles ACTION_SEND,
        // titled by the choose_email_client string.
        Intent mailIntent = Intent.createChooser(intent,
            activity.getString(R.string.choose_email_client));
        activity.startActivity(mailIntent);
    }

    /**
     * Builds the delete dialog for one post in the thread-fragment flow. The full form is used
     * when the forum takes a delete reason, supports advanced delete, or the post's author can be
     * banned. Otherwise it builds a plain confirmation backed by DeletePostClickListener. The
     * dialog is not cancelable, so only its buttons close it.
     */
    public static AlertDialog deletePostDialog(final ForumStatus forumStatus,
                                               final ThreadView threadView,
                                               final ThreadFragment threadFragment, final PostData post) {
        AlertDialog.Builder builder;
        final Activity activity = threadView.getActivity();
        AlertDialog dialog;
        // Any one of the three capabilities selects the full layout. Each control is then hidden
        // on its own when its capability is off: a forum with reasons but no advanced delete shows
        // only the reason field.
        if (forumStatus.isDeleteReason() || forumStatus.isAdvanceDelete() || post.canBan) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            LinearLayout linearLayout =
                (LinearLayout) inflater.inflate(R.layout.deletetopic, null);
            RadioGroup rg = (RadioGroup) linearLayout.findViewById(R.id.delete_type);
            EditText et = (EditText) linearLayout.findViewById(R.id.delete_reason);
            RadioButton rb = (RadioButton) linearLayout.findViewById(R.id.soft_delete);
            RadioButton radioBtn = (RadioButton) linearLayout.findViewById(R.id.hard_delete);
            // Soft delete is preselected. When the choice group is hidden, the hard-delete button
            // given to the listener therefore stays unchecked.
            rb.setChecked(true);
            final String postId = post.postId;
            CheckBox banCheckBox = (CheckBox) linearLayout.findViewById(R.id.delete_other_post);
            // The label is the ban string, a space and the author's real name.
            banCheckBox.setText(activity.getString(R.string.ban) + " " + post.getRealName());
            if (!forumStatus.isAdvanceDelete()) {
                rg.setVisibility(View.GONE);
            }
            if (!forumStatus.isDeleteReason()) {
                et.setVisibility(View.GONE);
            }
            if (!post.canBan) {
                banCheckBox.setVisibility(View.GONE);
            }
            // The submit listener receives the reason field and the hard-delete button to read at
            // click time. The cancel listener receives the activity and the reason field.
            builder = new AlertDialog.Builder(activity)
                .setTitle(
                    activity.getString(R.string.delete_reason_dialog_title))
                .setView(linearLayout)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.submit),
                    new ThreadDeletePostClickListener(threadView, et,
                        radioBtn, forumStatus, threadFragment, postId,
                        activity))
                .setNegativeButton(activity.getString(R.string.cancel),
                    new HideKeyboardClickListenerThree(activity, et));
            dialog = builder.create();
            // The ban listener is attached only after create() because it needs the created dialog
            // instance.
            banCheckBox.setOnCheckedChangeListener(
                new ShowRealNameDialogCheckedListener(dialog, activity, post, threadFragment));
        } else {
            // Plain path: no reason, delete-type or ban controls, only submit and cancel.
            final String postId = post.postId;
            builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_post))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.submit),
                    new DeletePostClickListener(threadView, forumStatus, threadFragment, postId))
                .setNegativeButton(activity.getString(R.string.cancel),
                    new NoOpClickListenerEight());

            dialog = builder.create();
        }
        return dialog;
    }

    /**
     * Same layout rules as deletePostDialog, for callers that route actions through a
     * PostActionHandler instead of a thread fragment. Only the listener classes differ.
     */
    @Deprecated
    public static AlertDialog deletePostDialogLegacy(final ForumStatus forumStatus,
                                                     final ThreadView threadView,
                                                     final PostActionHandler postActionHandler,
                                                     final PostData post) {
        AlertDialog.Builder builder;
        final Activity activity = threadView.getActivity();
        AlertDialog dialog;
        if (forumStatus.isDeleteReason() || forumStatus.isAdvanceDelete() || post.canBan) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            LinearLayout linearLayout =
                (LinearLayout) inflater.inflate(R.layout.deletetopic, null);
            RadioGroup rg = (RadioGroup) linearLayout.findViewById(R.id.delete_type);
            EditText et = (EditText) linearLayout.findViewById(R.id.delete_reason);
            RadioButton rb = (RadioButton) linearLayout.findViewById(R.id.soft_delete);
            RadioButton radioBtn = (RadioButton) linearLayout.findViewById(R.id.hard_delete);
            rb.setChecked(true);
            final String postId = post.postId;
            CheckBox banCheckBox = (CheckBox) linearLayout.findViewById(R.id.delete_other_post);
            banCheckBox.setText(activity.getString(R.string.ban) + " " + post.getRealName());
            if (!forumStatus.isAdvanceDelete()) {
                rg.setVisibility(View.GONE);
            }
            if (!forumStatus.isDeleteReason()) {
                et.setVisibility(View.GONE);
            }
            if (!post.canBan) {
                banCheckBox.setVisibility(View.GONE);
            }
            builder = new AlertDialog.Builder(activity)
                .setTitle(
                    activity.getString(R.string.delete_reason_dialog_title))
                .setView(linearLayout)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.submit),
                    new ReasonSubmitClickListener(threadView, et,
                        radioBtn, postActionHandler, postId, activity))
                .setNegativeButton(activity.getString(R.string.cancel),
                    new HideKeyboardClickListenerTwo(activity, et));
            dialog = builder.create();
            // Again, the checkbox listener is wired only once the dialog exists; this variant also
            // receives the forum status.
            banCheckBox.setOnCheckedChangeListener(
                new BanDialogCheckedListener(dialog, activity, forumStatus, post,
                    postActionHandler));
        } else {
            final String postId = post.postId;
            builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_post))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.submit),
                    new RemovePostClickListener(threadView, postActionHandler, postId))
                .setNegativeButton(activity.getString(R.string.cancel),
                    new NoOpClickListenerFive());

            dialog = builder.create();
        }
        return dialog;
    }

    /**
     * Builds the delete dialog for several selected posts. Unlike the single-post dialogs, only
     * delete-reason and advanced-delete support select the full layout. The post's ban rights are
     * not consulted.
     */
    public static Dialog multiDeleteDialog(final Activity activity, ForumStatus forumStatus,
                                           Topic topic,
                                           final ThreadFragment threadView,
                                           final ArrayList<PostData> postList,
                                           final PostListAdapter callback) {
        Dialog dialog;
        if (forumStatus.isDeleteReason() || forumStatus.isAdvanceDelete()) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            LinearLayout linearLayout =
                (LinearLayout) inflater.inflate(R.layout.deletetopic, null);
            final EditText reasonInput = (EditText) linearLayout.findViewById(R.id.delete_reason);
            final RadioGroup deleteChoices =
                (RadioGroup) linearLayout.findViewById(R.id.delete_type);
            // No radio button is preselected here. MultiDeleteListener only asks whether hard
            // delete is checked.
            RadioButton hardDelete = (RadioButton) linearLayout.findViewById(R.id.hard_delete);
            CheckBox banCheckBox = (CheckBox) linearLayout.findViewById(R.id.delete_other_post);
            // The box is labelled with the topic author's real name and given white text.
            banCheckBox.setText(activity.getString(R.string.ban) + " " + topic.getRealName());
            banCheckBox.setTextColor(activity.getResources().getColor(R.color.all_white));
            if (!forumStatus.isAdvanceDelete()) {
                deleteChoices.setVisibility(View.GONE);
            }
            if (!forumStatus.isDeleteReason()) {
                reasonInput.setVisibility(View.GONE);
            }
            // The ban box is hidden in every case in this method, whatever the forum supports.
            banCheckBox.setVisibility(View.GONE);

            // The delete button passes the hard-delete button, reason field, post list and
            // fragment to MultiDeleteListener.
            dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.moderate_multi_delete_post))
                .setView(linearLayout)
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.ForumMenuAdapter_topic_menu_delete),
                    new MultiDeleteListener(hardDelete, callback, reasonInput, postList,
                        threadView))
                .setNegativeButton(activity.getString(R.string.cancel),
                    new EmptyClickListener()).create();
            // AlertDialog.Builder.create() returns an AlertDialog, so the cast back from Dialog
            // holds.
            banCheckBox.setOnCheckedChangeListener(
                new DeleteWhenBanListener(activity, (AlertDialog) dialog, topic, threadView));
        } else {
            // Without reason or delete-type options, ClearPostsClickListener gets the adapter, the
            // post list and the fragment directly.
            dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_post))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.submit),
                    new ClearPostsClickListener(callback, postList, threadView))
                .setNegativeButton(activity.getString(R.string.cancel),
                    new NoOpClickListenerOne()).create();
        }
        return dialog;
    }

    /**
     * Moderator login prompt. Its only input is taken as the first child of the loginmod layout,
     * so that field must stay first there.
     */
    public static Dialog loginModDialog(final Activity activity, ForumStatus forumStatus,
                                        final ModeratorActionCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.loginmod, null);
        final EditText et = (EditText) linearLayout.getChildAt(0);
        Dialog dialog = new AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.login_mod_dialog_title))
            .setView(linearLayout)
            .setCancelable(false)
            .setPositiveButton(activity.getString(R.string.submit),
                new ModeratorReasonClickListener(forumStatus, activity, et, callback))
            .setNegativeButton(activity.getString(R.string.cancel),
                new HideKeyboardClickListener(activity, et)).create();

        return dialog;
    }

    /**
     * Ban dialog for the named user, with a reason field and a delete-posts checkbox. The box is
     * stored in banDeleteBox before the button listeners are built, and ThreadBanClickListener
     * gets it to read at click time.
     */
    public static Dialog banDialog(final Activity activity, String realname,
                                   final ThreadFragment threadView) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout linearLayout =
            (RelativeLayout) inflater.inflate(R.layout.ban_reason, null);
        banDeleteBox = (CheckBox) linearLayout.findViewById(R.id.delete_other_post);
        // The box is tinted to the current theme before its text and listener are set.
        ThemeUtil.tintCheckBox(activity, banDeleteBox);
        banDeleteBox.setText(
            activity.getString(R.string.delete_when_ban) + " " + realname);
        banDeleteBox.setOnCheckedChangeListener(
            new ShowBanDialogCheckedListenerTwo(activity, realname));
        final EditText et = (EditText) linearLayout.findViewById(R.id.ban_reason);
        // The builder leaves cancelable at its default of true, so a back press can close this
        // dialog without either button, unlike the delete dialogs.
        Dialog dialog = new AlertDialog.Builder(activity)
            .setTitle(
                activity.getString(R.string.ban) + " " + realname)
            .setView(linearLayout)
            .setPositiveButton(activity.getString(R.string.ban),
                new ThreadBanClickListener(et, banDeleteBox, threadView, realname))
            .setNegativeButton(activity.getString(R.string.cancel),
                new NoOpClickListenerSix()).create();

        return dialog;
    }

    /**
     * Its message is the delete_all_post_msg string, a space and the username. OK goes to
     * NoOpClickListenerSeven and Cancel to UncheckDeleteCheckboxListener.
     */
    public static Dialog deleteAllPostsDialog(final Context context, final String username) {
        Dialog dialog = new AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.delete_all_post_msg) + " " + username)
            .setPositiveButton(context.getText(R.string.Okay).toString(),
                new NoOpClickListenerSeven())
            .setNegativeButton(context.getString(R.string.cancel),
                new UncheckDeleteCheckboxListener()).create();

        return dialog;
    }

    /**
     * Shows a single-choice list built from the expiration_time array, with selectedItem
     * preselected. Item taps go to IndexCallbackClickListener and the positive button to
     * CancelCallbackClickListener, both wrapping the same callback. The negative button has no
     * listener and only dismisses.
     */
    public static void showExpirationChoice(Context context, String title, int selectedItem,
                                            final ActionCallback callBack) {
        new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(
            context.getResources().getStringArray(R.array.expiration_time),
            selectedItem, new IndexCallbackClickListener(callBack))
            .setPositiveButton(context.getResources().getString(R.string.dlg_positive_button),
                new CancelCallbackClickListener(callBack)).setNegativeButton(
            context.getResources().getString(R.string.cancel), null).show();
    }

    /**
     * Message dialog shown before deleting a thread's first post. OK hands the same four arguments
     * on to ShowPostDialogClickListenerTwo.
     */
    public static AlertDialog firstPostDeleteDialog(final ForumStatus forumStatus,
                                                    final ThreadView threadView,
                                                    final ThreadFragment threadFragment,
                                                    final PostData post) {
        final Activity activity = threadView.getActivity();
        return new AlertDialog.Builder(activity).setMessage(
            activity.getString(R.string.delete_first_post_msg))
            .setPositiveButton(activity.getText(R.string.Okay).toString(),
                new ShowPostDialogClickListenerTwo(forumStatus, threadView, threadFragment, post))
            .setNegativeButton(activity.getString(R.string.cancel),
                new NoOpClickListenerThree()).create();
    }

    /**
     * Counterpart of firstPostDeleteDialog for the PostActionHandler flow, handing its arguments
     * to ShowPostDialogClickListener.
     */
    @Deprecated
    public static AlertDialog firstPostDeleteDialogLegacy(final ForumStatus forumStatus,
                                                          final ThreadView threadView,
                                                          final PostActionHandler postActionHandler,
                                                          final PostData post) {
        final Activity activity = threadView.getActivity();
        return new AlertDialog.Builder(activity).setMessage(
            activity.getString(R.string.delete_first_post_msg))
            .setPositiveButton(activity.getText(R.string.Okay).toString(),
                new ShowPostDialogClickListener(forumStatus, threadView, postActionHandler, post))
            .setNegativeButton(activity.getString(R.string.cancel),
                new NoOpClickListenerTwo()).create();
    }

    /**
     * Shows a contact dialog with the given message. The positive button builds the feedback email
     * from tips and description, with null as the operator. Cancel and a back press only close the
     * dialog.
     */
    public static void showContactUsDialog(final Activity activity, final String tips,
                                           final String description, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.connect_us_title));
        builder.setMessage(message);
        builder.setNegativeButton(activity.getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        builder.setPositiveButton(activity.getString(R.string.connect_us),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendFeedbackEmail(activity, tips, description, null);
                }
            });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
