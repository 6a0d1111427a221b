/*
 * Dialog button handler whose only work is passing the captured activity and text field to
 * TkUtils.hideKeyboard.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.syledor.tapatalkpro.util.toolkit.TkUtils;

final class HideKeyboardClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final EditText input;

    HideKeyboardClickListener(Activity activity, EditText text) {
        this.activity = activity;
        this.input = text;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // The casts only widen to the parameter types; no conversion takes place.
        TkUtils.hideKeyboard((Context) activity, (View) input);
    }
}
