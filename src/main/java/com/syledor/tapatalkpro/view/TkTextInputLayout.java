/*
 * A material TextInputLayout that draws its own helper text in a TextView appended below the input
 * and keeps that helper and the error display from being on at the same time. The helper text and
 * colour can come from styleable attributes. The text is applied only once an EditText child is
 * added, because the helper view copies the EditText's padding. Turning the error on removes the
 * helper view, and turning it off restores the stored helper text. The overridden setters track
 * their own enabled flags instead of reading the superclass state.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.AppHelpers;

import com.google.android.material.textfield.TextInputLayout;
import com.syledor.tapatalkpro.activity.StyleableAttrs;
import com.tapatalk.kontrolkalemicomforum.R;

public class TkTextInputLayout extends TextInputLayout {

    private TextView helperTextView;
    private boolean helperTextEnabled = false;
    private boolean errorEnabled = false;
    private CharSequence helperText;
    /**
     * Read only when a helper view is created, so a later change affects only the next helper
     * view.
     */
    private int helperTextAppearance = R.style.HelperTextAppearance;
    private ColorStateList helperTextColor;

    static {
        new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    }

    @Override
    public void setHelperTextEnabled(boolean helperEnabled) {
        // If the helper text is already in the desired state, do nothing.
        if (this.helperTextEnabled == helperEnabled) {
            return;
        }
        // Tracing error-on: setErrorEnabled(false) clears the flag and, if helper text is stored,
        // calls setHelperText. setHelperText then re-enters this method, which now builds the view
        // and sets helperTextEnabled to true.
        if(helperEnabled && errorEnabled) {
            setErrorEnabled(false);
        }
        // Rechecked because the step above may already have created the helper view; without this
        // check a second TextView would be added.
        if (this.helperTextEnabled != helperEnabled) {
            if (helperEnabled) {
                helperTextView = new TextView(getContext());
                helperTextView.setTextAppearance(getContext(), helperTextAppearance);
                helperTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                if(helperTextColor != null) helperTextView.setTextColor(helperTextColor);
                // Stays invisible until setHelperText supplies non-empty text.
                helperTextView.setVisibility(INVISIBLE);
                addView(helperTextView);
                // Requires an EditText child, whose start, end and bottom padding are copied,
                // while the top padding is 5dp.
                if(helperTextView != null) helperTextView.setPaddingRelative(androidx.core.view.ViewCompat.getPaddingStart(getEditText()),
                        AppHelpers.dpToPx(getContext(), 5f), androidx.core.view.ViewCompat.getPaddingEnd(getEditText()), getEditText().getPaddingBottom());
            } else {
                removeView(helperTextView);
                helperTextView = null;
            }
            this.helperTextEnabled = helperEnabled;
        }
    }

    public TkTextInputLayout(Context context) {
        super(context);
    }

    public TkTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CustomTextInputLayout, 0, 0);
        try {
            helperTextColor = a.getColorStateList(1);
            helperText = a.getText(0);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The helper text from attributes waits until the EditText exists, so its padding can be
        // copied.
        if(child instanceof EditText) {
            if(!TextUtils.isEmpty(helperText)) {
                setHelperText(helperText);
            }
        }
    }

    public int getHelperTextAppearance() {
        return helperTextAppearance;
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // The own flag stops repeated calls before the superclass is reached.
        if(errorEnabled == enabled) {
            return;
        }
        errorEnabled = enabled;
        // The helper view is removed before the superclass shows its error area.
        if(errorEnabled && helperTextEnabled) {
            setHelperTextEnabled(false);
        }
        super.setErrorEnabled(enabled);
        // Restores the stored helper text once the error is switched off.
        if(!errorEnabled && !TextUtils.isEmpty(helperText)) {
            setHelperText(helperText);
        }
    }

    @Override
    public void setHelperText(CharSequence helperText) {
        // Stored even when empty, so later error toggles reuse the latest value.
        this.helperText = helperText;
        if (!helperTextEnabled) {
            if (TextUtils.isEmpty(this.helperText)) {
                return;
            }
            setHelperTextEnabled(true);
        }
        if (!TextUtils.isEmpty(this.helperText)) {
            helperTextView.setText(this.helperText);
            helperTextView.setVisibility(VISIBLE);
        } else {
            // Empty text on a visible helper clears its text but leaves the view visible and in
            // place.
            if(helperTextView.getVisibility() == VISIBLE) {
                helperTextView.setText(null);
            }
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
    }

    public void setHelperTextAppearance(int helperTextAppearance) {
        this.helperTextAppearance = helperTextAppearance;
    }

    @Override
    public void setHelperTextColor(ColorStateList helperTextColor) {
        // Only stored here; an existing helper view keeps its colour until it is recreated.
        this.helperTextColor = helperTextColor;
    }
}
