/*
 * Shows a one-off tip in a PopupWindow across the top of the activity's window. The constructor
 * builds the bar, and setKey, setText and setIcon fill it. show decides whether to open it. A
 * preference flag per key records that the tip was seen. TipView uses the same prefix and default
 * preferences, so a key seen in either class is not shown by the other.
 */
package com.syledor.tapatalkpro.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-time tip in a small window at the top of the screen, with an icon before the text; a tap
 * closes it. Once shown, the tip of the same key is not shown again.
 */
public class TipPopup {

    private static final String PREF_PREFIX = "tip_shown_";

    private final Activity activity;
    private final TextView textView;
    private final PopupWindow window;
    private String key;

    public TipPopup(Activity activity) {
        this.activity = activity;
        // 12 dp in pixels; at density 3.0 this is 36 px. It is used around the bar and between the
        // icon and the text.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.argb(0xe6, 0x26, 0x32, 0x38));
        textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setCompoundDrawablePadding(padding);
        content.addView(textView);
        window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setIcon(int resId) {
        // The icon goes before the text and is sized by its own bounds; 0 clears it.
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** Shows the tip unless the one of this key was shown before. */
    public void show() {
        if (activity.isFinishing()) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A null key is never checked or recorded, so such a tip shows on every call.
        if (key != null && prefs.getBoolean(PREF_PREFIX + key, false)) return;
        View anchor = activity.getWindow().getDecorView();
        // Without a window token the decor view is not attached yet and the popup cannot be shown,
        // so the call gives up and leaves the tip unmarked.
        if (anchor.getWindowToken() == null) return;
        window.showAtLocation(anchor, Gravity.TOP, 0, 0);
        if (key != null) {
            // The tip is marked only after showAtLocation, so every early return leaves it to be
            // shown by a later call.
            prefs.edit().putBoolean(PREF_PREFIX + key, true).apply();
        }
    }
}
