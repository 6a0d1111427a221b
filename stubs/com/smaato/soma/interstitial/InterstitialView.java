// A stand-in for the Smaato SDK's InterstitialView: the banner of a full-screen ad, shown over an
// activity.
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.BaseView;

public class InterstitialView extends BaseView {

    private final Context activityContext;

    public InterstitialView(Context activityContext) {
        super(activityContext);
        this.activityContext = activityContext;
    }

    /** The activity the ad is shown over. */
    public Context getActivityContext() {
        return activityContext;
    }
}
