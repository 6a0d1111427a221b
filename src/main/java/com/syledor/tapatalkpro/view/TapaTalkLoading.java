/*
 * A centred LinearLayout that builds a loading indicator in code: a ProgressBar in a small or big
 * size, optionally with a "loading" label beside it or below it. The style integer comes either
 * from a constructor argument or from the first styleable attribute, which defaults to 1.
 * buildLayout reads the style once to create the children. getProgressBar and getTextView expose
 * those children, and textView stays null for the styles without a label. setState toggles
 * visibility and resets the label, and setHeightInAbsListView sizes the view as a list row.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.StyleableAttrs;
import com.tapatalk.kontrolkalemicomforum.R;

public class TapaTalkLoading extends LinearLayout {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Selects what buildLayout adds: 0 is a small bar, 1 a small bar with a label, 2 a big bar and
     * 3 a big bar with a label; any other value adds no children and leaves both child fields
     * null.
     */
    private int loadingStyle = 0;

    public TapaTalkLoading(Context context) {
        // Passing null attrs goes through the styled-attributes constructor, so this constructor
        // ends up with style 1 (small bar with a label), not the field's initial 0.
        this(context, (AttributeSet) null);
    }

    /**
     * Skips attribute parsing entirely and uses the given style as is.
     */
    public TapaTalkLoading(Context context, int loadingStyle) {
        super(context);
        this.loadingStyle = loadingStyle;
        buildLayout();
    }

    public TapaTalkLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapaTalkLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.TapaTalkLoading);
        // Index 0 of the styleable array holds the style; a missing attribute gives 1.
        loadingStyle = a.getInt(0, 1);
        a.recycle();
        buildLayout();
    }

    /**
     * Called once from each constructor that does not delegate. It only appends children and never
     * removes existing ones.
     */
    private void buildLayout() {
        setGravity(Gravity.CENTER);
        switch (loadingStyle) {
            // Small progress bar with a loading label beside it
            case 1: {
                setPadding(0, getResources().getDimensionPixelSize(R.dimen.small_loading_padding_top),
                        0, getResources().getDimensionPixelSize(R.dimen.small_loading_padding_bottom));
                progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.small_loading_progress),
                        getResources().getDimensionPixelSize(R.dimen.small_loading_progress)));
                textView = new TextView(getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(getContext().getString(R.string.loading));
                addView(progressBar);
                // The left padding separates the label from the bar, because the small styles keep
                // the default horizontal orientation.
                textView.setPadding(getResources().getDimensionPixelSize(R.dimen.small_loading_padding_between), 0, 0, 0);
                addView(textView);
            }
            break;
            // Small progress bar only
            case 0: {
                setPadding(0, getResources().getDimensionPixelSize(R.dimen.small_loading_padding_top),
                        0, getResources().getDimensionPixelSize(R.dimen.small_loading_padding_bottom));
                progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.small_loading_progress),
                        getResources().getDimensionPixelSize(R.dimen.small_loading_progress)));
                addView(progressBar);
            }
            break;
            // Big progress bar with a loading label below it
            case 3: {
                // The vertical orientation stacks the label under the bar.
                setOrientation(VERTICAL);
                progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.big_loading_progress),
                        getResources().getDimensionPixelSize(R.dimen.big_loading_progress)));
                textView = new TextView(getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(getContext().getString(R.string.loading));
                addView(progressBar);
                addView(textView);
            }
            break;
            // Big progress bar only
            case 2: {
                // Unlike the small styles, the big styles set no top or bottom padding.
                progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.big_loading_progress),
                        getResources().getDimensionPixelSize(R.dimen.big_loading_progress)));
                addView(progressBar);
            }
            break;
            default:
                break;
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Replaces the layout params with AbsListView params, so the view spans the full width at the
     * given pixel height, and narrows the gravity to horizontal centring.
     */
    public void setHeightInAbsListView(int height) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }

    // 0 shows the loading state, 1 and 2 hide the view
    public void setState(int state) {
        // State 0 needs a progressBar built by styles 0 to 3, and it resets the label only for
        // styles that have one. Any value other than 0, 1 or 2 leaves the view unchanged.
        switch (state) {
            case 0:
                progressBar.setVisibility(VISIBLE);
                if (textView != null) {
                    textView.setText(getContext().getText(R.string.loading));
                }
                setVisibility(VISIBLE);
                break;
            case 1:
            case 2:
                setVisibility(GONE);
            default:
                break;
        }
    }
}
