/*
 * Shows one subforum's name as a tag with two looks. applyDefaultStyle, set in the constructor,
 * fills a 2dp-rounded background with a theme color, and applySelectedStyle draws a 1dp white
 * outline with white text for when the tag sits over a cover image. The view keeps no style state,
 * so whichever style was applied last stays until the other is called.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

public class SubforumTagView extends FrameLayout {

    private Subforum subforum;
    private TextView nameText;

    public void applySelectedStyle() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppHelpers.dpToPx(getContext(), 2.0F));
        // No fill color is set, only the white stroke.
        gradientDrawable.setStroke(AppHelpers.dpToPx(getContext(), 1.0F), androidx.core.content.ContextCompat.getColor(getContext(),R.color.all_white));
        nameText.setBackground(gradientDrawable);
        nameText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),R.color.all_white));

    }

    public SubforumTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must contain a TextView with the id text.
        inflate(context, R.layout.layout_subforum_tag_view, this);
        nameText = findViewById(R.id.text);
        // A new tag starts in the default look, before any cover has loaded.
        applyDefaultStyle();
    }


    public void applyDefaultStyle() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(TkUtils.getColorByTheme(getContext(),R.color.gray_eeeeee,R.color.forum_card_view_tag_bg_color_dark));
        gradientDrawable.setCornerRadius(AppHelpers.dpToPx(getContext(), 2.0F));

        nameText.setBackground(gradientDrawable);
        nameText.setTextColor(TkUtils.getColorByTheme(getContext(),R.color.text_all_black,R.color.all_white));
    }


    public Subforum getSubforum() {
        return subforum;
    }

    /**
     * getSubforum hands this object back to click handlers; the name is shown as given.
     */
    public void setSubforum(Subforum subforum) {
        this.subforum = subforum;
        nameText.setText(subforum.getName());
    }
}
