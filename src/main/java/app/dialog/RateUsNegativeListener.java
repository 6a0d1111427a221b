/*
 * Negative rate-us button. It sends Complete False to the tracker and resets the use count through
 * RateUsPrompt, instead of disabling the prompt as the positive and later buttons do.
 */
package app.dialog;

import android.content.DialogInterface;

import com.syledor.tools.tracking.TapatalkTracker;

class RateUsNegativeListener implements DialogInterface.OnClickListener {
    final RateUsPrompt rateUsDialog;

    RateUsNegativeListener(RateUsPrompt rateUsDialog) {
        this.rateUsDialog = rateUsDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        TapatalkTracker.getInstance().sendKeyValue("Rate_Us View", "Complete", "False");
        RateUsPrompt.resetUseCount(rateUsDialog);
    }
}
