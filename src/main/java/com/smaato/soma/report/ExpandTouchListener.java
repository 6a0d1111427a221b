/*
 * Counts horizontal swipes on the ad view and passes every touch to ClickExpandTask unless the
 * banner is expanded. Each swipe raises swipeCount while no report icon is attached and lowers it
 * while one is. ReportIconUpdateTask then shows or removes the icon and stamps lastSwipeTime,
 * which ClickExpandTask reads.
 */
package com.smaato.soma.report;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.smaato.soma.BaseView;
import com.smaato.soma.internal.statemachine.BannerState;

class ExpandTouchListener extends ReportableAdView.SwipeListener {
   final ReportableAdView adView;
   final BaseView banner;
   int swipeCount;
   long lastSwipeTime;

   @Override
   public void onSwipeRight() {
      int count;
      // Example: ten swipes with no icon raise the count from 0 to 10 and the icon appears; ten
      // more bring it back to 0 and the icon is removed.
      if(adView.buttonAttached) {
         count = this.swipeCount - 1;
      } else {
         count = this.swipeCount + 1;
      }

      this.swipeCount = count;
      (new ReportIconUpdateTask(this)).execute();
   }

   @Override
   public void onSwipeLeft() {
      int count;
      if(adView.buttonAttached) {
         count = this.swipeCount - 1;
      } else {
         count = this.swipeCount + 1;
      }

      this.swipeCount = count;
      (new ReportIconUpdateTask(this)).execute();
   }

   ExpandTouchListener(ReportableAdView adView, Context context, BaseView banner) {
      super(context);
      this.swipeCount = 0;
      this.lastSwipeTime = 0L;
      this.adView = adView;
      this.banner = banner;
   }

   public boolean onTouch(View view, MotionEvent event) {
      // The gesture detector is fed first, so swipes are still counted while the banner is
      // expanded.
      super.onTouch(view, event);
      boolean consumed;
      if(this.banner.getBannerState().getCurrentState() == BannerState.State.STATE_BANNEREXPANDED) {
         consumed = false;
      } else {
         consumed = ((Boolean)(new ClickExpandTask(this, event, view)).execute()).booleanValue();
      }

      return consumed;
   }
}
