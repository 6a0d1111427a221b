/*
 * Lets the user write a poll subject, a list of options and a run time. The result is handed back
 * by saving it into PollDraftStore with the submitted flag and finishing with RESULT_OK. Setup
 * waits until the forum status is known, reloading the forum first if needed; then styleToolbar
 * binds the views and listeners and may restore a stored draft. The options list and the children
 * of optionsContainer are kept index for index, so every add and remove touches both. The small
 * listener classes in this package read and write its package-private fields.
 */
package com.syledor.tapatalkpro.forum.poll;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.jakewharton.rxbinding.widget.RxTextView;
import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CreatePollActivity extends ForumToolbarActivity {
    EditText      subjectInput;
    TextView      pollTimeView;
    private TextView      pollTipView;
    private View          addOptionButton;
    private View          runPollForView;
    private LinearLayout  optionsContainer;
    /**
     * Labels for the run-time dialog, indexed by selectedTimeIndex.
     */
    String[]        expirationTimes;
    int             selectedTimeIndex = 0;
    /**
     * -1 means no run time has been chosen yet and blocks saving; any other value comes from
     * RunPollForCallback or from a restored draft.
     */
    int             timeLength        = -1;
    /**
     * Current option texts, one per row in optionsContainer at the same index.
     */
    List<String>    options           = new ArrayList<>();
    PollDraftStore  draftStore;
    /**
     * The same object as this, set in onCreate so that inner classes and listeners can reach the
     * activity.
     */
    CreatePollActivity pollActivity;

    /**
     * Puts the forum id under the extra key and starts for a result, so the caller gets RESULT_OK
     * on save or RESULT_CANCELED on every other close.
     */
    public static void start(Activity activity, Integer forumId, int requestCode) {
        Intent intent = new Intent(activity, CreatePollActivity.class);
        intent.putExtra("tapatalk_forum_id", forumId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing until styleToolbar has bound subjectInput. Passing submit true marks the
     * accepted poll; false marks a draft that the next open offers to restore.
     */
    private void saveDraft(boolean submit) {
        if (subjectInput == null) {
            return;
        }
        draftStore.saveDraft(subjectInput.getText().toString(), options, timeLength, submit);
    }

    final void restoreDraft() {
        // The preset rows are dropped first so that addOption rebuilds options from zero and the
        // indexes stay aligned with the views.
        optionsContainer.removeAllViews();
        options.clear();
        int forumId = getStatus().getId();
        subjectInput.setText(draftStore.getSubject(forumId));
        // Puts the cursor at the end of the restored subject.
        subjectInput.setSelection(draftStore.getSubject(forumId).length());
        for (String opt : draftStore.getOptions(forumId)) {
            addOption(opt);
        }
        // The stored value picks the label: below zero hides it, zero shows a fixed string, and a
        // value such as 7 fills the day label with 7.
        timeLength = draftStore.getTimeLength(forumId);
        if (timeLength < 0) {
            pollTimeView.setVisibility(View.GONE);
        } else if (timeLength == 0) {
            pollTimeView.setVisibility(View.VISIBLE);
            pollTimeView.setText(getString(R.string.ban_user_ban_times));
        } else if (timeLength > 0) {
            pollTimeView.setVisibility(View.VISIBLE);
            pollTimeView.setText(getString(R.string.time_style_day, timeLength));
        }
    }

    /**
     * Closes at once when the editor is not set up yet (the forum is still reloading) or when the
     * trimmed subject and every option are empty. Otherwise it asks whether to discard, keep
     * editing or save a draft.
     */
    private void onCloseRequested() {
        if (subjectInput == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // Only the subject is trimmed; an option made only of spaces still counts as content and
        // leads to the dialog.
        boolean isEmpty = StringUtils.isEmpty((CharSequence) subjectInput.getText().toString().trim());
        for (String option : options) {
            if (!StringUtils.isEmpty((CharSequence) option)) {
                isEmpty = false;
            }
        }

        if (isEmpty) {
            // empty content then close
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            AlertDialog.Builder close = new AlertDialog.Builder(this);
            close.setTitle(getString(R.string.discard_poll_message));
            close.setPositiveButton(getString(R.string.new_post_discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // discard and close the editor
                    draftStore.clearDraft();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
            close.setNegativeButton(pollActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // do nothing
                }
            });
            // The draft is saved as not submitted, so the next open asks whether to use it instead
            // of restoring it silently.
            close.setNeutralButton(getString(R.string.save_draft), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // save draft then close
                    saveDraft(false);
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
            close.create().show();
        }
    }

    /**
     * Runs once the forum status is available. It binds the views, creates the draft store for
     * this forum, wires the listeners, presets two empty rows and then restores or offers a stored
     * draft.
     */
    private void styleToolbar() {
        subjectInput = (EditText) findViewById(R.id.poll_subject);
        addOptionButton = findViewById(R.id.add_option);
        runPollForView = findViewById(R.id.run_poll_for);
        pollTimeView = (TextView) findViewById(R.id.poll_time_for);
        pollTipView = (TextView) findViewById(R.id.poll_tip);
        optionsContainer = findViewById(R.id.options_container);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.poll));
        }

        // Needs getStatus, which is why this runs here and not directly in onCreate when the forum
        // has to be reloaded.
        draftStore = new PollDraftStore(this, getStatus().getId());
        expirationTimes = getResources().getStringArray(R.array.expiration_time);

        // Each subject change passes through SubjectLengthLimiter, which cuts it to 100
        // characters.
        RxTextView.textChanges(subjectInput)
            .subscribe(new SubjectLengthLimiter(this));

        // The tip shows the forum's maximum number of options, the same cap AddOptionClickListener
        // enforces.
        pollTipView.setText(String.format(getString(R.string.poll_disc), forumStatus.getMaxPollOptions()));
        addOptionButton.setOnClickListener(new AddOptionClickListener(this));
        runPollForView.setOnClickListener(new RunPollForClickListener(this));

        // preset 2 options by default
        for (int i = 0; i < 2; i++) {
            // These two rows are thrown away again if restoreDraft runs below.
            addOption("");
        }

        // A draft marked submitted is restored without asking. An unsubmitted one is restored only
        // if the user confirms, and declining deletes it.
        if (draftStore.isDraftSubmitted()) {
            restoreDraft();
        } else if (draftStore.hasDraft()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.darft_message));
            builder.setPositiveButton(getString(R.string.draft_confirm_dialog), new DraftRestoreListener(this));
            builder.setNegativeButton(getString(R.string.draft_not_use_dialog), new DraftDiscardListener(this));
            builder.create().show();
        }
    }

    /**
     * Inflates one row, appends it to optionsContainer and options at the same index, and moves
     * focus to its text field.
     */
    final void addOption(String option) {
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_poll_option_item, null);
        final EditText optionText = (EditText) view.findViewById(R.id.poll_option_text);
        ImageView delete   = (ImageView) view.findViewById(R.id.poll_option_delete);

        // A tap anywhere on the row becomes a touch on the text field, which gives the field focus
        // and moves its cursor to the end.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (optionText.getVisibility() != View.GONE) {
                    optionText.setFocusable(true);

                    optionText.requestFocus();
                    // The copy keeps the original action but uses the field's own x and y, so the
                    // field receives the press on itself.
                    MotionEvent edited = MotionEvent.obtain(0, 0, event.getAction(),
                        optionText.getX(), optionText.getY(), 0);
                    optionText.dispatchTouchEvent(edited);
                    optionText.setSelection(optionText.getEditableText().length());
                    // Events from MotionEvent.obtain go back to the pool once dispatched.
                    edited.recycle();
                    return true;
                }
                return false;
            }
        });

        delete.setImageDrawable(TkUtils.getThemedDrawable(pollActivity, R.drawable.more_action_icon, R.drawable.more_action_icon_dark));
        // Rows created while fewer than two options exist, such as the two preset rows, get no
        // delete button. Rows added after them can be deleted.
        if (options.size() < 2) {
            delete.setVisibility(View.INVISIBLE);
        } else {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveOption(view);
                }
            });
        }
        optionText.setText(option);
        // Hints count from one: the third row added shows 3.
        optionText.setHint(getString(R.string.option_num, options.size() + 1));
        // textChanges emits the current text as soon as it is subscribed, before the view is
        // added, so the index check skips that call. Later edits are written into options at the
        // row's current index, which shifts when earlier rows are removed.
        RxTextView.textChanges(optionText).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                CharSequence charSequence = (CharSequence) o;
                int index = optionsContainer.indexOfChild(view);
                if (index >= 0) {
                    options.set(index, charSequence.toString());
                }
            }
        });

        // Inserting at options.size() just before options.add keeps the view index equal to the
        // list index.
        optionsContainer.addView(view, options.size());
        options.add(option);
        optionText.setFocusable(true);
        optionText.setFocusableInTouchMode(true);
        optionText.requestFocus();
        optionText.requestFocusFromTouch();
    }

    /**
     * The index is looked up only when the user confirms, so it stays correct even if other rows
     * were removed while the dialog was open.
     */
    private void confirmRemoveOption(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete this option item?");
        builder.setPositiveButton(getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int idx = optionsContainer.indexOfChild(view);
                if (idx >= 0) {
                    optionsContainer.removeView(view);
                    options.remove(idx);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    @Override
    public void finish() {
        // Every close path ends here, so the keyboard is hidden on all of them.
        TkUtils.hideKeyboard(pollActivity);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpoll);
        pollActivity = this;
        setupToolbar(findViewById(R.id.toolbar));
        // Without a forum status, the forum is reloaded off the main thread and setup continues in
        // onNext; with no forum to reload, the screen closes at once.
        if (getStatus() == null) {
            if (getForum() != null) {
                reloadForum(getForum()).subscribeOn(Schedulers.io())
                                       .observeOn(AndroidSchedulers.mainThread())
                                       .subscribe(new Subscriber<Object>() {
                                           @Override
                                           public void onCompleted() {}

                                           @Override
                                           public void onError(Throwable throwable) {
                                               try {
                                                   // Only TkRxException failures show their message;
                                                   // any failure closes the screen.
                                                   if (throwable instanceof TkRxException) {
                                                       TkRxException exception = (TkRxException) throwable;
                                                       Toast.makeText(pollActivity, exception.getMsg(), Toast.LENGTH_SHORT).show();
                                                   }
                                                   setResult(RESULT_CANCELED);
                                                   finish();
                                               } catch (Exception e) {
                                               }
                                           }

                                           @Override
                                           public void onNext(Object o) {
                                               // On this path the views are bound only here, so
                                               // until then subjectInput is null and saveDraft and
                                               // onCloseRequested treat the editor as not set up.
                                               styleToolbar();
                                           }
                                       });
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setForum(getStatus().tapatalkForum);
            styleToolbar();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the save action that onOptionsItemSelected checks for.
        final MenuItem saveItem = menu.add(0, 0, 0, getString(R.string.dlg_save_button));
        TextView view = new TextView(pollActivity);
        view.setText(getString(R.string.dlg_save_button));
        view.setTextColor(ThemeManager.getInstance().getTextColor(activity));
        view.setTextSize(18);
        view.setPadding(50, 0, 50, 0);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A custom text view replaces the default item view, so its click is forwarded to
        // onOptionsItemSelected by hand.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(saveItem);
            }
        });

        saveItem.setActionView(view);
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same discard check as the home button instead of closing directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onCloseRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onCloseRequested();
            return true;
        }

        // The checks run in order and only the first failure is shown: empty subject, any empty
        // option, fewer than two options, then no run time. For example, a subject with the
        // options "Yes" and "" stops at the empty-option check.
        if (item.getItemId() == 0) {
            int warningMsg = 0;
            // Unlike the close check, this one does not trim the subject, so a subject made only
            // of spaces passes here.
            if (StringUtils.isEmpty((CharSequence) subjectInput.getText().toString())) {
                warningMsg = R.string.poll_subject_empty;
            } else {
                for (int i=0; i<options.size(); i++) {
                    if (StringUtils.isEmpty((CharSequence) options.get(i))) {
                        warningMsg = R.string.poll_option_text_empty;
                        break;
                    }
                }

                if (warningMsg == 0) {
                    if (options.size() < 2) {
                        warningMsg = R.string.poll_option_min;
                    } else if (timeLength == -1) {
                        warningMsg = R.string.poll_option_length;
                    } else {
                        // Saving as submitted and returning RESULT_OK is how the poll leaves this
                        // screen; the next open restores it without asking.
                        saveDraft(true);
                        setResult(RESULT_OK);
                        finish();
                        return super.onOptionsItemSelected(item);
                    }
                }
            }
            StringUtils.showToast(getString(warningMsg));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
