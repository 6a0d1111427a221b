/*
 * Shows a one-off tip as a full-screen overlay on top of the activity's content: a dimmed vertical
 * column with an optional picture above centred white text. show attaches the view only when the
 * activity is not finishing and the key's flag is unset, then sets the flag. A tap anywhere on the
 * overlay removes it from its parent. The flag uses the same prefix and default preferences as
 * TipPopup, so a key seen in either class is not shown by the other.
 */
package com.syledor.tapatalkpro.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-time tip laid over the whole screen: a picture and a message on a dimmed background, gone
 * with a tap. Once shown, the tip of the same key is not shown again.
 */
public class TipView extends LinearLayout {

    private static final String PREF_PREFIX = "tip_shown_";

    private final Activity activity;
    private final ImageView imageView;
    private final TextView messageView;
    private String tipKey;

    public TipView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(0xb3, 0, 0, 0));
        // Clickable, so the overlay takes every tap itself instead of letting it reach the views
        // beneath.
        setClickable(true);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        imageView = new ImageView(activity);
        // Hidden until setImage is called, so a tip without a picture has no empty gap above its
        // text.
        imageView.setVisibility(GONE);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        // Half the 24 dp padding becomes the gap above the message; at density 2.0 this is 24 px.
        messageView.setPadding(0, padding / 2, 0, 0);
        addView(messageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTipKey(String tipKey) {
        this.tipKey = tipKey;
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
        imageView.setVisibility(VISIBLE);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /** Shows the tip unless the one of this key was shown before. */
    public void show() {
        if (activity.isFinishing()) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A null key is never checked or recorded, so such a tip shows on every call.
        if (tipKey != null && prefs.getBoolean(PREF_PREFIX + tipKey, false)) return;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) return;
        // The view is added last with MATCH_PARENT frame parameters, so it fills the content frame
        // and lies over its existing children.
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (tipKey != null) {
            // The tip is marked only after it is attached, so the early returns above leave it
            // unmarked.
            prefs.edit().putBoolean(PREF_PREFIX + tipKey, true).apply();
        }
    }

    private void dismiss() {
        // With no parent there is nothing to remove.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
