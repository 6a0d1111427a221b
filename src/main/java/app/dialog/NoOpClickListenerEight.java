/*
 * Dialog click handler with an empty body; pressing its button runs no code.
 */
package app.dialog;

import android.content.DialogInterface;

final class NoOpClickListenerEight implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
