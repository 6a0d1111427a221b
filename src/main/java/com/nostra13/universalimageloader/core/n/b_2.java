package com.nostra13.universalimageloader.core.n;

import android.view.View;

/**
 * Told how far the download of an image has come, in bytes of the total (-1 when unknown).
 */
public interface b_2 {
    void a(String imageUri, View view, int current, int total);
}
