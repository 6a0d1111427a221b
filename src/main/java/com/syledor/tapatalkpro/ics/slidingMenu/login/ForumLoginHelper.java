package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.api.ForumSignIn;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Asks the user for a forum user name and password and signs in to that forum.
 * <p>
 * On success the new forum status is stored in ForumStatusManager and a "login_request" event
 * carrying the forum id under "forumid" is posted, so screens waiting on the login (they listen for
 * that event) pick up the new status. The callback, when given, gets the outcome as well.
 */
public class ForumLoginHelper {

    private final Activity activity;
    private String message;

    public ForumLoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Text shown above the user name field, e.g. why the login is needed.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Shows the login dialog for the forum. A null status or a finishing activity does nothing.
     */
    public void login(final ForumStatus forumStatus, final LoginCallback callback) {
        if (forumStatus == null || activity == null || activity.isFinishing()) {
            return;
        }
        int margin = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(margin, margin / 2, margin, 0);

        final EditText nameInput = new EditText(activity);
        nameInput.setSingleLine(true);
        nameInput.setHint(R.string.forum_login_helper_username);
        if (forumStatus.tapatalkForum != null && !StringUtils.isEmpty(forumStatus.tapatalkForum.getUserName())) {
            nameInput.setText(forumStatus.tapatalkForum.getUserName());
        }
        layout.addView(nameInput);

        final EditText passwordInput = new EditText(activity);
        passwordInput.setSingleLine(true);
        passwordInput.setHint(R.string.forum_login_helper_password);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordInput);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.forum_login_helper_title);
        if (!StringUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String name = nameInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            signIn(forumStatus, name, password, callback);
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Same as {@link #login(ForumStatus, LoginCallback)}.
     */
    public void startLogin(ForumStatus forumStatus, LoginCallback callback) {
        login(forumStatus, callback);
    }

    /**
     * Same as {@link #login(ForumStatus, LoginCallback)}.
     */
    public void requestLogin(ForumStatus forumStatus, LoginCallback callback) {
        login(forumStatus, callback);
    }

    /**
     * For a freshly loaded status: a logged-in status is reported at once, any other one is asked
     * to log in.
     */
    public void handleStatus(ForumStatus forumStatus, LoginCallback callback) {
        if (forumStatus != null && forumStatus.isLogin()) {
            if (callback != null) {
                callback.onLoginResult(true, forumStatus, null, null, forumStatus.isCanSendPm());
            }
            return;
        }
        login(forumStatus, callback);
    }

    private void signIn(final ForumStatus forumStatus, String name, String password,
                        final LoginCallback callback) {
        forumStatus.tapatalkForum.setUserName(name);
        forumStatus.tapatalkForum.setUnEncodePassword(password, forumStatus.isSupportMd5());
        new ForumSignIn(activity, forumStatus).signIn(new ForumSignIn.SignInListener() {
            @Override
            public void onSuccess(ForumStatus status) {
                ForumStatusManager.getInstance().putForumStatus(status);
                EventMessage event = new EventMessage("com.tapatalk.kontrolkalemicomforum|login_request");
                event.getParams().put("forumid", status.getId());
                ForumUtils.postEvent(event);
                if (callback != null) {
                    callback.onLoginResult(true, status, null, null, status.isCanSendPm());
                }
            }

            @Override
            public void onFailure(int errorType, String errorMessage, String errorDetail) {
                if (callback != null) {
                    callback.onLoginResult(false, forumStatus, errorMessage, errorDetail, false);
                } else if (!activity.isFinishing()) {
                    StringUtils.showMessage(activity, StringUtils.isEmpty(errorMessage)
                            ? activity.getString(R.string.forum_login_helper_failed) : errorMessage);
                }
            }
        });
    }

    /**
     * Receives the outcome of one login: success, the forum status to use from now on, the error
     * message, the server's result text and whether the user may send private messages.
     */
    public interface LoginCallback {
        void onLoginResult(boolean success, ForumStatus forumStatus, String errorMessage,
                           String resultText, boolean canPm);
    }

    /**
     * Starts the login for one forum when the caller has no callback of its own.
     */
    public static class Login {
        private final Activity activity;
        private final ForumStatus forumStatus;

        public Login(Activity activity, ForumStatus forumStatus) {
            this.activity = activity;
            this.forumStatus = forumStatus;
        }

        public void start() {
            new ForumLoginHelper(activity).login(forumStatus, null);
        }
    }
}
