package com.syledor.tapatalkpro.ui;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Keywords laid out in rows that wrap at the layout's width. */
@RunWith(RobolectricTestRunner.class)
public class SearchKeyWordsLayoutTest {

    @Test
    public void wrappedRowCountsInMeasuredHeight() {
        SearchKeyWordsLayout layout = new SearchKeyWordsLayout(RuntimeEnvironment.getApplication(), null, 0);
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(RuntimeEnvironment.getApplication()), new RelativeLayout.LayoutParams(120, 40));
        }
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        // the third keyword wraps to a second row starting at 40 - 2 and ending at 78
        assertEquals(78, layout.getMeasuredHeight());
    }
}
