/*
 * Starts the report flow when the report icon is tapped.
 */
package com.smaato.soma.report;

import android.content.Context;
import android.view.View;

import com.smaato.soma.interstitial.InterstitialView;

class ReportIconClickListener implements View.OnClickListener {
   final ReportIconTask iconTask;

   ReportIconClickListener(ReportIconTask iconTask) {
      this.iconTask = iconTask;
   }

   public void onClick(View view) {
      Context context = view.getContext();
      // For an interstitial, the prompt is built on the interstitial's activity context instead of
      // the icon view's own context.
      if(this.iconTask.adView.banner instanceof InterstitialView) {
         InterstitialView interstitial = (InterstitialView)this.iconTask.adView.banner;
         context = interstitial.getActivityContext();
      }

      this.iconTask.adView.askToReport(context);
   }
}
