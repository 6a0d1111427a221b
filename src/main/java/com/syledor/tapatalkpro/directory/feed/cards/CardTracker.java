/*
 * Maps card actions, matched by enum ordinal, to tracking event names and reports them through the
 * shared TapatalkTracker instance. trackCardAction reports feed card views and trackCardDetail
 * reports item clicks, and the two use partly different ordinal tables. An event is sent only when
 * the ordinal matches a case and the passed action or item name is non-empty.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;

public class CardTracker {
    /**
     * A null card action or an unmatched ordinal leaves eventName null, so nothing is sent. For
     * example, ordinal 54 gives "Trending", but ordinal 57 sends nothing here, because only
     * trackCardDetail lists it.
     */
    public static void trackCardAction(CardActionName cardActionName, String actionName) {
        String eventName = null;
        if (cardActionName != null) {
            // matched by the ordinal of the card action
            switch (cardActionName.ordinal()) {
                case 54:
                case 55:
                case 70:
                    eventName = "Trending";
                    break;
                case 56:
                case 71:
                    eventName = "Blog";
                    break;
                default: break;
            }
        }
        if (StringUtils.notEmpty(eventName) && StringUtils.notEmpty(actionName)) {
            TapatalkTracker.getInstance().trackFeedCardView(eventName, actionName);
        }
    }

    /**
     * Ordinals 70 and 71 map to the same names as in trackCardAction, while 57 and 58 appear only
     * here. For example, ordinal 94 with item name "alice" sends trackTrendingClick("User",
     * "alice"), and ordinal 94 with an empty item name sends nothing.
     */
    public static void trackCardDetail(CardActionName cardActionName, String itemName) {
        String eventName = null;
        if (cardActionName != null) {
            // matched by the ordinal of the card action
            switch (cardActionName.ordinal()) {
                case 57:
                case 70:
                    eventName = "Trending";
                    break;
                case 58:
                case 71:
                    eventName = "Blog";
                    break;
                case 75:
                    eventName = "Timeline";
                    break;
                case 76:
                    eventName = "SubscribeTopic";
                    break;
                case 77:
                    eventName = "Unread";
                    break;
                case 94:
                    eventName = "User";
                    break;
                default: break;
            }
        }
        if (StringUtils.notEmpty(eventName) && StringUtils.notEmpty(itemName)) {
            TapatalkTracker.getInstance().trackTrendingClick(eventName, itemName);
        }
    }
}
