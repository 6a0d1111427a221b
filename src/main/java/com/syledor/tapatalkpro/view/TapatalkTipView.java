/*
 * Builds its own children in code as a horizontal row of icon, message and close image, with 12dp
 * of padding around them and between them. The colours of the text and the close image depend on
 * whether the theme is light, which is read once when the view is created. Callers supply the
 * icon, may replace the text and attach the close action through setCloseClickListener.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * A tip banner at the top of a list: an icon, the message (from the layout's android:text or
 * setMessageText) and a close mark; the screen decides what closing does.
 */
public class TapatalkTipView extends LinearLayout {

    private final ImageView iconView;
    private final TextView messageView;
    private final ImageView closeView;

    public TapatalkTipView(Context context) {
        this(context, null);
    }

    public TapatalkTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapatalkTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels, for example 36 at density 3, used as the padding and as the gaps beside
        // the message.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Read only here, so a later theme switch does not restyle a view that already exists.
        boolean light = ThemeSettings.isLightTheme(context);

        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.rightMargin = padding;
        addView(iconView, iconParams);

        messageView = new TextView(context);
        messageView.setTextColor(getResources().getColor(light ? R.color.text_black : R.color.text_white));
        // The message the layout gives (android:text), if any.
        TypedArray given = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        // getText returns null when the layout gives no text, which leaves the message empty.
        messageView.setText(given.getText(0));
        // The TypedArray must be recycled once it has been read.
        given.recycle();
        // Width 0 with weight 1 lets the message take the room left between the icon and the close
        // mark.
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeView = new ImageView(context);
        closeView.setImageResource(light ? R.drawable.tip_close : R.drawable.tip_close_dark);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.leftMargin = padding;
        addView(closeView, closeParams);
    }

    /**
     * The icon stays empty until this is called.
     */
    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setMessageText(CharSequence text) {
        messageView.setText(text);
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
