/*
 * Tip bar that inflates its own layout, gives its dismiss icon a theme-dependent drawable and
 * forwards taps on that icon to an optional listener.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class ChatEmptyTipLayout extends LinearLayout {

    OnDismissListener dismissListener;
    private ImageView dismissIcon;

    public ChatEmptyTipLayout(Context context) {
        this(context, null);
    }

    public ChatEmptyTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.inflate(getContext(), R.layout.layout_empty_chattip, this);
        LinearLayout container = findViewById(R.id.container);
        dismissIcon = findViewById(R.id.dismiss_icon);
        // ThemeUtil chooses between the two compose_delete drawables using the application
        // context.
        dismissIcon.setImageResource(ThemeUtil.getThemedDrawable(
                TapatalkApp.getInstance().getApplicationContext(),
                R.drawable.compose_delete,
                R.drawable.compose_delete_dark));
        // The listener is read at tap time, so it may be set after construction; with none set,
        // the tap does nothing.
        dismissIcon.setOnClickListener(v -> {
            if (dismissListener != null) {
                dismissListener.onClicked();
            }
        });
    }

    public void setOnDismissClickListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnDismissListener {
        void onClicked();
    }
}
