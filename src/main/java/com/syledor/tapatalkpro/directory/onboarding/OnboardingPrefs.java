/*
 * Stores onboarding choices in one private SharedPreferences file: followed users as fid:fuid
 * pairs, selected tags as one joined string, and a followed forum id list that is only read here.
 * Each save removes the old key before writing. A null or empty input therefore leaves the key
 * absent, and every getter then returns an empty string.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public class OnboardingPrefs {
    /**
     * In-memory tag list that is cleared together with the preferences file.
     */
    private static ArrayList<InterestTag> interestTags;

    public static void clear() {
        // Wipes every key in the file; apply commits the change asynchronously.
        getPreferences().edit().clear().apply();
        if (interestTags != null)
            interestTags.clear();
    }

    public static void saveFollowees(ArrayList<UserBean> followees) {
        //FOLLOWEE_IDS =  "fid:fuid,fid:fuid,fid:fuid,..."
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.contains("FOLLOWEE_IDS")) {
            editor.remove("FOLLOWEE_IDS");
        }

        // If every user is skipped below, an empty string is stored under the key.
        if (!StringUtils.isEmpty((Collection) followees)) {
            StringBuilder followeeBuilder = new StringBuilder("");
            boolean first = true;

            for (UserBean user : followees) {
                // A skipped user adds neither a pair nor a comma. For example, users (3,7), (0,5)
                // and (4,9) give "3:7,4:9".
                if (user.getFid() == 0 || user.getFuid() == 0)  //fid and fuid can not be 0
                    continue;

                if (first) {
                    first = false;
                } else {
                    followeeBuilder.append(",");
                }
                followeeBuilder.append(user.getFid());
                followeeBuilder.append(":");
                followeeBuilder.append(user.getFuid());
            }

            String followees_ids = followeeBuilder.toString();
            editor.putString("FOLLOWEE_IDS", followees_ids);
        }
        editor.apply();
    }

    public static String getFollowedFids() {
        SharedPreferences preferences = getPreferences();
        String followedFids = "";
        if (preferences.contains("followed_fid_list"))
            followedFids = preferences.getString("followed_fid_list", "");

        return followedFids;
    }

    public static void saveSelectedTags(ArrayList<String> tags) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.contains("selected_tags"))
            editor.remove("selected_tags");

        String tagStr = StringUtils.join(tags);
        // An empty joined string leaves the key removed rather than storing an empty value.
        if (!StringUtils.isEmptyText((CharSequence) tagStr))
            editor.putString("selected_tags", tagStr);
        editor.apply();
    }

    public static String getFolloweeIds() {
        return getPreferences().getString("FOLLOWEE_IDS", "");
    }

    /**
     * Every method reads and writes this one file, opened through the application instance.
     */
    public static SharedPreferences getPreferences() {
        return TapatalkApp.getInstance().getSharedPreferences("com.syledor.newonboarding.obhelper", Context.MODE_PRIVATE);
    }

    public static String getSelectedTags() {
        SharedPreferences preferences = getPreferences();
        String selectedTags = "";
        if (preferences.contains("selected_tags"))
            selectedTags = preferences.getString("selected_tags", "");

        return selectedTags;
    }
}
