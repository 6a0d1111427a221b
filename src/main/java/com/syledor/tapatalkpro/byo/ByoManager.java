/*
 * Runs the startup of a rebranded build: it loads the rebranding config, checks the license, signs
 * the user in or syncs the account, then opens either a deep link or the sliding menu.
 * startByoFlow starts two racing sources, a remote request and a background check of the stored
 * forum, and the static isChecking flag lets only the first to reach handleLoadedConfig proceed.
 * The file also caches the style color from preferences and colors derived from it, and limits the
 * session-start event to one per day unless forced.
 */
package com.syledor.tapatalkpro.byo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.action.directory.ForumAccountSync;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.api.LocationSearchHelper;
import com.syledor.tapatalkpro.api.RebrandingManager;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.link.DeepLinkHandler;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ByoManager {

    /**
     * Claimed by the first handleLoadedConfig call and cleared only in startByoFlow;
     * ConfigCheckRunnable reads it on its own thread to skip delivery when the remote request got
     * there first.
     */
    static boolean isChecking;
    /**
     * Counts loads that returned no forum or config; reset to 0 when the access-denied dialog is
     * raised.
     */
    static int failedAttempts;

    // ----------Cache Color---------//
    private static int cachedStyleColor = -1;
    /**
     * -1 marks the value as not yet computed; cachedLightStyle uses 1 for light and 0 for dark
     * once computed.
     */
    private static int cachedAccentColor = -1;
    private static int cachedLightStyle = -1;
    /**
     * Needed because -1, the initial cached value, is also a valid ARGB int (opaque white).
     */
    private static boolean styleColorLoaded;


    static void handleLoadedConfig(
            final TapatalkForum forum,
            final RebrandingConfig config,
            final BaseActivity activity,
            final Intent intent) {
        // isChecking stays true on every path below; the null-data path resets it only if
        // startByoFlow retries instead of showing the access-denied dialog.
        if (isChecking) {
            return;
        } else {
            isChecking = true;
        }

        // Trace: a first failure sets failedAttempts to 1 and startByoFlow retries; a second makes
        // it 2, which exceeds 1, so the retry is replaced by the access-denied dialog.
        if (forum == null || config == null) {
            failedAttempts++;
            startByoFlow(activity, intent);
            return;
        }

        // Check for validity
        if (!config.isPurchase()) {
            showInvalidLicense(activity);
            return;
        }

        // A demo config pauses the flow behind a non-cancelable notice; handlePurchase runs only
        // when its positive button is pressed.
        if (config.isDemo()) {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.byo_demo_version_tip)
                    .setCancelable(false)
                    .setPositiveButton(
                            R.string.dlg_positive_button, new DemoDialogClickListener(activity, config, forum, intent))
                    .create();

            // Any exception from show is dropped so a dialog that cannot be displayed does not
            // break the startup path.
            try {
                dialog.show();
            } catch (final Exception ignored) {
            }

            return;
        }

        handlePurchase(activity, config, forum, intent);
    }

    /**
     * Resolves the data string of the activity's own intent on an IO thread and delivers the
     * result to LinkSubscriber on the main thread, with the subscription tied to the activity's
     * lifecycle.
     */
    static void openDeepLink(
            final BaseActivity activity, final RebrandingConfig config, final TapatalkForum forum, final Intent intent) {
        StringUtils.logInfo(intent.getDataString());
        DeepLinkHandler.resolveLinkWithFlag(
                        activity, activity.getIntent().getDataString(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new LinkSubscriber(activity));
    }

    /**
     * Reached from handleLoadedConfig and from the demo dialog's button; the license check repeats
     * here before any sign-in work.
     */
    static void handlePurchase(
            final BaseActivity activity, final RebrandingConfig config, final TapatalkForum forum, final Intent intent) {
        if (!config.isPurchase()) {
            showInvalidLicense(activity);
            return;
        }

        // Settles to true only after a successful silent sign-up; an existing account with a user
        // id or a finished account sync resolves it to false, and a failed sign-up rejects it.
        final Deferred deferred = new DeferredObject();
        if (UserSession.getInstance().isLoggedIn()) {
            if (forum.getUserIdInt() > 0) {
                deferred.resolve(false);
            } else {
                new ForumAccountSync(activity).syncAccount(forum, new DirectoryLookupCallback(deferred));
            }
        } else {
            new TapatalkIdSignHelper(activity).silentSignUp(String.valueOf(forum.getId()), new ByoSignInCallback(deferred));
        }

        // finalize
        deferred.promise().always(new AlwaysCallback() {
            @Override
            public void onAlways(final Promise.State state, final Object result, final Object rejected) {
                // On rejection the resolved result is null, so tapatalkIdSuccess is null and
                // counts as false; the rest of the flow runs whatever the outcome.
                final Boolean tapatalkIdSuccess = (Boolean) result;
                new LocationSearchHelper(activity).startSearch();

                final SharedPreferences prefs = PreferenceUtil.getPreferences(activity);
                // A missing timestamp reads as 0, so the elapsed time exceeds one day and the
                // token is sent.
                final long lastRegister = prefs.getLong("byo_last_time_send_register_token_1704", 0);
                final boolean canSend = (System.currentTimeMillis() - lastRegister) > DateUtils.DAY_IN_MILLIS;

                if ((tapatalkIdSuccess != null && tapatalkIdSuccess) || canSend) {
                    ForumOpener.sendByoRegisterToken(activity, forum.getUserId());
                }

                // A VIEW intent with a non-empty data string goes to the deep-link resolver;
                // anything else lands on the sliding menu.
                if (intent != null
                        && Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())
                        && !StringUtils.isEmpty(intent.getDataString())) {
                    openDeepLink(activity, config, forum, intent);
                } else {
                    openSlidingMenu(activity, config, forum);
                }
            }
        });

        // force is true, so the session event is sent and its timestamp refreshed regardless of
        // the one-day window.
        trackSessionStart(true);
    }

    /**
     * Passes the fixed board URL, the forum id as a string and the forum itself, then finishes the
     * calling activity so it leaves the back stack.
     */
    static void openSlidingMenu(final Activity activity, final RebrandingConfig config, final TapatalkForum forum) {
        final Intent newsFeedIntent = new Intent();
        newsFeedIntent.setClass(activity, SlidingMenuActivity.class);
        newsFeedIntent.setData(Uri.parse("http://www.byo-site.example/board"));
        newsFeedIntent.putExtra("forumId", String.valueOf(forum.getId()));
        newsFeedIntent.putExtra("tapatalkforum", forum);
        activity.startActivity(newsFeedIntent);

        StringUtils.applyTransition(activity);
        activity.finish();
    }

    public static void startByoFlow(final BaseActivity activity, final Intent intent) {
        if (failedAttempts > 1) {
            failedAttempts = 0;

            new RebrandingManager().clearCache();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.byo_access_denied)
                    .setMessage(R.string.byo_access_denied_description)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dlg_positive_button, new FinishDialogListener(activity))
                    .create();

            try {
                dialog.show();
            } catch (final Exception ignored) {
            }

            return;
        }

        // Cleared before both sources start so whichever delivers first can claim the check.
        isChecking = false;

        // Set up first listener
        final RebrandingManager configLoader = new RebrandingManager();
        // The remote request reports through ConfigLoadedCallback; the thread below delivers the
        // stored forum and purchased config after a one-second wait unless the check is already
        // claimed.
        configLoader.requestConfig(new ConfigLoadedCallback(activity, intent));

        // Set up second listener
        new Thread(new ConfigCheckRunnable(activity, configLoader, intent)).start();
    }


    // ---------BYO COLOR ----------//

    public static int getStyleColor(final Context context) {
        // styleColorLoaded is false until the color is read. Once set, the color is kept for the life
        // of the process, so later preference changes are not seen here.
        if (styleColorLoaded) {
            return cachedStyleColor;
        }

        try {
            final SharedPreferences prefs = PreferenceUtil.getPreferences(context);
            // The default string is used when no color was stored; an empty value or one
            // parseColor rejects also falls back to the default below.
            final String colorStyleValue = prefs.getString("prefernece.debug.byo.colorstyle_value", "#2e6fc2");
            boolean parsed = false;
            if (!StringUtils.isEmpty(colorStyleValue)) {
                try {
                    cachedStyleColor = StringUtils.parseColor(colorStyleValue);
                    parsed = true;
                } catch (final Exception ex) {
                    cachedStyleColor = -1;
                }
            }

            if (!parsed) {
                cachedStyleColor = StringUtils.parseColor("#2e6fc2");
            }
        } catch (final Exception ignored) {
            // A failure reading preferences falls back to the default color too.
            cachedStyleColor = StringUtils.parseColor("#2e6fc2");
        }

        styleColorLoaded = true;
        return cachedStyleColor;
    }

    /**
     * Blended once from the style color and cached; calling it also triggers the style color's
     * first load.
     */
    public static int getAccentColor(final Context context) {
        if (cachedAccentColor == -1) {
            cachedAccentColor = StringUtils.blendColors(0, getStyleColor(context), 0.7f);
        }

        return cachedAccentColor;
    }

    public static boolean isLightStyle(final Context context) {
        if (cachedLightStyle == -1) {
            final int color = getStyleColor(context);
            // perceived brightness of the style color
            final int brightness = (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
            // Trace: pure white gives about 255 and counts as light; black gives 0 and counts as
            // dark.
            cachedLightStyle = brightness > 192 ? 1 : 0;
        }

        return cachedLightStyle == 1;
    }

    // ------ start session -------------//
    public static void trackSessionStart(final boolean force) {

        final long currentTimestamp = System.currentTimeMillis();

        final SharedPreferences prefs = PreferenceUtil.getPreferences(TapatalkApp.getInstance());
        final long lastFlurryStartSession = prefs.getLong("byo_last_flurry_start_session", 0);
        // Without force the event goes out at most once per day, measured from the last stored
        // send; a missing timestamp reads as 0 and allows sending.
        final boolean canSend = (currentTimestamp - lastFlurryStartSession) > DateUtils.DAY_IN_MILLIS;

        if (force || canSend) {
            prefs.edit().putLong("byo_last_flurry_start_session", currentTimestamp).apply();

            final String sessionName = "Start_Session_" + StringUtils.extractHost("http://www.byo-site.example/board");
            TapatalkTracker.getInstance().sendEvent(sessionName);
        }
    }

    /**
     * The cached config is cleared even when the activity is gone and no dialog can be shown.
     */
    private static void showInvalidLicense(final Activity activity) {
        new RebrandingManager().clearCache();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.byo_invalid_license)
                .setMessage(R.string.byo_invalid_license_description)
                .setCancelable(false)
                .setPositiveButton(R.string.dlg_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        final Context context = activity;
                        try {
                            final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            // If no app handles the market scheme, the store's https page is used;
                            // exceptions from starting it are dropped and the activity finishes
                            // either way.
                            marketIntent.setData(Uri.parse("market://details?id=" + "APP_PACKAGE_ID"));
                            if (marketIntent.resolveActivity(context.getPackageManager()) == null) {
                                marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + "APP_PACKAGE_ID"));
                            }
                            context.startActivity(marketIntent);
                        } catch (final Exception ignored) {
                        }
                        activity.finish();
                    }
                })
                .create();

        try {
            dialog.show();
        } catch (final Exception ignored) {
        }
    }
}
