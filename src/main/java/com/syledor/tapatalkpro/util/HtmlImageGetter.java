package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import androidx.core.content.ContextCompat;

/**
 * Image source for {@link Html#fromHtml}: an img src names a drawable of the app (the smileys,
 * e.g. "emoji56"), shown at text size. Unknown names give no image.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private final Context context;

    public HtmlImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        if (StringUtils.isEmpty(source)) return null;
        int resId = context.getResources().getIdentifier(source.trim(), "drawable", context.getPackageName());
        if (resId == 0) return null;
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) return null;
        int size = StringUtils.dpToPx(context, 20f);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
