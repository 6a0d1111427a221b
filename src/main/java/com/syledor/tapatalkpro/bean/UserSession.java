package com.syledor.tapatalkpro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;

import com.syledor.tools.json.ValueConverter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The signed-in directory (Tapatalk ID) user. Every value lives in the session preferences under
 * the key the directory API gives it ("au_id", "token", "username", "email", "vip_status",
 * "gdpr"...); the common ones are also held in fields, re-read by load().
 */
public class UserSession {

    /** Role, user type and account type of a super admin. */
    public static final int ROLE_SUPER_ADMIN = 9;

    private static UserSession instance;

    private int auId;
    private String token = "";
    private String username = "";
    private String email = "";

    private UserSession() {
        load();
    }

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public static UserSession current() {
        return getInstance();
    }

    public static UserSession getCurrent() {
        return getInstance();
    }

    private static Context context() {
        return TapatalkApp.getAppContext();
    }

    private static SharedPreferences prefs() {
        return PreferenceUtil.getSessionPreferences(context());
    }

    /**
     * Re-reads the held values from the session preferences.
     */
    public synchronized void load() {
        SharedPreferences sp = prefs();
        auId = sp.getInt("au_id", 0);
        token = sp.getString("token", "");
        username = sp.getString("username", "");
        email = sp.getString("email", "");
    }

    /* storing */

