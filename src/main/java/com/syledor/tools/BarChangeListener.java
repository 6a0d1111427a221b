package com.syledor.tools;

import app.base.BaseActivity;

/**
 * A page that redraws its part of the action bar when its host changes the bar.
 */
public interface BarChangeListener {
    void onBarChanged(BaseActivity activity);
}
