/*
 * A frame that inflates a snack layout with a tip text and an optional action text, both first
 * read from styleable attributes (index 1 for the tip, index 0 for the action). Every setter
 * stores its value and re-runs refreshViews. refreshViews pushes the current tip, action text and
 * click handler onto the inflated views, so the setters can be called in any order after
 * construction.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.StyleableAttrs;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

public class TapatalkSnackView extends FrameLayout {

    private View.OnClickListener actionListener;

    private TextView tipTextView;
    private TextView actionTextView;

    private String actionText;
    private String tipText;

    public TapatalkSnackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapatalkSnackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.TapatalkSnackView);
        tipText = a.getString(1);
        actionText = a.getString(0);
        a.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.tapatalk_snack_layout, this, true);
        tipTextView = findViewById(R.id.tapatalk_snack_tip_tv);
        actionTextView = findViewById(R.id.tapatalk_snack_action_tv);

        // This must run after the inflate and the two lookups, because refreshViews writes to both
        // text views.
        refreshViews();
    }

    /**
     * An empty or null tip leaves the previous tip text on screen instead of clearing it, while an
     * empty action hides the action view.
     */
    private void refreshViews() {
        if (!StringUtils.isEmpty((CharSequence) tipText)) {
            tipTextView.setText(tipText);
        }

        if (StringUtils.isEmpty((CharSequence) actionText)) {
            actionTextView.setVisibility(GONE);
        } else {
            actionTextView.setVisibility(VISIBLE);
            actionTextView.setText(actionText);

            // Without a listener the action simply hides the snack
            if (actionListener == null) {
                actionTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setVisibility(GONE);
                    }
                });
            } else {
                actionTextView.setOnClickListener(actionListener);
            }
        }
    }

    /**
     * The listener is attached only while an action text is set. Without one, the listener is
     * stored and applied on a later setActionString.
     */
    public void setActionListener(OnClickListener actionListener) {
        this.actionListener = actionListener;
        refreshViews();
    }

    public void setActionString(String actionText) {
        this.actionText = actionText;
        refreshViews();
    }

    public void setTipString(String tipText) {
        this.tipText = tipText;
        refreshViews();
    }
}
