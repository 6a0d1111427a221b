/*
 * Records a loaded ad through TapatalkTracker, then emits one true and completes the Emitter. It
 * sends a placement-titled "Loaded" map with type, body and location, that name suffixed with the
 * ad type, and a plain type_location_place_loaded event. Facebook ads first send a fixed "FAN Ads"
 * event.
 */
package com.syledor.tapatalkpro.ads;

import com.syledor.tapatalkpro.cache.TkForumAd;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.HashMap;

import rx.Emitter;
import rx.functions.Action1;

final class AdLoadedTracker implements Action1<Emitter<Boolean>> {
    final TkForumAd ad;
    final String placement;

    @Override
    public void call(Emitter<Boolean> emitter) {

        // getType() is dereferenced here, so the ad type must not be null.
        if (ad.getType().equals("facebook")) {
            TapatalkTracker.getInstance().trackEvent("FAN Ads");
        }

        String msg = AdPlacementManager.getPlacementTitle(placement) + " Loaded";
        HashMap<String, String> com_FPAT_TEST = new HashMap<>();
        com_FPAT_TEST.put("AdType", ad.getType());
        com_FPAT_TEST.put("AdBody", ad.getBody());
        com_FPAT_TEST.put("AdLocation", ad.getLocation());
        TapatalkTracker.getInstance().trackMap(msg, com_FPAT_TEST);
        TapatalkTracker.getInstance().trackEvent(new StringBuilder(msg).append("_").append(ad.getType()).toString());

        TapatalkTracker.getInstance().trackEvent(ad.getType() + "_" + ad.getLocation() + "_" + ad.getPlace() + "_loaded");

        emitter.onNext(true);
        emitter.onCompleted();
    }

    AdLoadedTracker(TkForumAd ad, String placement) {
        this.ad = ad;
        this.placement = placement;
    }
}
