/*
 * Displays one private message in full. onCreate takes the message from the intent extras, shows
 * its subject and sender at once, and clears any push notification the screen was opened from. It
 * then makes sure a forum status exists before loadMessage calls get_message: it uses getStatus
 * directly, or runs reloadForum on an io thread and handles the result on the main thread; with
 * neither a status nor a forum the screen closes. A successful load replaces the message field,
 * sets loaded and calls invalidateOptionsMenu, so reply and delete appear only once the full
 * message has been read.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.AppHelpers;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.action.forumpm.ForumPmAction;
import com.syledor.tapatalkpro.action.forumpm.ForumPmConversationAction;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows one forum private message (extra "PrivateMessage" or "pm") read with get_message, with
 * reply and delete in the menu. The forum comes as extra "tapatalkforum" or "tapatalk_forum_id";
 * its status is loaded first when it isn't cached.
 */
public class PMContentActivity extends ForumToolbarActivity {

    /**
     * Ids of the items added in onCreateOptionsMenu and matched in onOptionsItemSelected; both
     * items use group 0 and order 0.
     */
    private static final int MENU_REPLY = 1;
    private static final int MENU_DELETE = 2;

    private PrivateMessage message;
    private TextView subjectView;
    private TextView fromView;
    private TextView timeView;
    private TextView bodyView;
    private View loadingView;
    /**
     * False until get_message succeeds. It gates the menu, so reply and delete never act on the
     * partial message taken from the intent.
     */
    private boolean loaded;

    /** Opens the message of a forum. */
    public static void start(Context context, PrivateMessage message, TapatalkForum forum, boolean needGetConfig) {
        Intent intent = new Intent(context, PMContentActivity.class);
        intent.putExtra("PrivateMessage", message);
        intent.putExtra("tapatalkforum", forum);
        if (forum != null) {
            intent.putExtra("tapatalk_forum_id", forum.getId());
        }
        // Only this entry point sets need_get_config, and only launch sets position; the forum id
        // is added only when a forum is given.
        intent.putExtra("need_get_config", needGetConfig);
        context.startActivity(intent);
    }

    /** Opens the message at this position of a list. */
    public static void launch(Context context, PrivateMessage message, int position, TapatalkForum forum) {
        Intent intent = new Intent(context, PMContentActivity.class);
        intent.putExtra("PrivateMessage", message);
        intent.putExtra("position", position);
        intent.putExtra("tapatalkforum", forum);
        if (forum != null) {
            intent.putExtra("tapatalk_forum_id", forum.getId());
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_content_layout);
        setupToolbar(findViewById(R.id.toolbar));
        subjectView = (TextView) findViewById(R.id.title);
        fromView = (TextView) findViewById(R.id.notificationmessage_username);
        timeView = (TextView) findViewById(R.id.notificationmessage_time);
        bodyView = (TextView) findViewById(R.id.content);
        loadingView = findViewById(R.id.loading);

        message = (PrivateMessage) getIntent().getSerializableExtra("PrivateMessage");
        if (message == null) {
            message = (PrivateMessage) getIntent().getSerializableExtra("pm");
        }
        // Neither "PrivateMessage" nor "pm" held a message, so the screen closes before any view
        // or network work.
        if (message == null) {
            finish();
            return;
        }
        subjectView.setText(message.getMsgSubject());
        fromView.setText(message.getMsgFrom());

        // Opened from a push: its notification and stored record go.
        PushNotification pushNotification = (PushNotification) getIntent().getSerializableExtra("pushnotification");
        if (pushNotification != null) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The notification id is the hash code of the fixed string "message_keyid", so only a
            // notification posted under that same id is removed. The stored push record is deleted
            // as well.
            manager.cancel("message_keyid".hashCode());
            DaoManager.getPushNotificationDao().delete(pushNotification);
        }

