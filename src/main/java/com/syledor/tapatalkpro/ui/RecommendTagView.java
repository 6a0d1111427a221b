/*
 * Shows one InterestTag as a chip inflated from tag_item_for_feed, with its display text,
 * theme-dependent colors and, unless turned off, an icon. setInterestTag binds the tag and
 * redraws; setShowImage only stores the flag, so it must come before setInterestTag to take
 * effect. setInterestTagNOupdateUI replaces the tag that getInterestTag returns without touching
 * the views, so the shown text can differ from it.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

public class RecommendTagView extends TagView {
    private ImageView tagImage;
    private TextView tagText;
    private View tagFrame;
    private InterestTag interestTag;
    private int iconSize = 0;
    private View rootView;
    private boolean showImage = true;
    /**
     * Kept for inflation, dp conversion and the theme checks done on each bind.
     */
    private Context context;

    public RecommendTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void initViews(){
        // Inflating with this as the root attaches the layout and returns this view itself, so
        // rootView is the tag view and its background covers the whole chip.
        rootView =  LayoutInflater.from(context).inflate(R.layout.tag_item_for_feed, this);
        tagImage = rootView.findViewById(R.id.ob_tag_icon);
        tagFrame = rootView.findViewById(R.id.ob_tag_item_frame);
        tagText = rootView.findViewById(R.id.ob_tag_item_text);

    }


    public void setInterestTag(InterestTag tag) {
        this.interestTag = tag;
        tagText.setText(interestTag.getTagDisplay());
        // Computed as 14dp on the first bind and kept for later ones.
        if (iconSize == 0){
            iconSize = AppHelpers.dpToPx(context, 14.0F);
        }

        // The theme is checked on every bind, so a tag bound after a theme switch gets the new
        // colors.
        if (ThemeSettings.isLightTheme(context)){
            rootView.setBackgroundResource(R.color.all_white);
            tagFrame.setBackgroundResource(R.drawable.feed_trend_border);
            tagText.setTextColor(getResources().getColor(R.color.text_gray_8e));
        }else {
            rootView.setBackgroundResource(R.color.background_gray_2c);
            tagFrame.setBackgroundResource(R.drawable.feed_trend_border_dark);
            tagText.setTextColor(getResources().getColor(R.color.all_white));
        }

            if (showImage) {
                tagImage.setVisibility(VISIBLE);
                int resId = ThemeSettings.isLightTheme(context) ? R.drawable.feed_trend_default_icon :
                        R.drawable.feed_trend_default_icon_dark;
                // The theme-matched default icon is passed along with the tag's image URL.
                ImageLoader.loadTagIcon(interestTag.getImgUrl(),tagImage,resId);
            } else {
                tagImage.setVisibility(GONE);
            }

    }

    @Override
    public InterestTag getInterestTag() {
        return interestTag;
    }

    public void setInterestTagNOupdateUI(InterestTag interestTag) {
        this.interestTag = interestTag;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }
}
