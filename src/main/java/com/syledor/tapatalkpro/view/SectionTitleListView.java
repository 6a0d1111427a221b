package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An expandable list in sections, whose adapter also draws the title of each section.
 */
public class SectionTitleListView extends ExpandableListView {

    /**
     * Draws a section's title: the kind of title row for a position, and its content.
     */
    public interface SectionTitleAdapter {
        int getViewType(int section, int position);

        void bindSectionView(View view, int section, int position, int viewtype);
    }

    public SectionTitleListView(Context context) {
        super(context);
    }

    public SectionTitleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionTitleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
