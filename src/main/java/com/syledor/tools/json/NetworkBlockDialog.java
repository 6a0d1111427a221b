/*
 * Shows a one-button network alert, throttled by a timestamp kept in shared preferences.
 * showDialogIfNeeded builds the dialog from a layout and wires its button to DismissClickListener,
 * which dismisses the public dialog field. It then records the time of the attempt.
 */
package com.syledor.tools.json;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.kontrolkalemicomforum.R;

public class NetworkBlockDialog {
    private Context context;
    private SharedPreferences preferences;
    public NetworkBlockDialog(Context context) {
        // Falls back to the application context when none is given.
        this.context = (context == null) ? (TapatalkApp.getInstance().getApplicationContext()) : context;
    }
    
    public AlertDialog dialog;
    
    public void showDialogIfNeeded(boolean isNetwrokRelatedError) {
        preferences = PreferenceUtil.getPreferences(context);
        long time = preferences.getLong("network_dialog_showtime", 0l);
        long now = System.currentTimeMillis();
        boolean isConnected = androidx.core.app.AppHelpers.isNetworkConnected(context);
        // show at most once every 48 hours
        if (isNetwrokRelatedError && isConnected && now - time > 48 * 3600 * 1000l) {
            try {
                dialog = new AlertDialog.Builder(context).create();
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_network_block, null);
                TtfTypeTextView title = ((TtfTypeTextView) view.findViewById(R.id.title));
                TextView positiveBtn = ((TtfTypeTextView) view.findViewById(R.id.positive_btn));
                dialog.setView(view);
                positiveBtn.setOnClickListener(new DismissClickListener(this));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            
            // This runs after the try block, so the timestamp advances even when building or
            // showing the dialog throws, and the next attempt waits the full 48 hours.
            preferences.edit().putLong("network_dialog_showtime", now).commit();
        }
    }
    
    
}
