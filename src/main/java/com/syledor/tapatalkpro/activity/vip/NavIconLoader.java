/*
 * Builds the white-tinted back-arrow drawable for the VIP screen's toolbar as the body of an
 * Observable. It runs when subscribed, emits exactly one icon and then completes, so the
 * subscriber receives a single value.
 */
package com.syledor.tapatalkpro.activity.vip;

import android.graphics.drawable.Drawable;

import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.Emitter;
import rx.functions.Action1;

class NavIconLoader implements Action1 {

    final PurchaseVipActivity activity;

    @Override
    public void call(Object value) {
        Emitter emitter = (Emitter) value;
        Drawable navIcon = TkUtils.tintDrawableWhite(
                activity, R.drawable.ic_ab_back_dark);
        emitter.onNext(navIcon);
        emitter.onCompleted();
    }

    NavIconLoader(PurchaseVipActivity purchaseVipActivity) {
        super();
        this.activity = purchaseVipActivity;
    }
}
