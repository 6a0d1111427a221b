/*
 * Runs when the user confirms the reason dialog. It turns the checked radio button into reason
 * text and passes that text, with the dialog task's view and context, to sendReportEmail.
 */
package com.smaato.soma.report;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.smaato.soma.R;
import com.smaato.soma.SafeTask;

class ReasonSelectListener implements DialogInterface.OnClickListener {
   final ReportDialogTask dialogTask;
   final RadioGroup radioGroup;

   ReasonSelectListener(ReportDialogTask dialogTask, RadioGroup radioGroup) {
      this.dialogTask = dialogTask;
      this.radioGroup = radioGroup;
   }

   public void onClick(DialogInterface dialog, int which) {
      (new SafeTask() {
         public Object process() throws Exception {
            int checkedId = ReasonSelectListener.this.radioGroup.getCheckedRadioButtonId();
            String reason;
            // -1 means no button in the group is checked, so a localized "not specified" string is
            // used instead.
            if(checkedId == -1) {
               reason = ReasonSelectListener.this.dialogTask.adView.getContext().getString(R.string.report_ad_reason_not_specified);
            } else {
               // The label shown on the checked button becomes the reason sent in the email.
               reason = ((RadioButton)ReasonSelectListener.this.radioGroup.findViewById(checkedId)).getText().toString();
            }

            ReportDialogTask task = ReasonSelectListener.this.dialogTask;
            ReportableAdView adView = task.adView;
            Context context = ReasonSelectListener.this.dialogTask.context;
            adView.sendReportEmail(context, reason);
            return null;
         }
      }).execute();
   }
}
