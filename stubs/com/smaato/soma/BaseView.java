// A stand-in for the Smaato SDK's BaseView: the banner container. No ad server is reached, so it
// never loads an ad by itself; it holds its settings, its state and the ad it shows.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import com.smaato.soma.internal.statemachine.BannerState;

public class BaseView extends RelativeLayout {

    /** Message of the animator handler that expands the banner after a click. */
    public static final int MESSAGE_EXPAND = 101;

    private final AdSettings adSettings = new AdSettings();
    private final BannerState bannerState = new BannerState();
    private final BannerPackage currentPackage = new BannerPackage();
    private final Handler bannerAnimatorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_EXPAND) {
                bannerState.setCurrentState(BannerState.State.STATE_BANNEREXPANDED);
            }
        }
    };

    public BaseView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public BannerState getBannerState() {
        return bannerState;
    }

    public BannerPackage getCurrentPackage() {
        return currentPackage;
    }

    public Handler getBannerAnimatorHandler() {
        return bannerAnimatorHandler;
    }
}
