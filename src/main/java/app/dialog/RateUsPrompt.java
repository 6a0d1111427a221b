/*
 * Decides when to ask the user for an app rating, using counters kept in shared preferences.
 * maybeShowRateUs counts each call and shows the prompt once the count reaches 30, the session is
 * confirmed and at least two forums are saved. addLikeBonus gives that count a one-time head
 * start, while disableRateUs and resetUseCount clear the show flag or the count for a prompt's
 * activity. showRebrandingRateUs keeps its own counter and disable flag, with a threshold of 50.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

public class RateUsPrompt {
    Activity activity;
    /**
     * Source of the saved forums; maybeShowRateUs needs at least two of them before it shows the
     * prompt.
     */
    private ForumManager forumLoader = new ForumManager();

    // Stops the rate-us prompt from being shown again.
    static void disableRateUs(RateUsPrompt prompt) {
        SharedPreferences.Editor editor = PreferenceUtil.getSharedPreferences(prompt.activity).edit();
        editor.putBoolean("rateus_need_show", false);
        // commit writes synchronously, unlike the apply used in maybeShowRateUs.
        editor.commit();
    }

    // Restarts counting app uses towards the rate-us prompt.
    static void resetUseCount(RateUsPrompt prompt) {
        SharedPreferences.Editor editor = PreferenceUtil.getSharedPreferences(prompt.activity).edit();
        editor.putInt("rateus_usetapatalkcount", 0);
        editor.commit();
    }

    /**
     * Returns true only when it actually showed the dialog.
     */
    public boolean maybeShowRateUs() {
        SharedPreferences sharedPreferences =
            PreferenceUtil.getSharedPreferences(activity);
        boolean result = false;
        // While the show flag holds (it reads true when never written), each call adds one, so a
        // stored 29 becomes 30 and qualifies. Nothing here resets the count after showing, so
        // later calls stay at or above 30 and qualify again.
        if (sharedPreferences.getBoolean("rateus_need_show", true)) {
            int count = sharedPreferences.getInt("rateus_usetapatalkcount", 0);
            count++;
            sharedPreferences.edit().putInt("rateus_usetapatalkcount", count).apply();
            if (count >= 30) {
                result = true;
            }
        }
        // A qualifying count still needs a confirmed session and two or more saved forums. Failing
        // either one yields false.
        if (result && UserSession.getInstance().isConfirmed()) {
            forumLoader.getAllForums(activity);
            if (forumLoader.getAllForums(activity).size() >= 2) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        if (result) {
            TapatalkTracker.getInstance().trackEvent("Viewed Rate_Us");
            androidx.appcompat.app.AlertDialog.Builder dialog =
                new androidx.appcompat.app.AlertDialog.Builder(activity);
            dialog.setTitle(activity.getString(R.string.rate_us_title));
            dialog.setMessage(activity.getString(R.string.rateus_reviewmessage));
            // The yes, later and don't-ask-again buttons each receive this prompt instance.
            dialog.setPositiveButton(activity.getString(R.string.yes),
                new RateUsPositiveListener(
                    RateUsPrompt.this));
            dialog.setNeutralButton(activity.getString(R.string.later),
                new RateUsNegativeListener(
                    RateUsPrompt.this));
            dialog.setNegativeButton(activity.getString(R.string.donnot_ask_me_again),
                new RateUsLaterListener(
                    RateUsPrompt.this));
            Dialog rateDialog = dialog.create();
            rateDialog.show();
            // Touching outside the dialog does not close it. This is set on the created dialog
            // after show().
            rateDialog.setCanceledOnTouchOutside(false);
        }

        return result;
    }

    public RateUsPrompt(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Grants a one-time bonus of 10 uses, capped at 29 so the bonus alone never reaches the
     * threshold of 30: 5 becomes 15, and 25 becomes 29. A count already at 30 or more is left
     * unchanged, but the one-time flag is still cleared.
     */
    public static void addLikeBonus(Context context) {
        SharedPreferences sharedPreferences =
            PreferenceUtil.getSharedPreferences(context);
        if (sharedPreferences.getBoolean("rateus_needadd_usetapatalkcount_forlike", true)) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("rateus_needadd_usetapatalkcount_forlike", false);

            // Defaults to 1 here, while maybeShowRateUs starts an unwritten count at 0.
            int count = sharedPreferences.getInt("rateus_usetapatalkcount", 1);
            if (count < 30) {
                count += 10;
                if (count >= 30) {
                    count = 30 - 1;
                }
                edit.putInt("rateus_usetapatalkcount", count);
            }
            edit.commit();
        }
    }

    /**
     * Counts each call under keys separate from maybeShowRateUs. It shows the prompt when the
     * config allows it and the count reaches 50, and once disabled it returns at once without
     * counting.
     */
    public void showRebrandingRateUs(final RebrandingConfig rebrandingConfig) {
        StringUtils.isByo();
        final SharedPreferences sp = PreferenceUtil.getSharedPreferences(activity);
        boolean noShow = sp.getBoolean("byo.rateus_disable", false);
        if (noShow)
            return;
        int count = sp.getInt("byo.rateus_count", 0);
        count++;
        sp.edit().putInt("byo.rateus_count", count).apply();
        // The count grows even while the config forbids the prompt, so enabling it later can show
        // the dialog on the very next call. The count also keeps rising past 50 until a button
        // acts, so the prompt repeats on each call.
        if (rebrandingConfig.isShouldShowRateUs() && count >= 50) {
            String msg = rebrandingConfig.getRateUsTipMsg();
            if (StringUtils.isEmpty(msg))
                msg = activity.getString(R.string.rate_message_rebranding);
            androidx.appcompat.app.AlertDialog.Builder dialog =
                new androidx.appcompat.app.AlertDialog.Builder(activity);
            dialog.setTitle(R.string.rate_title);
            dialog.setMessage(msg);
            dialog.setPositiveButton(R.string.rate_yes,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The prompt is disabled before the store link is opened. If the link
                        // cannot be opened, the exception is swallowed and the prompt stays
                        // disabled.
                        try {
                            sp.edit().putBoolean("byo.rateus_disable", true).apply();
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(TapatalkApp.storeUrl));
                            activity.startActivity(intent);
                        } catch (Exception ignored) {

                        }
                    }
                });
            dialog.setNegativeButton(R.string.rate_no,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Declining resets the count, so the prompt returns only after another 50
                        // calls.
                        sp.edit().putInt("byo.rateus_count", 0).apply();
                    }
                });
            dialog.setNeutralButton(R.string.donnot_ask_me_again,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Disables the prompt without opening anything.
                        sp.edit().putBoolean("byo.rateus_disable", true).apply();
                    }
                });
            dialog.create().show();
        }
    }
}
