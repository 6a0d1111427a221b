/*
 * Shows one InterestTag as a tile from ob_tag_item_layout with text, an image, a mask and a check
 * mark. setInterestTag stores the tag and draws it unselected, and setSelect redraws it in either
 * state. Both go through updateSelectedState, which reads the stored tag, so setInterestTag must
 * be called before setSelect.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

public class SquareTagView extends TagView {

    private ImageView tagImage;
    private TextView tagText;
    private InterestTag interestTag;
    private View maskView;
    private View checkMark;
    private View rootView;
    private Context context;

    public SquareTagView(Context context) {
        this(context, null);
    }

    public SquareTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareTagView(Context context, boolean isObStyle) {
        this(context, null);

    }

    public SquareTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.ob_tag_item_layout, this);
        tagText = rootView.findViewById(R.id.ob_tag_item_text);
        tagImage = rootView.findViewById(R.id.ob_tag_item_image);
        maskView = rootView.findViewById(R.id.ob_tag_item_mask);
        checkMark = rootView.findViewById(R.id.ob_tag_item_check_mark);
    }

    /**
     * Selected shows white text on the blue background with mask and check mark visible;
     * unselected shows dark text on light gray with both hidden. The text is set from the tag
     * again each time.
     */
    private void updateSelectedState(boolean selected) {
        tagText.setText(interestTag.getTagDisplay());
        tagText.setTextColor(selected ? getResources().getColor(R.color.all_white) : getResources().getColor(R.color.text_black_222222));
        tagText.setBackgroundResource(selected ? R.color.trendingtopic_logocolor_blue : R.color.background_gray_f0);
        if(selected){
            maskView.setVisibility(VISIBLE);
            checkMark.setVisibility(VISIBLE);
        } else {
            maskView.setVisibility(GONE);
            checkMark.setVisibility(GONE);
        }

        // The image is reloaded on every state change; without a URL, resource 0 clears it.
        if (!StringUtils.isEmpty((CharSequence) interestTag.getImgUrl())) {
            ImageLoader.loadImage(interestTag.getImgUrl(),tagImage,0);
        } else {
            tagImage.setImageResource(0);
        }
    }

    /**
     * A newly bound tag always starts unselected.
     */
    public void setInterestTag(InterestTag interestTag, boolean isKnowAboutIt) {
        this.interestTag = interestTag;
        updateSelectedState(false);
    }

    public void setIsObStyle(boolean isObStyle) {

    }

    @Override
    public InterestTag getInterestTag() {
        return interestTag;
    }

    public void setSelect(boolean selected) {
        updateSelectedState(selected);
    }
}
