/*
 * Reports one failed ad load to TapatalkTracker, then emits a single true through the rx Emitter
 * and completes it. call first sends a placement-titled "Failed" map with type, body and location,
 * plus that name suffixed with the ad type. It then sends a type_location_place_failed map holding
 * body and error code, and last that key extended by the error code as a key/value event. Facebook
 * ads also send a "FAN Fail-" event carrying the error code.
 */
package com.syledor.tapatalkpro.ads;

import com.syledor.tapatalkpro.cache.TkForumAd;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.HashMap;

import rx.Emitter;
import rx.functions.Action1;

final class AdFailedTracker implements Action1<Emitter<Boolean>> {
    final TkForumAd ad;
    final String errorCode;
    final String placement;

    @Override
    public void call(Emitter<Boolean> emitter) {
        // getType() must not be null here, since equals is called on it; every later step reads it
        // as well.
        if (ad.getType().equals("facebook")) {
            String fanTracker = new StringBuilder("FAN Fail-").append(errorCode).toString();
            HashMap<String, String> com_FPAT_TEST = new HashMap<>();
            com_FPAT_TEST.put("AdType", ad.getType());
            com_FPAT_TEST.put("AdBody", ad.getBody());
            TapatalkTracker.getInstance().trackEvent(fanTracker);
        }

        String msg = AdPlacementManager.getPlacementTitle(placement) + " Failed";
        HashMap<String, String> com_FPAT_TEST = new HashMap<>();
        com_FPAT_TEST.put("AdType", ad.getType());
        com_FPAT_TEST.put("AdBody", ad.getBody());
        com_FPAT_TEST.put("AdLocation", ad.getLocation());
        TapatalkTracker.getInstance().trackMap(msg, com_FPAT_TEST);
        TapatalkTracker.getInstance().trackEvent(new StringBuilder(msg).append("_").append(ad.getType()).toString());


        StringBuilder formatMsg = new StringBuilder();
        formatMsg.append(ad.getType()).append("_").append(ad.getLocation()).append("_").append(ad.getPlace()).append("_").append("failed");
        HashMap<String, String> com_FPAT_TEST_ = new HashMap<>();
        com_FPAT_TEST_.put("AdBody", ad.getBody());
        com_FPAT_TEST_.put("AdErrorCode", errorCode);
        TapatalkTracker.getInstance().trackMap(formatMsg.toString(), com_FPAT_TEST_);

        // formatMsg is extended in place, so for error code 3 the key admob_topic_2_failed becomes
        // admob_topic_2_failed_3.
        formatMsg.append("_").append(errorCode);
        TapatalkTracker.getInstance().trackKeyValue(formatMsg.toString(), "AdBody", ad.getBody());
        emitter.onNext(true);
        emitter.onCompleted();
    }

    AdFailedTracker(TkForumAd ad, String errorCode, String placement) {
        this.ad = ad;
        this.errorCode = errorCode;
        this.placement = placement;
    }
}
