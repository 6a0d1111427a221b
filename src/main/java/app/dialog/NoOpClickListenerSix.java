/*
 * Dialog click listener whose onClick runs no statements at all.
 */
package app.dialog;

import android.content.DialogInterface;

final class NoOpClickListenerSix implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
