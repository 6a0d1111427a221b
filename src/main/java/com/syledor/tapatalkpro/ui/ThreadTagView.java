/*
 * A tag chip for thread lists that inflates its layout into itself and shows an InterestTag's
 * display text on a rounded background coloured by the theme. The tag can be set as an object or
 * looked up by name. getInterestTag returns whichever tag was set last.
 */
package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.kontrolkalemicomforum.R;

public class ThreadTagView extends TagView {
    private TtfTypeTextView textView;
    private Context context;
    private InterestTag interestTag;
    private View root;

    public ThreadTagView(Context context) {
        this(context, null, 0);
    }

    public void setInterestTag(InterestTag interestTag){
        this.interestTag = interestTag;
        textView.setText(this.interestTag.getTagDisplay());
    }

    public ThreadTagView(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Passing this as the root attaches the inflated layout inside this view, so root refers
        // to this view itself.
        root = LayoutInflater.from(this.context).inflate(R.layout.tag_item_for_thread, this);
        textView = (TtfTypeTextView) root.findViewById(R.id.tag_item_text);
        // Corner radius of 2 dp, with the fill colour picked between two grays by the current
        // theme.
        textView.setRoundedBackground(androidx.core.app.AppHelpers.dpToPx(this.context, 2f),
                getResources().getColor(ThemeUtil.pickByTheme(this.context, R.color.bg_gray_ed, R.color.bg_gray_3e)));
    }

    public void setInterestTag(String name){
        // The text comes from getTagDisplay of the tag that was looked up, not from the name
        // passed in.
        interestTag = InterestTag.getTag(context,name);
        textView.setText(interestTag.getTagDisplay());
    }

    @Override
    public InterestTag getInterestTag() {
        return interestTag;
    }

}
