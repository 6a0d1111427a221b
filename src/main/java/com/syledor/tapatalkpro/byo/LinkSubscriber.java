/*
 * Receives the deep-link resolution started in ByoManager.openDeepLink, opens the resolved target
 * and records a session start for links that don't open in the app.
 */
package com.syledor.tapatalkpro.byo;

import android.content.Intent;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.api.RedirectBean;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.link.DeepLinkHandler;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;

import rx.Subscriber;

final class LinkSubscriber extends Subscriber {
    final BaseActivity activity;

    LinkSubscriber(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(final Throwable e) {
        // If resolution fails, the sliding menu opens with no extras and the session is tracked as
        // "link-default"; any exception here is dropped.
        try {
            final Intent intent = new Intent(activity, SlidingMenuActivity.class);
            activity.startActivity(intent);
            TapatalkTracker.getInstance().trackStartSession("link-default");
        } catch (final Exception ignored) {
        }
    }

    @Override
    public void onNext(final Object o) {
        final RedirectBean bean = (RedirectBean) o;
        DeepLinkHandler.openLink(activity, bean);

        // Tracking happens only when the open mode is null or does not open in the app; a null
        // mode or an empty label is reported as "link-default".
        if (bean.getLinkOpenMode() == null || !bean.getLinkOpenMode().opensInApp()) {
            TapatalkTracker.getInstance().trackStartSession(bean.getLinkOpenMode() == null || StringUtils.isEmpty(bean.getLinkOpenMode().getLabel())
                            ? "link-default"
                            : bean.getLinkOpenMode().getLabel());
        }
    }
}
