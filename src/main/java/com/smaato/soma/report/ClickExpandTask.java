/*
 * Decides what an up-touch on the ad view does: a tap within two seconds of a swipe is ignored, a
 * tap outside the view is swallowed, and any other tap marks the view as clicked and may start the
 * banner's expand animation. It reads the swipe time and banner references held by the
 * ExpandTouchListener that creates it, and that listener's onTouch returns its Boolean result.
 */
package com.smaato.soma.report;

import android.view.MotionEvent;
import android.view.View;

import com.smaato.soma.SafeTask;
import com.smaato.soma.core.util.TouchHelper;
import com.smaato.soma.debug.DebugCategory;
import com.smaato.soma.debug.DebugLogger;
import com.smaato.soma.debug.LogMessage;

/**
 * Handles a tap on the banner. Only ACTION_UP acts, and only ACTION_MOVE is reported as
 * consumed.
 */
class ClickExpandTask extends SafeTask {
   final ExpandTouchListener listener;
   final MotionEvent event;
   final View view;

   @Override
   public Object process() throws Exception {
      if(this.event.getAction() == MotionEvent.ACTION_UP) {
         long lastSwipe = this.listener.lastSwipeTime;
         // a tap within two seconds of a swipe is not treated as a click
         boolean recentSwipe = false;
         // Zero means no swipe has been recorded yet, so the time check is skipped. Example: a
         // swipe at 10,000 ms and a tap at 11,500 ms gives 1,500, which is inside the window, so
         // the tap does nothing.
         if(lastSwipe != 0L) {
            long elapsed = System.currentTimeMillis() - this.listener.lastSwipeTime;
            if(elapsed <= 2000L) {
               recentSwipe = true;
            }
         }

         if(!recentSwipe) {
            boolean inside = TouchHelper.getInstance().isInsideView(this.view, this.event.getX(), this.event.getY());
            if(!inside) {
               DebugLogger.log(new LogMessage("SOMA", "Click was outside the banner view, skipping expand ...", 1, DebugCategory.WARNING));
               // Returning true reports the outside tap as consumed.
               return true;
            }

            ((ReportableAdView)this.view).setUserClicked(true);
            this.view.setVerticalScrollBarEnabled(true);
            this.view.setHorizontalScrollBarEnabled(true);
            if(!this.listener.banner.getCurrentPackage().isClickHandled()) {
               this.listener.adView.startBannerAnimation();
            }

            // Inside this branch the action is ACTION_UP, so this evaluates to false.
            return this.event.getAction() == MotionEvent.ACTION_MOVE;
         }
      }

      return this.event.getAction() == MotionEvent.ACTION_MOVE;
   }

   ClickExpandTask(ExpandTouchListener listener, MotionEvent event, View view) {
      this.listener = listener;
      this.event = event;
      this.view = view;
   }
}
