// A stand-in for the Smaato SDK's DisplayHelper: converts dp to pixels of this screen.
package com.smaato.soma.core.util;

import android.content.res.Resources;

public class DisplayHelper {

    private static final DisplayHelper INSTANCE = new DisplayHelper();

    public static DisplayHelper getInstance() {
        return INSTANCE;
    }

    public int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
