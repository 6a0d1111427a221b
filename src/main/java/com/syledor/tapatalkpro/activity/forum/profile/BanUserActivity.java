/*
 * Lets a moderator ban the user named in the intent on one forum, with a required reason, an
 * optional spam-clear mode and, when the forum supports it, a choice of expiry. onCreate looks up
 * the forum state by id, restores any saved cookies onto it, builds the ModeratorActions task and
 * wires up the two option rows. Pressing the Ban menu item turns the chosen expiry index into a
 * day, month or year offset. submitBan then passes that offset through styleToolbar, which turns
 * it into an epoch-seconds timestamp and clears it. A confirmed ban returns RESULT_OK with isBan
 * true, while a rejection only shows the server message.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import app.base.BaseActivity;
import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.account.ModeratorActions;
import com.syledor.tapatalkpro.activity.forum.ForumActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumCookiesCache;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Calendar;
import java.util.HashMap;

public class BanUserActivity extends ForumToolbarActivity implements
        ForumActivity {

    /**
     * Ban reason. A ban is only sent when this field holds non-empty text.
     */
    private EditText reasonInput;
    private RelativeLayout spamClearLayout;
    private CheckBox spamClearCheckbox;
    private TextView spamDivider;
    /**
     * Labels from the expiration_time array. expirationIndex points into it and also picks the
     * offset in onOptionsItemSelected, where 0 means no offset.
     */
    private String[] expirationOptions;
    private int expirationIndex = 0;
    private LinearLayout expirationLayout;
    private TextView expirationContent;
    private TextView expirationDivider;
    /**
     * Set by both spam-clear listeners. It decides banType and is passed on to banUser.
     */
    private boolean isSpamClear = false;
    private int banType = 1; // 1 ban, 2 spam clear
    /**
     * Pending offsets from today. They are set just before a submit and cleared by styleToolbar
     * once the timestamp is built.
     */
    private int expirationDays = 0;
    private int expirationMonths = 0;
    private int expirationYears = 0;
    private BaseActivity banActivity;
    private ForumStatus banForumStatus;
    private ActionBar actionBar;
    private ModeratorActions banTask;
    /**
     * Cookie cache key, built from the forum URL and the user or display name.
     */
    private String cacheKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                R.layout.banuser_layout);
        banActivity = this;
        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(
                getResources().getString(R.string.ban)
                        + getIntent().getStringExtra("username"));

        int id = getIntent().getIntExtra("tapatalk_forum_id", 0);
        // Forum state is fetched from ForumStatusManager using the id in the intent.
        banForumStatus = ForumStatusManager.getInstance().getForumStatus(id);
        this.getIntent().getBooleanExtra("isBan", false);
        cacheKey = CacheManager.getCookiesCacheKey(banActivity, banForumStatus.tapatalkForum.getUrl(),
                (banForumStatus.tapatalkForum.getUserNameOrDisplayName()));

        ForumCookiesCache cache = CacheManager.getCookiesCache(cacheKey);
        // When a cookie cache exists for this forum and user, its cookies are put on the forum
        // state and the login is marked as not expired.
        if (null != cache) {
            HashMap<String, String> cookies_cache = cache.cookies;

            if (null != cookies_cache) {
                banForumStatus.cookies = cookies_cache;
                banForumStatus.loginExpire = false;
            }
        }
        banTask = new ModeratorActions(banForumStatus, this, new ModeratorActions.ModeratorCallback() {
            @Override
            public void onModeratorConfirmed() {
                ForumUtils.refreshForumData();
                Toast.makeText(
                        banActivity,
                        banActivity.getString(R.string.ban_successful_msg), Toast.LENGTH_LONG).show();
                Intent i = new Intent();
                i.putExtra("isBan", true);
                banActivity.setResult(RESULT_OK, i);
                banActivity.finish();
            }

            @Override
            public void onModeratorRejected(String errorMessage) {
                if (!StringUtils.isEmpty(errorMessage))
                    Toast.makeText(banActivity, errorMessage, Toast.LENGTH_LONG).show();
            }
        });

        reasonInput = (EditText) findViewById(R.id.banuser_reason);

        spamClearLayout = (RelativeLayout) findViewById(R.id.spam_clear);

        spamClearCheckbox = (CheckBox) findViewById(R.id.spam_clear_checkbox);

        spamDivider = (TextView) findViewById(R.id.spam_divice);
        expirationOptions = getResources().getStringArray(
                R.array.expiration_time);
        expirationLayout = (LinearLayout) findViewById(R.id.expiration);

        expirationContent = (TextView) findViewById(R.id.expiration_content);

        expirationDivider = (TextView) findViewById(R.id.expiration_divice);

        // The expiry row appears only when the forum state reports ban expiry support. The
        // spam-clear row is always shown.
        if (banForumStatus.isBanExpires()) {
            expirationLayout.setVisibility(View.VISIBLE);
            expirationDivider.setVisibility(View.VISIBLE);
        } else {
            expirationLayout.setVisibility(View.GONE);
            expirationDivider.setVisibility(View.GONE);
        }
        spamClearLayout.setVisibility(View.VISIBLE);
        spamDivider.setVisibility(View.VISIBLE);
        setupExpirationPicker();

        setupSpamClear();

    }

    public void onResult(int requestCode, Object result) {
    }

    // Returns the ban expiration time in seconds and resets the pending offsets
    public int styleToolbar() {
        // Only the date fields are moved; the time of day stays at now. Calendar is lenient by
        // default, so overflow rolls over: on 30 January with expirationDays 7, day 37 of January
        // becomes 6 February. With all offsets at 0 the result is the current moment.
        try {
            Calendar cal = Calendar.getInstance();

            int day = cal.get(Calendar.DAY_OF_MONTH);

            int month = cal.get(Calendar.MONTH);

            int year = cal.get(Calendar.YEAR);

            cal.set(year + expirationYears, month + expirationMonths, day
                    + expirationDays);
            long mBorrowTime = cal.getTimeInMillis();

            // Milliseconds are divided by 1000 to get epoch seconds, then parsed back through a
            // string into an int.
            String mm = Long.valueOf(mBorrowTime / 1000).toString();


            int aaa = Integer.parseInt(mm);

            // Clearing here makes each set of offsets apply to one submit only.
            expirationDays = 0;
            expirationMonths = 0;
            expirationYears = 0;
            return aaa;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.parseInt(System.currentTimeMillis() + "");
    }

    /**
     * Opens a single-choice dialog over expirationOptions with the current index preselected.
     */
    public void setupExpirationPicker() {
        expirationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(banActivity)
                        .setTitle(
                                banActivity
                                        .getResources()
                                        .getString(R.string.ban_user_ban_expiration))
                        .setSingleChoiceItems(expirationOptions,
                                expirationIndex,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The index is stored on each tap, before any button is
                                        // pressed. The positive button only copies the chosen
                                        // label into expirationContent, and Cancel leaves the
                                        // stored index as last tapped.
                                        expirationIndex = which;
                                    }
                                })
                        .setPositiveButton(
                                banActivity
                                        .getResources()
                                        .getString(R.string.dlg_positive_button),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        expirationContent
                                                .setText(expirationOptions[expirationIndex]);
                                    }
                                })
                        .setNegativeButton(
                                banActivity
                                        .getResources()
                                        .getString(R.string.cancel),
                                null).show();
            }
        });

    }

    /**
     * Keeps isSpamClear, the checkbox and the expiry row in step across two inputs: a tap on the
     * whole row and a direct change to the checkbox. A row tap calls setChecked, which also fires
     * the change listener with the new state, so both handlers end in the same state. The
     * setChecked calls inside the listener pass the value the box already has, so they do not fire
     * it again.
     */
    public void setupSpamClear() {
        spamClearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (spamClearCheckbox.isChecked()) {
                    isSpamClear = false;
                    spamClearCheckbox.setChecked(false);
                    // Unchecking brings the expiry row back only when the forum supports ban
                    // expiry, the same rule used in onCreate.
                    if (banForumStatus.isBanExpires()) {
                        expirationLayout.setVisibility(View.VISIBLE);
                        expirationDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    isSpamClear = true;
                    spamClearCheckbox.setChecked(true);
                    expirationLayout.setVisibility(View.GONE);
                    expirationDivider.setVisibility(View.GONE);
                }
            }
        });
        spamClearCheckbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checked means spam clear, which hides the expiry row; unchecked restores
                        // it under the ban-expiry rule.
                        if (isChecked) {
                            isSpamClear = true;
                            spamClearCheckbox.setChecked(true);
                            expirationLayout.setVisibility(View.GONE);
                            expirationDivider.setVisibility(View.GONE);
                        } else {
                            isSpamClear = false;
                            spamClearCheckbox.setChecked(false);
                            if (banForumStatus.isBanExpires()) {
                                expirationLayout.setVisibility(View.VISIBLE);
                                expirationDivider.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });
    }

    /**
     * Java evaluates arguments left to right, so expirationIndex is read before styleToolbar()
     * builds the timestamp and resets the offsets.
     */
    public void submitBan(String username, String reason, int ban_type) {
        banTask.banUser(username, reason, ban_type, isSpamClear,
                expirationIndex, styleToolbar());
    }

    @Override
    public void showProgress(String messages) {
    }

    @Override
    public ForumStatus getStatus() {
        return banForumStatus;
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    /**
     * The first showDialog(0) makes the activity call onCreateDialog(0), which builds the progress
     * dialog.
     */
    @Override
    public void showProgress() {
        try {
            banActivity.showDialog(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideProgress() {
        try {
            // dismissDialog throws if dialog 0 was never shown, and the empty catch absorbs that.
            banActivity.dismissDialog(0);
        } catch (Exception e) {
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Only id 0 is handled, giving an indeterminate, cancelable connecting dialog. Any other
        // id gives null.
        switch (id) {
            case 0:
                ProgressDialog progressDialog = new ProgressDialog(banActivity);
                progressDialog.setMessage(banActivity
                        .getString(R.string.connecting_to_server));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                return progressDialog;
        }
        return null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key closes the screen directly, and the event is still passed to the
        // superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Item 0 is the Ban action added in onPrepareOptionsMenu. Index 0 sets no offset, 1–7
            // are days, 8–9 are two and three weeks, 10–15 are months and 16–17 are years. Only
            // one field is set per submit because all offsets are cleared first.
            case 0:
                expirationDays = 0;
                expirationMonths = 0;
                expirationYears = 0;
                switch (expirationIndex) {
                    case 1:
                        expirationDays = 1;
                        break;
                    case 2:
                        expirationDays = 2;
                        break;
                    case 3:
                        expirationDays = 3;
                        break;
                    case 4:
                        expirationDays = 4;
                        break;
                    case 5:
                        expirationDays = 5;
                        break;
                    case 6:
                        expirationDays = 6;
                        break;
                    case 7:
                        expirationDays = 7;
                        break;
                    case 8:
                        expirationDays = 7 * 2;
                        break;
                    case 9:
                        expirationDays = 7 * 3;
                        break;
                    case 10:
                        expirationMonths = 1;
                        break;
                    case 11:
                        expirationMonths = 2;
                        break;
                    case 12:
                        expirationMonths = 3;
                        break;
                    case 13:
                        expirationMonths = 4;
                        break;
                    case 14:
                        expirationMonths = 5;
                        break;
                    case 15:
                        expirationMonths = 6;
                        break;
                    case 16:
                        expirationYears = 1;
                        break;
                    case 17:
                        expirationYears = 2;
                        break;
                }
                // Spam clear maps to ban type 2, otherwise the type is 1.
                if (isSpamClear) {
                    banType = 2;
                } else {
                    banType = 1;
                }
                // Without a non-empty reason nothing is sent and no message is shown. The keyboard
                // is hidden in both cases.
                if (null != reasonInput && !reasonInput.getText().toString().equals("")) {
                    String reason = reasonInput.getText().toString();
                    submitBan(getIntent().getStringExtra("username"), reason,
                            banType);
                }
                TkUtils.hideKeyboard(banActivity, reasonInput);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removing group 0 first keeps repeated prepare calls from adding a second Ban item.
        menu.removeGroup(0);
        menu.add(0, 0, 0, getString(R.string.ban)).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        ThemeManager.getInstance().updateMenuIcons(activity, 0);
        return true;
    }


}
