/*
 * Selectable choice item showing an icon, a label and a check mark. The icon, label and initial
 * chosen state come from styled attributes; setChoosed later toggles the check mark and label
 * colour, and setCircleColor tints the circle behind the check mark.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syledor.tapatalkpro.activity.StyleableAttrs;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

public class ForumUpdateView extends RelativeLayout {
    private String word;
    private boolean choosed;
    private Drawable iconDrawable;
    private ImageView tipIcon;
    private ImageView chooseIcon;
    private TextView tipText;

    public ForumUpdateView(Context context) {
        this(context, null);
    }

    public ForumUpdateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumUpdateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ForumUpdateView);
        if (typedArray != null) {
            // Attribute indices are 1 for the icon, 2 for the label and 0 for the chosen flag;
            // when an attribute is missing, the icon and label stay null and the flag stays false.
            iconDrawable = typedArray.getDrawable(1);
            word = typedArray.getString(2);
            choosed = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the root's layout parameters from the XML are dropped and
        // addView attaches it with default ones.
        View view = layoutInflater.inflate(R.layout.layout_forum_update, null);
        tipIcon = (ImageView) view.findViewById(R.id.tip_icon);
        chooseIcon = (ImageView) view.findViewById(R.id.tip_choose);
        tipText = (TextView) view.findViewById(R.id.tip_text);
        tipIcon.setImageDrawable(iconDrawable);
        chooseIcon.setVisibility(choosed ? VISIBLE : GONE);
        // When chosen, the constructor uses title_grey_3b, while setChoosed uses text_gray_9c;
        // unchosen items keep the layout's own colour until setChoosed runs.
        if (choosed) {
            tipText.setTextColor(ContextCompat.getColor(getContext(), R.color.title_grey_3b));
        }
        tipText.setText(word);
        addView(view);
    }

    public boolean getChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
        chooseIcon.setVisibility(this.choosed ? VISIBLE : GONE);
        // Unchosen text takes the theme's black or white colour from TkUtils.
        tipText.setTextColor(choosed ? ContextCompat.getColor(getContext(), R.color.text_gray_9c) :
                TkUtils.getThemeColor(getContext(), R.color.text_black_3b, R.color.all_white));
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        // Updates only the stored word; the shown text stays unchanged.
        this.word = word;
    }

    public void setCircleColor(int color) {
        // mutate() gives this copy its own state, so tinting does not alter other users of
        // circle_choosed; only the circle_bg layer is tinted.
        LayerDrawable background = (LayerDrawable) ContextCompat.getDrawable
                (getContext(), R.drawable.circle_choosed).mutate();
        Drawable circleView = androidx.core.graphics.drawable.DrawableCompat.wrap(background.findDrawableByLayerId
                (R.id.circle_bg));
        androidx.core.graphics.drawable.DrawableCompat.setTint(circleView, color);
        chooseIcon.setImageDrawable(background);
    }

}
