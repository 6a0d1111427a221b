package app.dialog;

import android.content.DialogInterface;

class RateUsLaterListener implements DialogInterface.OnClickListener {
    final RateUsPrompt rateUsDialog;

    RateUsLaterListener(RateUsPrompt rateUsDialog) {
        this.rateUsDialog = rateUsDialog;
    }

    /**
     * Stops the prompt like the positive button does, but sends no tracking event.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        RateUsPrompt.disableRateUs(rateUsDialog);
    }
}