    public void putValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
        load();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
        load();
    }

    public void saveInt(String key, int value) {
        putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Keys of the user object kept as numbers, as yes/no flags and as times. */
    private static final List<String> INT_KEYS = Arrays.asList("au_id", "vip_status", "gdpr", "role");
    private static final List<String> BOOLEAN_KEYS = Arrays.asList("confirmed", "is_silent", "bind", "chat",
            "email_confirm_skipped");
    private static final List<String> TIME_KEYS = Arrays.asList("created", "last_active");

    /**
     * Stores every value of the user's "basic" object under its own key (numbers, flags and times
     * as such, the rest as text). signedIn marks a fresh sign-in: the sign-in time is stamped and
     * the signed-out mark cleared.
     */
    public synchronized void updateBasic(JSONObject basic, boolean signedIn) {
        if (basic == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit();
        Iterator<String> keys = basic.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = basic.opt(key);
            if (value == null || value == JSONObject.NULL || value instanceof JSONObject || value instanceof JSONArray) {
                continue;
            }
            if (INT_KEYS.contains(key)) {
                editor.putInt(key, ValueConverter.toInteger(value, 0));
            } else if (BOOLEAN_KEYS.contains(key)) {
                editor.putBoolean(key, ValueConverter.toBoolean(value, false));
            } else if (TIME_KEYS.contains(key)) {
                editor.putLong(key, ValueConverter.toInteger(value, 0));
            } else {
                editor.putString(key, ValueConverter.toText(value, ""));
            }
        }
        if (signedIn) {
            editor.putLong("sign_time", System.currentTimeMillis() / 1000L);
            editor.putBoolean("tapatalk_user_sign_out", false);
        }
        editor.apply();
        load();
    }

    public void updateUser(JSONObject user, boolean signedIn) {
        updateBasic(user, signedIn);
    }

    /**
     * A sign-in answer: the user sits under "basic" when present, else is the object itself.
     */
    public void saveUserInfo(JSONObject data, boolean signedIn) {
        if (data == null) {
            return;
        }
        JSONObject basic = data.optJSONObject("basic");
        updateBasic(basic != null ? basic : data, signedIn);
    }

    /* the user */

    /**
     * The directory user id (au_id); 0 when no one is signed in. getAuid, getUserId, getUid and
     * getTapatalkId name the same id.
     */
    public int getAuId() {
        return auId;
    }

    public int getAuid() {
        return auId;
    }

    public int getUserId() {
        return auId;
    }

    public int getUid() {
        return auId;
    }

    public int getTapatalkId() {
        return auId;
    }

    /**
     * The directory access token; getTapatalkToken names the same token.
     */
    public String getToken() {
        return token;
    }

    public String getTapatalkToken() {
        return token;
    }

    /** The key forum SSO requests are signed with. */
    public String getAuthKey() {
        return prefs().getString("auth_key", "");
    }

    public String getUsername() {
        return username;
    }

    public String getUserName() {
        return username;
    }

    public boolean hasUsername() {
        return !StringUtils.isEmpty(username);
    }

    public String getPassword() {
        return prefs().getString("password", "");
    }

    public boolean hasPassword() {
        return !StringUtils.isEmpty(getPassword());
    }

    public String getEmail() {
        return email;
    }

    public boolean hasEmail() {
        return !StringUtils.isEmpty(email);
    }

    public boolean hasPendingEmail() {
        return !StringUtils.isEmpty(prefs().getString("pending_email", ""));
    }

    public boolean isLoggedIn() {
        return auId > 0 && !StringUtils.isEmpty(token) && !prefs().getBoolean("tapatalk_user_sign_out", false);
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isSignedIn() {
        return isLoggedIn();
    }

    public boolean isGuest() {
        return !isLoggedIn();
    }

    /** A user the app created without sign-up ("silent" user). */
    public boolean isSilentUser() {
        return prefs().getBoolean("is_silent", false);
    }

    public boolean isSilentLogin() {
        return isLoggedIn() && isSilentUser();
    }

    /** Signed in with a Tapatalk ID of the user's own, not a silent one. */
    public boolean isTapatalkIdLogin() {
        return isLoggedIn() && !isSilentUser();
    }

    public boolean isTapatalkIdUser() {
        return isTapatalkIdLogin();
    }

    public boolean isRegistered() {
        return isTapatalkIdLogin() && hasEmail();
    }

    public boolean isIdBound() {
        return prefs().getBoolean("bind", false);
    }

    public boolean isNewUser() {
        return PreferenceUtil.getAppPreferences(context()).getBoolean("newuser_for_tapatalk", false);
    }

    public boolean isConfirmed() {
        return prefs().getBoolean("confirmed", false);
    }

    public boolean isEmailConfirmed() {
        return isConfirmed();
    }

    public boolean isEmailVerified() {
        return isConfirmed();
    }

    public boolean isEmailConfirmSkipped() {
        return prefs().getBoolean("email_confirm_skipped", false);
    }

    public boolean isVip() {
        return prefs().getInt("vip_status", 0) > 0;
    }

    public boolean isChatEnabled() {
        return isLoggedIn() && prefs().getBoolean("chat", true);
    }

    /**
     * The user's GDPR consent: 1 given, 0 refused or not asked, -1 to be asked.
     */
    public int getGdpr() {
        return prefs().getInt("gdpr", 0);
    }

    public boolean hasConsent() {
        return getGdpr() == 1;
    }

    public boolean hasAdConsent() {
        return hasConsent();
    }

    /**
     * The user's directory role; 9 is a super admin. getRoleLevel, getUserType, getUserLevel,
     * getLoginType and getAccountType name the same role.
     */
    public int getRole() {
        return prefs().getInt("role", 0);
    }

    public int getRoleLevel() {
        return getRole();
    }

    public int getUserType() {
        return getRole();
    }

    public int getUserLevel() {
        return getRole();
    }

    public int getLoginType() {
        return getRole();
    }

    public int getAccountType() {
        return getRole();
    }

    /** Account creation time in seconds. */
    public long getCreatedTime() {
        return prefs().getLong("created", 0L);
    }

    /** Last activity time in seconds. */
    public long getLastActiveTime() {
        return prefs().getLong("last_active", 0L);
    }

    /** Time of the last sign-in in seconds. */
    public long getSignTime() {
        return prefs().getLong("sign_time", 0L);
    }

    /**
     * How the user last signed in (stored by TapatalkIdSignHelper); SIGN_IN when unknown.
     */
    public TapatalkIdSignHelper.TIDSignActionType getSignActionType() {
        return TapatalkIdSignHelper.TIDSignActionType.getValue(
                PreferenceUtil.getAppPreferences(context()).getString("tapatalkid_login_type", null));
    }

    public TapatalkIdSignHelper.TIDSignActionType getSignType() {
        return getSignActionType();
    }
}