        // A status is needed by loadMessage and by reply and delete. If reloadForum completes
        // without emitting a status, onCompleted does nothing and no message is loaded.
        if (getStatus() != null) {
            loadMessage();
        } else if (getForum() != null) {
            reloadForum(getForum())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ForumStatus>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Hides the loading view and shows a toast; the screen stays open with
                            // only the subject and sender from the intent.
                            loadingView.setVisibility(View.GONE);
                            Toast.makeText(PMContentActivity.this, R.string.pm_load_failed, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ForumStatus forumStatus) {
                            // Each status the reload emits starts one get_message call.
                            loadMessage();
                        }
                    });
        } else {
            finish();
        }
    }

    /** Reads the message; the server marks it read. */
    private void loadMessage() {
        loadingView.setVisibility(View.VISIBLE);
        ArrayList<Object> params = new ArrayList<>();
        // The parameters go in this order: message id, then box id, with a null box id sent as an
        // empty string.
        params.add(message.getMsgid());
        params.add(message.getBoxId() == null ? "" : message.getBoxId());
        new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
            @Override
            public void onResponse(EngineResponse<HashMap> response) {
                loadingView.setVisibility(View.GONE);
                // Three cases count as failure: the call failed, the map is null, or "result" is
                // explicitly false. A map with no "result" key counts as success. The toast shows
                // the server's error text, or the fallback string when that text is null or empty.
                if (!response.isSuccess() || response.getResponse() == null
                        || Boolean.FALSE.equals(response.getResponse().get("result"))) {
                    String error = response.getErrorMessage();
                    Toast.makeText(PMContentActivity.this, error == null || error.length() == 0
                            ? getString(R.string.pm_load_failed) : error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The box id and inbox flag carry over from the message passed in.
                PrivateMessage read = PrivateMessage.fromMap(response.getResponse(), message.getBoxId(), message.isInbox());
                message = read;
                loaded = true;
                subjectView.setText(read.getMsgSubject());
                // An inbox message shows its sender, a sent message its recipient.
                fromView.setText(read.isInbox() ? read.getMsgFrom() : read.getMsgTo());
                timeView.setText(AppHelpers.formatDateTime(PMContentActivity.this, read.getTimestamp()));
                bodyView.setText(read.getTextBody());
                invalidateOptionsMenu();
            }
        }, getStatus(), this, null).call("get_message", params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before a load nothing is added, so the menu is empty. Reply is offered only for inbox
        // messages; delete is offered for both.
        if (loaded) {
            if (message.isInbox()) {
                menu.add(0, MENU_REPLY, 0, R.string.pm_reply).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            menu.add(0, MENU_DELETE, 0, R.string.forumnavigateactivity_dlg_item_delete);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case MENU_REPLY:
                // Reaching this item implies loaded is true, so loadMessage has already run with a
                // status from getStatus.
                CreateMessageActivity.startReply(this, getStatus().getId(), message);
                return true;
            case MENU_DELETE:
                // Uses the same empty-string substitution for a null box id as loadMessage.
                new ForumPmConversationAction(this, getStatus()).delete(message.getMsgid(),
                        message.getBoxId() == null ? "" : message.getBoxId(), new ForumPmAction.ActionCallback() {
                            @Override
                            public void onActionDone(boolean success, String resultText) {
                                if (!success) {
                                    // On failure the toast shows resultText and the screen stays
                                    // open.
                                    Toast.makeText(PMContentActivity.this, resultText, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Posts a delete event carrying the message id and the forum id as
                                // a string before closing, so listeners can drop the message.
                                EventMessage event = new EventMessage("com.tapatalk.kontrolkalemicomforum|delete_pm");
                                event.getParams().put("pm_id", message.getMsgid());
                                event.getParams().put("forumid", String.valueOf(getStatus().getId()));
                                ForumUtils.postEvent(event);
                                finish();
                            }
                        });
                return true;
        }
        // Any other item, including ones from the toolbar base class, goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
