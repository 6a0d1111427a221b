/*
 * Reserves a strip of fixed height on one side of each feed row and paints a single theme-chosen
 * drawable into it, leaving ad and chat-room rows flush. The constructor picks the drawable once
 * from the theme, and setDividerTransparent can later swap it for a transparent one.
 * getItemOffsets makes the room and onDrawOver fills it; both branch on the same status field, so
 * margin_top puts the strip above each row and margin_bottom puts it below. Both passes find each
 * row's holder through RecyclerViewAdapterUtils.getViewHolder, so the same rows are skipped in
 * each.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;
import com.syledor.tapatalkpro.ads.AdViewHolder;
import com.syledor.tapatalkpro.directory.feed.cards.ChatRoomCardHolder;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.CardPositionStatus;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Adds a 12.0F-sized gap (via AppHelpers.dpToPx) above or below each card and paints the divider drawable into
 * it. Ad and chat-room cards get neither.
 */
public class CardDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Drawable painted into every reserved strip. It is set in the constructor and can be replaced
     * only by setDividerTransparent.
     */
    private Drawable divider;
    private Context context;
    /**
     * Picks the side of the row that gets the strip, in both getItemOffsets and onDrawOver.
     */
    private CardPositionStatus status;

    public CardDividerDecoration(Context context, CardPositionStatus status) {
        this.status = status;
        this.context = context;
        boolean isDark = ThemeSettings.isDarkTheme(context);
        // The light theme selects list_divider_l and the dark theme selects list_divider_d.
        divider = context.getResources().getDrawable(isDark ? R.color.list_divider_d: R.color.list_divider_l);
    }

    /**
     * Only a true argument changes anything. Passing false keeps the current drawable, so the
     * themed divider can't be brought back. The change shows from the next draw pass on.
     */
    public void setDividerTransparent(boolean isTransparent){
        if (isTransparent)
            divider = this.context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Zero offsets keep ad and chat-room rows flush against their neighbours. onDrawOver skips
        // the same two holder types, so nothing is painted into space that was never reserved.
        if (RecyclerViewAdapterUtils.getViewHolder(view) instanceof AdViewHolder||RecyclerViewAdapterUtils.getViewHolder(view) instanceof ChatRoomCardHolder) {
            outRect.set(0,0,0,0);
        }else if (CardPositionStatus.margin_top == status) {
            //top only need to draw when status is margin-top

            outRect.set(0, androidx.core.app.AppHelpers.dpToPx(context, 12.0F), 0, 0);
        } else {
            //bottom only need to draw when status is margin-bottom
            outRect.set(0, 0, 0, androidx.core.app.AppHelpers.dpToPx(context, 12.0F));
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent,
                           RecyclerView.State state) {

        // Any exception ends the pass for the remaining children and is not reported.
        try {
            int childCount = parent.getChildCount();
            // The strip spans the parent's width between its left and right padding, not each
            // child's own width.
            int minPostition = parent.getPaddingLeft();
            int maxPostition = parent.getWidth() - parent.getPaddingRight();

            for (int i = 0; i < childCount; i++) {

                View child = parent.getChildAt(i);
                // These are the rows that got zero offsets in getItemOffsets.
                if (RecyclerViewAdapterUtils.getViewHolder(child) instanceof AdViewHolder||RecyclerViewAdapterUtils.getViewHolder(child) instanceof ChatRoomCardHolder) {
                    continue;
                }

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int top;

                int bottom;

                // With margin_bottom the strip starts at the child's bottom edge and runs down
                // 12dp. For example, at a density where 12dp is 24px, a child ending at y=300 gets
                // bounds 300..324. Otherwise the strip ends at the child's top edge, for example
                // 276..300 for a child starting at y=300.
                if (CardPositionStatus.margin_bottom == status) {
                    top = child.getBottom();
                    bottom = androidx.core.app.AppHelpers.dpToPx(context, 12.0F) + top;
                } else {
                    top = child.getTop() - androidx.core.app.AppHelpers.dpToPx(context, 12.0F);
                    bottom = child.getTop();
                }

                divider.setBounds(minPostition, top, maxPostition, bottom);

                divider.draw(c);
            }
        }catch (Exception e){

        }
    }
}
