/*
 * Builds and shows the dialog that asks why the ad is being reported, with the reasons laid out as
 * a radio group inflated from a layout resource.
 */
package com.smaato.soma.report;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

import com.smaato.soma.R;
import com.smaato.soma.SafeTask;

class ReportDialogTask extends SafeTask {
   final ReportableAdView adView;
   final Context context;

   @Override
   public Object process() throws Exception {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setTitle(R.string.report_ad_title_reason);
      LayoutInflater inflater = LayoutInflater.from(this.context);
      RadioGroup reasons = (RadioGroup)inflater.inflate(R.layout.report_ad_radios, null);
      builder.setView(reasons);
      // The listener gets this same group so it can read the choice; Cancel has no listener and
      // only closes the dialog.
      builder.setPositiveButton(android.R.string.ok, new ReasonSelectListener(this, reasons));
      builder.setNegativeButton(android.R.string.cancel, null);
      builder.show();
      return null;
   }

   ReportDialogTask(ReportableAdView adView, Context context) {
      this.adView = adView;
      this.context = context;
   }
}
