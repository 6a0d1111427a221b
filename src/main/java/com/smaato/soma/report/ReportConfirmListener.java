/*
 * Answers yes in the first report prompt by opening the reason dialog on the same context that
 * prompt was built with.
 */
package com.smaato.soma.report;

import android.content.Context;
import android.content.DialogInterface;

class ReportConfirmListener implements DialogInterface.OnClickListener {
   final ReportableAdView adView;
   final Context context;

   ReportConfirmListener(ReportableAdView adView, Context context) {
      this.adView = adView;
      this.context = context;
   }

   public void onClick(DialogInterface dialog, int which) {
      this.adView.showReportDialog(this.context);
   }
}
