/*
 * Records an ad request in the same pattern as the load tracker. It sends a placement-titled
 * "Request" map with type, body and location, that name suffixed with the ad type, an extra "FAN
 * Request" event for facebook ads, and a type_location_place_request event. With a ForumStatus it
 * also sends a per-forum stats record in category "ads" holding "request" and the campaign id. It
 * finishes by emitting one true and completing the Emitter.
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

final class AdRequestTracker implements Action1<Emitter<Boolean>> {
    final String placement;
    final TkForumAd ad;
    final ForumStatus forumStatus;
    final Context context;

    @Override
    public void call(Emitter<Boolean> emitter) {
        String msg = AdPlacementManager.getPlacementTitle(placement) + " Request";
        HashMap<String, String> com_FPAR_TEST = new HashMap<>();
        com_FPAR_TEST.put("AdType", ad.getType());
        com_FPAR_TEST.put("AdBody", ad.getBody());
        com_FPAR_TEST.put("AdLocation", ad.getLocation());
        TapatalkTracker.getInstance().trackMap(msg, com_FPAR_TEST);
        TapatalkTracker.getInstance().trackEvent(new StringBuilder(msg).append("_").append(ad.getType()).toString());

        if (ad.getType().equals("facebook")) {
            TapatalkTracker.getInstance().trackEvent("FAN Request");
        }

        TapatalkTracker.getInstance().trackEvent(ad.getType() + "_" + ad.getLocation() + "_" + ad.getPlace() + "_request");

        // The stats record needs a forum, so when forumStatus is null only the tracker events go
        // out and context is never used.
        if (forumStatus != null) {
            StatsHelper.StatsBuilder statsBuilder = new StatsHelper.StatsBuilder(context);
            statsBuilder.setForum(forumStatus.tapatalkForum);
            statsBuilder.setCategory("ads");
            statsBuilder.add("request");
            statsBuilder.add(ad.getCampaignId());
            statsBuilder.send();
        }

        emitter.onNext(true);
        emitter.onCompleted();
    }

    AdRequestTracker(String placement, TkForumAd ad, ForumStatus forumStatus, Context context) {
        this.placement = placement;
        this.ad = ad;
        this.forumStatus = forumStatus;
        this.context = context;
    }
}
