/*
 * Applies the swipe count. At 10 or more with no icon it shows the report icon, and at 0 or less
 * with an icon it detaches it. In every case it records the swipe time that ClickExpandTask
 * compares taps against.
 */
package com.smaato.soma.report;

import android.view.ViewGroup;

import com.smaato.soma.SafeTask;

class ReportIconUpdateTask extends SafeTask {
   final ExpandTouchListener listener;

   @Override
   public Object process() throws Exception {
      if(this.listener.swipeCount >= 10 && !this.listener.adView.buttonAttached) {
         this.listener.adView.showReportIcon();
      } else if(this.listener.swipeCount <= 0 && this.listener.adView.buttonAttached) {
         this.listener.adView.buttonAttached = false;
         ((ViewGroup)this.listener.adView.reportIcon.getParent()).removeView(this.listener.adView.reportIcon);
      }

      this.listener.lastSwipeTime = System.currentTimeMillis();
      return null;
   }

   ReportIconUpdateTask(ExpandTouchListener listener) {
      this.listener = listener;
   }
}
