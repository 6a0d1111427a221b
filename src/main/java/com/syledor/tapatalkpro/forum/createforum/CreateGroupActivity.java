/*
 * First step of creating a group. The user types a name, which is length-checked and copied into
 * the id field as lower-case letters and digits. Id edits are debounced and checked with
 * ForumNameVerifier, and a rejected id can be replaced by the server's suggestion. The three text
 * subscriptions share groupNameValid and lastGroupId, and the next button is enabled only when the
 * name is valid and the last check passed or gave a suggestion. Tapping next passes the current
 * name and id on to NewGroupSettingsActivity.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.action.directory.ForumNameVerifier;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.ui.ObNextBtnView;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.TkTextInputLayout;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CreateGroupActivity extends ForumToolbarActivity {
    private View scrollView;
    private EditText groupNameEdit, groupIdEdit;
    private ObNextBtnView nextButton;
    private TkTextInputLayout groupIdTip, groupNameTip;
    private Activity activity;
    private ForumNameVerifier groupIdChecker;
    /**
     * lastGroupId is the last id sent for checking or taken from a suggestion; comparing against
     * it stops text the code sets itself from being checked again.
     */
    private String lastGroupId, groupName;
    /**
     * Set by the name watcher and read by the id-check handler, so an accepted id enables next
     * only while the name is also valid.
     */
    private boolean groupNameValid = false;
    private Toolbar toolbar;

    public static void start(Activity activity) {
        Intent in = new Intent(activity, CreateGroupActivity.class);
        activity.startActivity(in);
        // Opening this screen always sends the "Create Group Start" tracking event.
        TapatalkTracker.getInstance().sendEvent("Create Group Start");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != scrollView) {
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            scrollView.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_new_lay);

        activity = this;
        OnboardingManager.getInstance().register(this);
        scrollView = findViewById(com.facebook.R.id.scrollView);
        nextButton = (ObNextBtnView) findViewById(R.id.ob_choose_next_btn);
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        groupNameEdit = (EditText) findViewById(R.id.groupName);
        groupIdEdit = (EditText) findViewById(R.id.groupId);
        groupNameTip = (TkTextInputLayout) findViewById(R.id.groupNameTip);
        groupIdTip = (TkTextInputLayout) findViewById(R.id.groupIdTip);

        nextButton.setEnabled(false);

        setupToolbar(toolbar);
        getSupportActionBar().setTitle(R.string.name_your_group);

        groupIdChecker = new ForumNameVerifier(this);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupName = groupNameEdit.getEditableText().toString();
                lastGroupId = groupIdEdit.getEditableText().toString();
                // The values are read straight from the fields at click time.
                NewGroupSettingsActivity.start(CreateGroupActivity.this, groupName, lastGroupId);
            }
        });


        // Updates the helper text on every id change without a debounce: the hint alone for an
        // empty id, or the hint followed by the id.
        com.jakewharton.rxbinding.widget.RxTextView.textChanges(groupIdEdit)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence c) {
                        String groupId = String.valueOf(c);
                        if (!StringUtils.isEmpty(groupId)) {
                            groupIdTip.setHelperText(getString(R.string.group_id_hint) + groupId);
                        } else {
                            groupIdTip.setHelperText(getString(R.string.group_id_hint));
                        }
                    }
                });

        com.jakewharton.rxbinding.widget.RxTextView.textChanges(groupNameEdit)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CharSequence>bindToLifecycle())
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence c) {
                        String name = String.valueOf(c);
                        if (!StringUtils.isEmpty(name)) {
                            // Valid lengths are 3 to 50 characters inclusive: "ab" shows an error,
                            // while "abc" shows the normal tip and marks the name valid.
                            if (name.length() < 3 || name.length() > 50) {
                                groupNameTip.setError(getString(R.string.invalidate_forum));
                                groupNameValid = false;
                            } else {
                                groupNameTip.setHelperText(getString(R.string.group_name_tip));
                                groupNameValid = true;
                            }
                            // The name is turned into an id: for example "My Group 1!" becomes
                            // "mygroup1". Setting it fires both id watchers.
                            name = name.replaceAll("[^a-z^A-Z^0-9]", "").toLowerCase();
                            groupIdEdit.setText(name);
                        } else {
                            // Clearing the name also clears the id, resets the tip and disables
                            // next.
                            groupIdEdit.setText("");
                            groupNameTip.setHelperText(getString(R.string.group_name_tip));
                            nextButton.setEnabled(false);
                            groupNameValid = false;
                        }
                    }
                });

        // skip(1) drops the value emitted on subscription, and the 500 ms debounce waits for a
        // pause in typing so only the settled id is checked.
        com.jakewharton.rxbinding.widget.RxTextView.textChanges(groupIdEdit)
                .skip(1)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CharSequence>bindToLifecycle())
                .flatMap(new Func1<CharSequence, Observable<ApiResponse>>() {
                    @Override
                    public Observable<ApiResponse> call(CharSequence c) {
                        String newGroupId = String.valueOf(c);
                        // The id is checked only if it is non-empty and differs from lastGroupId.
                        // The setText just below emits the same text again, and that emission is
                        // then skipped by this same comparison.
                        if (!StringUtils.isEmpty(newGroupId) && !newGroupId.equals(lastGroupId)) {
                            lastGroupId = newGroupId;
                            groupIdEdit.setText(lastGroupId);
                            groupIdEdit.setSelection(lastGroupId.length());
                            // Next stays disabled while a check is pending.
                            nextButton.setEnabled(false);
                            return groupIdChecker.verifyName(lastGroupId);
                        }
                        // An empty id resets lastGroupId so that typing the previous id again will
                        // be checked once more.
                        if (StringUtils.isEmpty(newGroupId)) {
                        	lastGroupId = "";
                        	groupIdTip.setHelperText(getString(R.string.group_id_hint));
                        	nextButton.setEnabled(false);
                        }
                        return null;
                    }
                })
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ApiResponse>bindToLifecycle())
                .subscribe(new Action1<ApiResponse>() {
                    @Override
                    public void call(ApiResponse result) {
                        if(result != null){
                            JsonConfigReader reader = new JsonConfigReader(result.getDataObject());
                            boolean forumVerify = reader.getBoolean("result", JsonConfigReader.defaultBoolean);
                            // On rejection with a suggestion, the suggestion replaces the id and
                            // is stored in lastGroupId, so the text change it causes is not
                            // checked again; next is enabled if the name is valid. Without a
                            // suggestion, the server's error is shown.
                            if(!forumVerify){
                                nextButton.setEnabled(false);
                                String error = reader.getString("error", "");
                                String suggest = reader.getString("suggest", "");
                                if (!StringUtils.isEmpty(suggest)) {
                                    groupIdEdit.setText(suggest);
                                    groupIdEdit.setSelection(suggest.length());
                                    lastGroupId = suggest;
                                    if (groupNameValid) {
                                        nextButton.setEnabled(true);
                                    }
                                    groupIdTip.setHelperText(getString(R.string.group_id_hint) + lastGroupId);
                                }else{
                                    groupIdTip.setError(error);
                                }

                            }else{
                                if (groupNameValid) {
                                    nextButton.setEnabled(true);
                                }
                                // After a successful check the soft keyboard is toggled.
                                InputMethodManager m = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                                m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            }
                        }else{
                            // A null response leaves next disabled.
                            nextButton.setEnabled(false);
                        }

                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home tap is tracked as "Back" before the base class handles it.
            TapatalkTracker.getInstance().sendKeyValue("Create Group Step1 Click", "Type", "Back");
        }
        return super.onOptionsItemSelected(item);
    }

}
