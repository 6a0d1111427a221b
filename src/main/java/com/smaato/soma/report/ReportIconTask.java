/*
 * Puts the report icon in a 20 dp square inside a new RelativeLayout, adds that layout to the ad
 * view and sets buttonAttached. The icon view is created once and reused. The wrapper removes
 * itself from the ad view as soon as its child is taken away, which is how ReportIconUpdateTask's
 * removal of the icon also clears the wrapper.
 */
package com.smaato.soma.report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smaato.soma.R;
import com.smaato.soma.SafeTask;
import com.smaato.soma.core.util.DisplayHelper;

class ReportIconTask extends SafeTask {
   final ReportableAdView adView;

   @Override
   public Object process() throws Exception {
      Context context = this.adView.getContext();
      int size = DisplayHelper.getInstance().dpToPx(20);
      // Created only on first use; later calls move the same ImageView into a fresh wrapper.
      if(this.adView.reportIcon == null) {
         this.adView.reportIcon = new ImageView(context);
         this.adView.reportIcon.setImageResource(R.drawable.ic_report_ad_20dp);
      }

      final RelativeLayout layout = new RelativeLayout(context);
      layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
         @Override
         public void onChildViewAdded(View parent, View child) {
         }

         @Override
         public void onChildViewRemoved(View parent, View child) {
            ReportIconTask.this.adView.removeView(layout);
         }
      });
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
      params.addRule(12);
      params.addRule(11);
      layout.addView(this.adView.reportIcon, params);
      this.adView.reportIcon.setOnClickListener(new ReportIconClickListener(this));
      this.adView.addView(layout);
      this.adView.buttonAttached = true;
      return null;
   }

   ReportIconTask(ReportableAdView adView) {
      this.adView = adView;
   }
}
