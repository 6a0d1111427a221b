/*
 * Composes and sends a forum private message or starts a conversation. The static starters differ
 * only in the extras they set. onCreate fills the recipient, subject and body fields from those
 * extras or from pending shared text, and reloads the forum status when it is missing. The send
 * menu item runs send, which checks the fields, encodes them as bytes and calls create_message or
 * new_conversation. The screen stays open on failure and finishes with RESULT_OK on success.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.favforum.ShareData;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Writes a new forum private message (create_message) or starts a conversation
 * (new_conversation): recipients separated by commas, subject and text. The forum comes as
 * extra "tapatalk_forum_id"; "is_conversation" picks the kind, "recipient", "subject" and
 * "content" prefill the fields.
 */
public class CreateMessageActivity extends ForumToolbarActivity {

    /**
     * Id of the send menu item, checked in onOptionsItemSelected.
     */
    private static final int MENU_SEND = 1;

    private EditText recipientsView;
    private EditText subjectView;
    private EditText contentView;
    private boolean isConversation;
    /**
     * Set while a send request is out, so a second tap cannot send the same message twice. It is
     * cleared on any reply.
     */
    private boolean sending;

    /** A new conversation with the user (or with nobody chosen yet). */
    public static void startConversation(Activity activity, int forumId, UserBean user, Integer trackValue) {
        // A null user gives a null recipient, which leaves the field empty.
        start(activity, forumId, user == null ? null : user.getForumUsername(), null, null, true);
    }

    /** A new private message to the user (or to nobody chosen yet). */
    public static void startPrivateMessage(Activity activity, int forumId, UserBean user, Integer trackValue) {
        start(activity, forumId, user == null ? null : user.getForumUsername(), null, null, false);
    }

    /** The same as startPrivateMessage. */
    public static void startMessage(Activity activity, int forumId, UserBean user, Integer trackValue) {
        startPrivateMessage(activity, forumId, user, trackValue);
    }

    /** A reply to a received message: to its sender, with "Re: " and the message quoted. */
    public static void startReply(Activity activity, int forumId, PrivateMessage message) {
        String subject = message.getMsgSubject();
        // The prefix is added only once. A subject of Hello becomes Re: Hello, while Re: Hello is
        // kept as it is, and a null subject stays null.
        if (subject != null && !subject.startsWith("Re: ")) {
            subject = "Re: " + subject;
        }
        // The body starts with the original text in a BBCode quote tagged with the sender,
        // followed by a line break for the reply.
        String quote = "[quote=" + message.getMsgFrom() + "]" + message.getTextBody() + "[/quote]\n";
        start(activity, forumId, message.getMsgFrom(), subject, quote, false);
    }

    /**
     * Null values are still put as extras, so onCreate reads them back as null.
     */
    private static void start(Activity activity, int forumId, String recipient, String subject, String content,
            boolean conversation) {
        Intent intent = new Intent(activity, CreateMessageActivity.class);
        intent.putExtra("tapatalk_forum_id", forumId);
        intent.putExtra("is_conversation", conversation);
        intent.putExtra("recipient", recipient);
        intent.putExtra("subject", subject);
        intent.putExtra("content", content);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_message_layout);
        setupToolbar(findViewById(R.id.toolbar));
        // A missing flag means a private message.
        isConversation = getIntent().getBooleanExtra("is_conversation", false);
        setTitle(isConversation ? R.string.new_conversation : R.string.new_message);
        recipientsView = (EditText) findViewById(R.id.pm_recipients);
        subjectView = (EditText) findViewById(R.id.title_edit);
        contentView = (EditText) findViewById(R.id.create_content);
        recipientsView.setText(getIntent().getStringExtra("recipient"));
        subjectView.setText(getIntent().getStringExtra("subject"));
        contentView.setText(getIntent().getStringExtra("content"));
        // Text shared in through the share screen fills the body; the shared data is then cleared.
        ShareData inputData = ShareData.getInstance();
        // The pending share is cleared whatever its type. Only a text share changes the body,
        // replacing any content extra.
        if (inputData.hasData()) {
            if ("text".equals(inputData.getShareType())) {
                contentView.setText(inputData.getText());
            }
            inputData.clear();
            inputData.reset();
        }

        // Without a forum status send does nothing, so a missing status is reloaded here. Only a
        // failure is acted on, with a toast and closing the screen; the value from onNext is not
        // used here.
        if (getStatus() == null && getForum() != null) {
            reloadForum(getForum())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ForumStatus>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(CreateMessageActivity.this, R.string.pm_send_failed, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onNext(ForumStatus forumStatus) {
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The send action is always shown in the toolbar, never in the overflow menu.
        menu.add(0, MENU_SEND, 0, R.string.pm_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == MENU_SEND) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sends the message; the screen closes once the forum has it. */
    private void send() {
        // Taps during a send, or before the forum status exists, are ignored without any message.
        if (sending || getStatus() == null) {
            return;
        }
        ArrayList<Object> names = new ArrayList<>();
        // Names are split on commas and trimmed, and empty entries are dropped. For example,
        // "alice, ,bob" gives two recipients, each sent as bytes in the default charset.
        for (String name : recipientsView.getText().toString().split(",")) {
            if (name.trim().length() > 0) {
                names.add(name.trim().getBytes());
            }
        }
        String subject = subjectView.getText().toString().trim();
        String content = contentView.getText().toString().trim();
        // Missing fields only show a hint. sending is not set, so the user can fix the fields and
        // tap again.
        if (names.isEmpty() || StringUtils.isEmpty(subject) || StringUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.pm_fill_all_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        sending = true;
        ArrayList<Object> params = new ArrayList<>();
        // The recipients go as one array parameter, followed by the subject and body as bytes.
        params.add(names.toArray());
        params.add(subject.getBytes());
        params.add(content.getBytes());
        new TapatalkEngine(new AbstractEngineCallback<HashMap>() {
            @Override
            public void onResponse(EngineResponse<HashMap> response) {
                // Cleared first, on success and failure alike, so another send is possible after
                // an error.
                sending = false;
                // The engine's error text is the fallback message. When a reply map exists, its
                // result flag decides success (a missing flag means failure) and its result_text
                // replaces that message.
                String text = response.getErrorMessage();
                boolean success = response.isSuccess() && response.getResponse() != null;
                if (success) {
                    MapConfigReader reader = new MapConfigReader(response.getResponse());
                    success = reader.getBoolean("result", false);
                    text = reader.getString("result_text", "");
                }
                if (!success) {
                    // An empty message falls back to the generic send-failed string.
                    Toast.makeText(CreateMessageActivity.this, StringUtils.isEmpty(text)
                            ? getString(R.string.pm_send_failed) : text, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(CreateMessageActivity.this, R.string.pm_sent, Toast.LENGTH_SHORT).show();
                // Only a sent private message posts the update_pm event with this forum's id; a
                // conversation does not.
                if (!isConversation) {
                    EventMessage event = new EventMessage("com.tapatalk.kontrolkalemicomforum|update_pm");
                    event.getParams().put("forumid", getStatus().getId());
                    ForumUtils.postEvent(event);
                }
                setResult(RESULT_OK);
                finish();
            }
        }, getStatus(), this, null).call(isConversation ? "new_conversation" : "create_message", params);
    }
}
