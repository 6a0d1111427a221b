/*
 * Positive rate-us button. It tracks Complete True, disables the prompt, opens
 * TapatalkApp.storeUrl and then cancels the dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tools.tracking.TapatalkTracker;

class RateUsPositiveListener implements DialogInterface.OnClickListener {
    final RateUsPrompt rateUsDialog;

    RateUsPositiveListener(RateUsPrompt rateUsDialog) {
        this.rateUsDialog = rateUsDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        TapatalkTracker.getInstance().sendKeyValue("Rate_Us View", "Complete", "True");
        // The prompt is disabled before the launch, so a failed launch still stops further
        // prompts.
        RateUsPrompt.disableRateUs(rateUsDialog);
        // Any exception from parsing or starting the intent, such as no app for the URL, is
        // swallowed so the dialog still closes.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TapatalkApp.storeUrl));
            rateUsDialog.activity.startActivity(intent);
        } catch (Exception ignore) {}
        dialogInterface.cancel();
    }
}
