/*
 * Records one ad impression through TapatalkTracker. It sends a placement-titled "Impression" map
 * with type, body and location, that name suffixed with the ad type, and a
 * type_location_place_impression map holding only the body. When a ForumStatus is supplied it also
 * sends a stats record for that forum under category "ads", with the values "impression" and the
 * campaign id.
 */
package com.syledor.tapatalkpro.ads;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.cache.TkForumAd;
import com.syledor.tapatalkpro.util.StatsHelper;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.HashMap;

import rx.Emitter;
import rx.functions.Action1;

final class AdImpressionTracker implements Action1<Emitter<Object>> {
    final String placement;
    final TkForumAd ad;
    final ForumStatus forumStatus;
    final Context context;

    AdImpressionTracker(String placement, TkForumAd ad, ForumStatus forumStatus, Context context) {
        this.placement = placement;
        this.ad = ad;
        this.forumStatus = forumStatus;
        this.context = context;
    }

    @Override
    public void call(Emitter<Object> objectEmitter) {
        String msg = AdPlacementManager.getPlacementTitle(placement) + " Impression";
        HashMap<String, String> com_FPAT_TEST = new HashMap<>();
        com_FPAT_TEST.put("AdType", ad.getType());
        com_FPAT_TEST.put("AdBody", ad.getBody());
        com_FPAT_TEST.put("AdLocation", ad.getLocation());
        TapatalkTracker.getInstance().trackMap(msg, com_FPAT_TEST);
        TapatalkTracker.getInstance().trackEvent(new StringBuilder(msg).append("_").append(ad.getType()).toString());

        // Example: type facebook, location topic and place 2 give facebook_topic_2_impression.
        String threadTracker = new StringBuilder(ad.getType())
                .append("_")
                .append(ad.getLocation())
                .append("_")
                .append(ad.getPlace())
                .append("_impression").toString();
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("AdBody", ad.getBody());
        TapatalkTracker.getInstance().trackMap(threadTracker, eventData);


        // Without a forum the stats record is skipped, but the tracker events above are sent
        // either way. context is only read in this branch.
        if (forumStatus != null) {
            // Values go in this order: first the action name, then the campaign id, and only then
            // send.
            StatsHelper.StatsBuilder statsBuilder = new StatsHelper.StatsBuilder(context);
            statsBuilder.setForum(forumStatus.tapatalkForum);
            statsBuilder.setCategory("ads");
            statsBuilder.add("impression");
            statsBuilder.add(ad.getCampaignId());
            statsBuilder.send();
        }
    }
}
