package com.syledor.tapatalkpro.bean;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The entry a topic list holds when it has no topics; it draws as one line of text.
 */
public class NoTopicView {

    public View getNewItemView(Activity activity, String text) {
        TextView view = new TextView(activity);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }
}
