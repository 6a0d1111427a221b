/*
 * Mirrors a ViewPager in a scrollable row of equal-width tabs. setViewPager must come first: it
 * stores the pager, registers a page listener and builds the tabs. notifyDataSetChanged reads that
 * pager and rebuilds the tabs after the adapter changes. While the pager scrolls, the listener
 * records the page and offset and redraws, and onDraw slides the indicator between neighbouring
 * tabs. When a page is selected, updateTabs marks its tab, swaps the icons and scrolls the strip
 * toward it.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs over a ViewPager, one per page, with a line under the current one. Pages of an
 * adapter that is a TabIconProvider get icon tabs (another icon while selected), others their
 * title. Tapping a tab turns to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Implemented by the pager's adapter: when present, every tab is an image, and each position
     * supplies one icon resource for the normal state and one for the selected state.
     */
    public interface TabIconProvider {
        int getPageIconResId(int position);

        int getPageSelectedIconResId(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * Page at the left of the current scroll, as reported by onPageScrolled; currentOffset, from 0
     * up to just below 1, is how far the pager has moved toward the next page.
     */
    private int currentPosition = 0;
    private float currentOffset = 0f;
    private int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill the viewport so the weighted tabs stretch across the full width when they fit.
        setFillViewport(true);
        // A scroll view skips onDraw by default, and without this the indicator would never be
        // painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Indicator thickness of 3dp in pixels, for example 9 at density 3.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        TypedValue accent = new TypedValue();
        // Uses the theme's accent colour when it can be resolved, otherwise a fixed fallback
        // colour.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true)) {
            indicatorPaint.setColor(accent.data);
        } else {
            indicatorPaint.setColor(0xff2196f3);
        }
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Old tabs are removed first so repeated calls don't duplicate them; with no adapter the
        // strip stays empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            // Icon tabs get their image in updateTabs, not here.
            if (adapter instanceof TabIconProvider) {
                tab = new ImageView(getContext());
                ((ImageView) tab).setScaleType(ImageView.ScaleType.CENTER);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            // Copied to a final local so each click listener turns to its own page.
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Syncs the indicator to the pager's current page after a rebuild.
        currentPosition = pager.getCurrentItem();
        updateTabs(currentPosition);
    }

    private void updateTabs(int selected) {
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == selected);
            if (adapter instanceof TabIconProvider) {
                TabIconProvider icons = (TabIconProvider) adapter;
                ((ImageView) tab).setImageResource(i == selected ? icons.getPageSelectedIconResId(i)
                        : icons.getPageIconResId(i));
            }
        }
        // Centres the selected tab. For example, with the strip 400 wide and a 100-wide tab at
        // left 600, it scrolls to 600 - 150 = 450; smoothScrollTo clamps targets past either end.
        View tab = tabsContainer.getChildAt(selected);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) return;
        // currentPosition can lie past the last tab after a rebuild, and then nothing is drawn.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) return;
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentOffset > 0f && next != null) {
            // Linear blend between the two tabs: with offset 0.25, current left 0 and next left
            // 200, the left edge lands at 50.
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        int height = getHeight();
        // The bar sits at the bottom of the strip and is indicatorHeight tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
