/*
 * Draws the pull-to-refresh header: a fixed-size square view centred in the frame, whose drawing
 * is handed to an ArcProgressController. The state setter switches that controller's animation.
 * Only state 2 starts or resumes it; any other state ends it.
 */
package com.syledor.tapatalkpro.view.xcpulltoloadmorelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The header uncovered above the list while it is pulled down: a square arc indicator
 * (ArcProgressController) in its middle, still while pulling (state 0) or ready to release (1),
 * turning while refreshing (2).
 */
public class RefreshHeader extends FrameLayout {

    private static final float HEADER_HEIGHT_DP = 50f;
    private static final float INDICATOR_SIZE_DP = 30f;

    private final ArcProgressController controller = new ArcProgressController();
    private final IndicatorView indicator;
    private boolean started = false;
    private int refreshState = 0;

    public RefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicator = new IndicatorView(context);
        // 30 dp in pixels, e.g. 60 px at density 2.0. The indicator gets this value as both its
        // width and its height.
        int size = (int) (INDICATOR_SIZE_DP * getResources().getDisplayMetrics().density);
        addView(indicator, new LayoutParams(size, size, Gravity.CENTER));
        controller.setView(indicator);
    }

    /** Full height of the header in pixels. */
    public float getHeaderHeight() {
        // Worked out from the current density on each call, e.g. 50 dp at density 3.0 gives 150
        // px.
        return HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density;
    }

    public void setRefreshState(int refreshState) {
        // Setting the current state again does nothing, so the animation is not restarted or ended
        // twice.
        if (this.refreshState == refreshState) return;
        this.refreshState = refreshState;
        if (refreshState == 2) {
            // start runs only the first time state 2 is reached; later refreshes resume through
            // setStatus(START).
            if (started) {
                controller.setStatus(ProgressViewController.AnimStatus.START);
            } else {
                controller.start();
                started = true;
            }
        } else {
            controller.setStatus(ProgressViewController.AnimStatus.END);
        }
        // Redraws the indicator so that onDraw paints the controller's new status.
        indicator.invalidate();
    }

    private class IndicatorView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndicatorView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#1e88e5"));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            controller.draw(canvas, paint);
        }
    }
}
