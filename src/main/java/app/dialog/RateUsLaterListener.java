package app.dialog;

import android.content.DialogInterface;

class RateUsLaterListener implements DialogInterface.OnClickListener {
    final RateUsPrompt rateUsDialog;

    RateUsLaterListener(RateUsPrompt rateUsDialog) {
        this.rateUsDialog = rateUsDialog;
    }

    /**
     * Calls rateCompleted like the positive button does, but sends no tracking event.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        rateUsDialog.rateCompleted();
    }
}
