package com.syledor.tapatalkpro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.util.PreferenceUtil;

/**
 * Switches for app functions (feed ads, the purchase prompt, chat invites, the adult image
 * threshold, the privacy policy version). One instance is kept for the process and read from the
 * app preferences; refreshFunctionConfig reads the stored values anew.
 */
public class FunctionConfig {

    private static FunctionConfig instance;

    private boolean enableFeedAd;
    private boolean insertFbAdsIfNoFbApp;
    private boolean autoLaunchPurchaseDialog;
    private boolean ttChatInviteNew;
    /** Images scoring this or more are hidden in chat; -1 hides none. */
    private int imageAdultScore;
    private int ppVersion;

    private FunctionConfig(Context context) {
        SharedPreferences prefs = PreferenceUtil.getPreferences(context);
        enableFeedAd = prefs.getBoolean("function_enable_feed_ad", true);
        insertFbAdsIfNoFbApp = prefs.getBoolean("function_insert_fb_ads_if_no_fb_app", false);
        autoLaunchPurchaseDialog = prefs.getBoolean("function_auto_launch_purchase_dialog", false);
        ttChatInviteNew = prefs.getBoolean("function_ttchat_invite_new", true);
        imageAdultScore = prefs.getInt("function_image_adult_score", -1);
        ppVersion = prefs.getInt("function_pp_version", 0);
    }

    public static synchronized FunctionConfig getFunctionConfig(Context context) {
        if (instance == null) {
            instance = new FunctionConfig(context);
        }
        return instance;
    }

    /** Drops the held instance and reads the stored values again. */
    public static synchronized void refreshFunctionConfig(Context context) {
        instance = new FunctionConfig(context);
    }

    public boolean isEnableFeedAd() {
        return enableFeedAd;
    }

    public boolean isInsertFbAdsIfNoFbApp() {
        return insertFbAdsIfNoFbApp;
    }

    public boolean enableAutoLaunchPurchaseDialog() {
        return autoLaunchPurchaseDialog;
    }

    /** Whether the new chat invite is on. */
    public Boolean getmTTchatInviteNew() {
        return ttChatInviteNew;
    }

    public Integer getImageAdultScore() {
        return imageAdultScore;
    }

    public int getPpVersion() {
        return ppVersion;
    }
}
