/*
 * Takes the single icon emitted by NavIconLoader and sets it as the navigation icon of the owning
 * activity's toolbar. Completion and errors have empty handlers, so a failed load leaves the
 * toolbar's icon unchanged.
 */
package com.syledor.tapatalkpro.activity.vip;

import android.graphics.drawable.Drawable;

import rx.Subscriber;

class ProgressSubscriber extends Subscriber {

    final PurchaseVipActivity activity;

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable error) {
    }

    @Override
    public void onNext(Object value) {
        Drawable navIcon = (Drawable) value;
        activity.vipToolbar.setNavigationIcon(navIcon);
    }

    ProgressSubscriber(PurchaseVipActivity purchaseVipActivity) {
        super();
        this.activity = purchaseVipActivity;
    }
}
