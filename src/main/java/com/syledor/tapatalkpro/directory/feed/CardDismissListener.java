/*
 * Hides a feed card once the user confirms it in a dialog. The card's type string is mapped to a
 * numeric case, the card is removed from the adapter held by the owning FeedCardController, and
 * the current time is stored under a per-card preference key. Some cases also delete a cached data
 * file. The controller builds this listener with the adapter position captured when the dialog is
 * opened.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import common.util.text.helper.StringHelper;

class CardDismissListener implements DialogInterface.OnClickListener {
    /**
     * Supplies the activity used for preferences and cache files, and the adapter callback, which
     * may be null. With a null callback, cases 4 to 8 do nothing at all, while cases 0 and 3 still
     * write their preferences.
     */
    final FeedCardController owner;
    final String cardType;
    /**
     * Adapter position read when the dialog was built. Cases 4 to 8 remove the item at this index;
     * cases 0 and 3 remove by key instead.
     */
    final int position;
    /**
     * Appended to preference keys and passed into cache paths. The controller passes null when it
     * dismisses a confirm card.
     */
    final String forumId;

    CardDismissListener(FeedCardController owner, String cardType, int position, String forumId) {
        this.owner = owner;
        this.cardType = cardType;
        this.position = position;
        this.forumId = forumId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stays -1 for any string not listed, and the second switch then does nothing. cardType
        // must not be null, because a switch on a null String throws NullPointerException.
        int type = -1;
        switch (cardType) {

            case "item_welcome":
                type = 0;
                break;
            case "registration":
                type = 1;
                break;
            case "confirm_email":
            // Both confirm kinds share case 3, which tells them apart by checking cardType again.
            case "confirm_profile":
                type = 3;
                break;
            case "trend_tags":
                type = 4;
                break;
            case "subforum":
                type = 5;
                break;
            case "recommend_sub_forums":
                type = 6;
                break;
            case "people":
                type = 7;
                break;
            case "recommend_forums":
                type = 8;
                break;
        }
        switch (type) {
            case 0: {
                if (owner.callback != null) owner.callback.removeItem("item_welcome");
                StringHelper.putCurrentTime(PreferenceUtil.getPreferences(owner.activity).edit(),
                        "feed_welcomecard_close_time");
                break;
            }
            // Cases 1 and 2 have no break, so a registration card (type 1) falls through into case
            // 3 and takes the registration branch there.
            case 1: {

            }
            case 2: {

            }
            case 3: {
                // Removal here is by key rather than by position.
                if (owner.callback != null) owner.callback.removeItem("confirm_profile_info");
                SharedPreferences.Editor editor = PreferenceUtil.getPreferences(owner.activity).edit();
                if ("registration".equals(cardType)) {
                    editor.putBoolean("show_feed_signup_card", false);
                    editor.putLong("signup_card_close_time",
                            System.currentTimeMillis());
                } else if ("confirm_email".equals(cardType)) {
                    editor.putBoolean("show_feed_confirm_email_card", false);
                    editor.putLong("confirm_email_card_close_time",
                            System.currentTimeMillis());
                } else {
                    editor.putBoolean("show_feed_confirm_profile_card", false);
                    editor.putLong("confirm_profile_card_close_time",
                            System.currentTimeMillis());
                }
                // A single apply commits the flag and the close time together.
                editor.apply();
                break;
            }
            case 4: {
                if (owner.callback != null) {
                    // The close time is written under a key of its own; nothing is deleted from
                    // the cache for this card.
                    PreferenceUtil.getPreferences(owner.activity).edit()
                            .putLong("show_feed_google_trending_card", System.currentTimeMillis()).apply();
                    owner.callback.removeItemAt(position);
                }
                break;
            }
            case 5: {
                if (owner.callback != null) {
                    // forumId is appended to the key, so forum 12 gives
                    // show_main_feed_subforum_card12, and a null id appends the text null. Case 6
                    // repeats these same steps.
                    StringHelper.putCurrentTime(PreferenceUtil.getPreferences(owner.activity).edit(),
                            "show_main_feed_subforum_card" + forumId);
                    AppHelpers.deleteCache(owner.activity,
                            AppHelpers.getCacheFilePath(forumId, "feedlist_recommend_subforum_data_cache_key660"));
                    owner.callback.removeItemAt(position);
                }
                break;
            }
            case 6: {
                if (owner.callback != null) {
                    StringHelper.putCurrentTime(PreferenceUtil.getPreferences(owner.activity).edit(),
                            "show_main_feed_subforum_card" + forumId);
                    AppHelpers.deleteCache(owner.activity,
                            AppHelpers.getCacheFilePath(forumId, "feedlist_recommend_subforum_data_cache_key660"));
                    owner.callback.removeItemAt(position);
                }
                break;
            }
            case 7: {
                if (owner.callback != null) {
                    // An empty forumId uses the bare key and the single-argument cache path. Any
                    // other id is appended to the key and passed as the cache path's second
                    // argument.
                    StringHelper.putCurrentTime(PreferenceUtil.getPreferences(owner.activity).edit(), StringUtils.isEmpty(forumId) ? "show_feed_recommend_user_card" : StringHelper.newBuilder("show_feed_recommend_user_card").append(forumId).toString());
                    AppHelpers.deleteCache(owner.activity, StringUtils.isEmpty(forumId) ? AppHelpers.getCacheFilePath("feedlist_recommend_user_data_cache_key660") : AppHelpers.getCacheFilePath("feedlist_recommend_user_data_cache_key660", forumId));
                    owner.callback.removeItemAt(position);
                }
                break;
            }
            case 8: {
                if (owner.callback != null) {
                    PreferenceUtil.getPreferences(owner.activity).edit()
                            .putLong("show_feed_recommend_forums_card", System.currentTimeMillis())
                            .apply();
                    owner.callback.removeItemAt(position);
                }
                break;
            }
        }
    }
};
