/*
 * Html image getter that treats each image source as a numeric drawable resource id and sizes the
 * drawable to a square a little smaller than the text.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

final class ResourceImageGetter implements Html.ImageGetter {
    final TextView textView;
    final float textSize;

    ResourceImageGetter(TextView _textView, float textSize) {
        this.textView = _textView;
        this.textSize = textSize;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The source must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException.
        Drawable d = androidx.core.content.ContextCompat.getDrawable(this.textView.getContext(), Integer.valueOf(source));
        // Example: a text size of 44 gives 44 / 1.1 = 40, so the bounds are 0, 0, 40, 40,
        // truncated to int.
        d.setBounds(0, 0, (int) (this.textSize / 1.1), (int) (this.textSize / 1.1));
        return d;
    }
}
