// A stand-in for the Smaato SDK's TouchHelper: whether a touch falls inside a view.
package com.smaato.soma.core.util;

import android.view.View;

public class TouchHelper {

    private static final TouchHelper INSTANCE = new TouchHelper();

    public static TouchHelper getInstance() {
        return INSTANCE;
    }

    /** x and y are relative to the view, as MotionEvent.getX/getY give them. */
    public boolean isInsideView(View view, float x, float y) {
        return x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight();
    }
}
