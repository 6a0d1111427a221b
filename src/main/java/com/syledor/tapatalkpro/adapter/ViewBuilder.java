package com.syledor.tapatalkpro.adapter;

import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.BbcodeSmileyConverter;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Builds the views of a piece of forum content (such as a welcome message): its markup is turned
 * into styled text, with the forum's smileys, one paragraph per view.
 */
public class ViewBuilder {

    private final BaseActivity activity;
    private final ForumStatus forumStatus;
    private final boolean selectable;

    /**
     * @param selectable whether the built text can be selected and copied
     */
    public ViewBuilder(BaseActivity activity, ForumStatus forumStatus, boolean selectable) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        this.selectable = selectable;
    }

    /**
     * @param data      the content's markup; anything else is shown as its text
     * @param source    the object the content belongs to
     * @param keepBreaks whether single line breaks are kept inside a paragraph (otherwise they
     *                  join the lines)
     */
    public View[] build(Object data, Object source, boolean keepBreaks) {
        String text = data == null ? "" : String.valueOf(data);
        String[] paragraphs = text.split("\\n\\s*\\n");
        View[] views = new View[paragraphs.length];
        int textColor = ThemeUtil.pickByTheme(activity, R.color.text_black_3b, R.color.all_white);
        for (int i = 0; i < paragraphs.length; i++) {
            String paragraph = paragraphs[i].trim();
            if (StringUtils.isEmpty(paragraph)) {
                paragraph = "";
            }
            String html = BbcodeSmileyConverter.convertForStatus(paragraph, forumStatus);
            html = keepBreaks ? html.replace("\n", "<br/>") : html.replace("\n", " ");
            TextView textView = new TextView(activity);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(activity.getResources().getColor(textColor));
            textView.setText(Html.fromHtml(html));
            textView.setTextIsSelectable(selectable);
            views[i] = textView;
        }
        return views;
    }
}
