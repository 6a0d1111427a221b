/*
 * Builds a feed row announcing that a user is now following, from one JSON object. create reads
 * the forum, user and feed fields with defaults. It renders the announcement as HTML with the user
 * name coloured for the current theme, and formats the feed score as relative or absolute time
 * depending on an app setting.
 */
package com.syledor.tapatalkpro.directory.feed.view.vm;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tools.json.JsonConfigReader;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;

public class FollowFeedVM {
    public Spanned text;
    public String feedType;
    public String feedId;
    public String userName;
    public String avatarUrl;
    public int auId;
    public int feedScore; //timestamp
    public String timeText;
    public TapatalkForum tapatalkForum;

    /**
     * Returns null for a null object. Missing au_id and feed_score fall back to
     * JsonConfigReader.defaultInt, and missing strings fall back to empty strings.
     */
    public static FollowFeedVM create(Context context, JSONObject jsonObject) {
        if (jsonObject == null) return null;
        final FollowFeedVM vm = new FollowFeedVM();
        vm.tapatalkForum = TapatalkForum.getForum(jsonObject);
        final JsonConfigReader json = new JsonConfigReader(jsonObject);
        vm.auId = json.getInt("au_id", JsonConfigReader.defaultInt);
        vm.userName = json.getString("tt_username", "");
        vm.avatarUrl = json.getString("tt_avatar", "");
        vm.feedType = json.getString("feed_type", "");
        vm.feedId = json.getString("feed_id", "");
        vm.feedScore = json.getInt("feed_score", JsonConfigReader.defaultInt);
        // The coloured name is placed into the string resource first, and only the finished string
        // is parsed as HTML into a Spanned.
        vm.text = Html.fromHtml(context.getString(R.string.someone_is_now_following, ThemeUtil.getColoredName(context, vm.userName, R.color.text_black_3b, R.color.text_white, true)));
        // The same feedScore value feeds both formats; the setting only picks between a relative
        // and an absolute rendering.
        vm.timeText = AppSettings.useAlternateTimeFormat(context)
                ? AppHelpers.formatRelativeTime(context, vm.feedScore)
                : AppHelpers.formatDateTime(context, vm.feedScore);
        return vm;
    }
}
