package com.syledor.tapatalkpro.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.settings.TapatalkAccountSettingsActivity;
import com.syledor.tapatalkpro.util.PreferenceUtil;

/**
 * The signed-in user's own profile: avatar, birthday, gender, age range, location and follow
 * counts. The values live in the session preferences, where UserSession keeps the user's basic
 * values (the avatar among them), so every instance reads the latest stored profile.
 */
public class UserProfile {

    /** The format birthdays are stored in. */
    private static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";

    private final SharedPreferences prefs;

    private UserProfile(Context context) {
        prefs = PreferenceUtil.getSessionPreferences(context);
    }

    public static UserProfile getInstance(Context context) {
        return new UserProfile(context);
    }

    /** Same as getInstance. */
    public static UserProfile getProfile(Context context) {
        return getInstance(context);
    }

    /** Opens the account screen where the user edits the profile. */
    public static void openEditProfile(Activity activity) {
        activity.startActivity(new Intent(activity, TapatalkAccountSettingsActivity.class));
    }

    /**
     * Stores every plain value of the "profile" object under its own key. The basic and settings
     * objects of the same answer are stored by UserSession.updateBasic and UserInfoLoader; only
     * an avatar the basic object carries is taken from it here.
     */
    public void update(JSONObject profile, JSONObject basic, JSONObject settings) {
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> keys = profile.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = profile.opt(key);
            if (value != null && value != JSONObject.NULL && !(value instanceof JSONObject)) {
                editor.putString(key, String.valueOf(value));
            }
        }
        if (basic != null && basic.has("avatar")) {
            editor.putString("avatar", basic.optString("avatar", ""));
        }
        editor.apply();
    }

    public String getAvatar() {
        return prefs.getString("avatar", "");
    }

    public void setAvatar(String avatar) {
        prefs.edit().putString("avatar", avatar).apply();
    }

    /** Same as getAvatar. */
    public String getAvatarUrl() {
        return getAvatar();
    }

    /** Same as setAvatar. */
    public void setAvatarUrl(String avatarUrl) {
        setAvatar(avatarUrl);
    }

    /** Same as getAvatar. */
    public String getIconUrl() {
        return getAvatar();
    }

    /**
     * True while the user has no avatar and has not yet been asked for one
     * (markUserInfoConfirmed).
     */
    public boolean isAvatarMissing() {
        return getAvatar().length() == 0 && !prefs.getBoolean("confirmed_userinfo", false);
    }

    public void markUserInfoConfirmed() {
        prefs.edit().putBoolean("confirmed_userinfo", true).apply();
    }

    /** The birthday as yyyy-MM-dd, or "" when unknown. */
    public String getBirthday() {
        return prefs.getString("birthday", "");
    }

    /** Same as getBirthday. */
    public String getBirthDate() {
        return getBirthday();
    }

    /**
     * Stores a birthday entered in the given date format as yyyy-MM-dd. A value that does not
     * parse is not stored.
     */
    public void saveBirthday(String value, String format) {
        try {
            Date date = new SimpleDateFormat(format, Locale.US).parse(value);
            prefs.edit().putString("birthday", new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US).format(date)).apply();
        } catch (ParseException | IllegalArgumentException | NullPointerException e) {
            // Not a date in the given format; the stored birthday stays
        }
    }

    public String getGender() {
        return prefs.getString("gender", "");
    }

    public String getAgeRangeFrom() {
        return prefs.getString("age_range_from", "");
    }

    public String getAgeRangeTo() {
        return prefs.getString("age_range_to", "");
    }

    /** The stored latitude, or 0 when unknown. */
    public double getLatitude() {
        return parseDouble(prefs.getString("latitude", ""));
    }

    /** The stored longitude, or 0 when unknown. */
    public double getLongitude() {
        return parseDouble(prefs.getString("longitude", ""));
    }

    public int getFollowCount() {
        return prefs.getInt("user_follow_count", 0);
    }

    public void setFollowCount(int followCount) {
        prefs.edit().putInt("user_follow_count", followCount).apply();
    }

    public int getFollowingCount() {
        return prefs.getInt("user_following_count", 0);
    }

    public void setFollowingCount(int followingCount) {
        prefs.edit().putInt("user_following_count", followingCount).apply();
    }

    public int getFollowerCount() {
        return prefs.getInt("user_follower_count", 0);
    }

    public void setFollowerCount(int followerCount) {
        prefs.edit().putInt("user_follower_count", followerCount).apply();
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
