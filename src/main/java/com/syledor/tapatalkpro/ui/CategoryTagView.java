/*
 * Tag chip that inflates its own layout and shows an InterestTag's display text in a framed or
 * filled box. Every setter ends in updateStyle, which rewrites the text and background from the
 * current tag, the light flag and the selection. A tag must therefore be set before setLightStyle
 * or setSelect is called.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.tapatalk.kontrolkalemicomforum.R;

public class CategoryTagView extends TagView{
    private InterestTag interestTag;
    private View container;
    private View backgroundView;
    private TextView titleText;
    private Context context;
    private boolean lightStyle = false;

    public CategoryTagView(Context context) {
        this(context, null);
    }

    public CategoryTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * The selected state only swaps the background to the blue fill and keeps the text colour from
     * the last unselected call. The unselected state picks the gray or white frame and its
     * matching text colour from lightStyle.
     */
    private void updateStyle(boolean focused) {
        titleText.setText(interestTag.getTagDisplay());
        if (focused) {
            backgroundView.setBackgroundResource(R.color.trendingtopic_logocolor_blue);
        } else {
            if (lightStyle) {
                backgroundView.setBackgroundResource(R.drawable.bg_rectangle_frame_gray);
                titleText.setTextColor(getResources().getColor(R.color.text_gray_a8));
            } else {
                backgroundView.setBackgroundResource(R.drawable.bg_rectangle_frame);
                titleText.setTextColor(getResources().getColor(R.color.text_white));
            }
        }
    }

    public void initViews() {
        // Inflating with this as root attaches the layout directly, so the returned view is this
        // tag view itself and the lookups search it.
        container = LayoutInflater.from(context).inflate(R.layout.category_tag_item_layout, this);
        backgroundView = container.findViewById(R.id.ob_tag_item_layout);
        titleText = container.findViewById(R.id.ob_tag_item_text);
    }

    @Override
    public InterestTag getInterestTag() {
        return interestTag;
    }

    public void setInterestTag(InterestTag interestTag) {
        this.interestTag = interestTag;
        updateStyle(false);
    }

    public void setInterestTag(String interestTagName) {
        // Resolves the tag by name through InterestTag.getTag before styling.
        this.interestTag = InterestTag.getTag(context, interestTagName);
        updateStyle(false);
    }

    public void setLightStyle(boolean lightStyle) {
        this.lightStyle = lightStyle;
        updateStyle(false);
    }

    /**
     * Does not store the selection; a later setInterestTag or setLightStyle redraws the tag as
     * unselected.
     */
    public void setSelect(boolean selected) {
        updateStyle(selected);
    }

}
