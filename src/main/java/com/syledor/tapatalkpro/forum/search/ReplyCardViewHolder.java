/*
 * Holds one reply row of a search-result topic, showing the reply's avatar, author, time and
 * content with the search keyword highlighted. Taps on the row or the avatar are reported to the
 * handler as card actions carrying the adapter position.
 */
package com.syledor.tapatalkpro.forum.search;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.TopicReplyInfoBean;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.TkDividerView;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

public class ReplyCardViewHolder extends RecyclerView.ViewHolder {

    private RoundedImageView userIcon;
    private TextView userName;
    private TextView content;
    private RelativeLayout container;
    private KeywordHighlighter contentFormatter;
    private int avatarPlaceholder;
    private Context context;
    private TextView replyTime;
    private TkDividerView divider;

    public ReplyCardViewHolder(View itemView, boolean light, String keyword, final CardActionHandler handler) {
        super(itemView);

        context = itemView.getContext();
        // The highlighter is tied to the keyword given at creation, so every reply this holder
        // binds later is highlighted with that same keyword.
        contentFormatter = new KeywordHighlighter(context, keyword);
        container = ((RelativeLayout) itemView.findViewById(R.id.card_reply_layout));
        userIcon = ((RoundedImageView) itemView.findViewById(R.id.card_reply_layout_usericon));
        userName = ((TextView) itemView.findViewById(R.id.card_reply_layout_username));
        content = ((TextView) itemView.findViewById(R.id.card_reply_layout_content));
        replyTime = ((TextView) itemView.findViewById(R.id.post_reply_time));
        divider = ((TkDividerView) itemView.findViewById(R.id.card_reply_layout_divider));

        userIcon.setOval(true);
        // The placeholder is chosen once from the theme flag and used for every avatar this holder
        // loads.
        avatarPlaceholder = light ? R.drawable.default_square_avatar : R.drawable.default_square_avatar_dark;

        // Both click handlers read getAdapterPosition at tap time, not at creation, so the handler
        // gets the row's current flat position even after the holder has been rebound.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils.performCardAction(handler, getAdapterPosition(), CardActionName.DiscussionCard_ReplyArea_ClickAction);
            }
        });

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils.performCardAction(handler, getAdapterPosition(), CardActionName.DiscussionCard_ReplyArea_OpenProfileAction);
            }
        });

        divider.setColors(R.color.background_gray_l, R.color.white_12);
    }

    public void bind(TopicReplyInfoBean bean) {
        // A null bean returns early and leaves the views showing whatever the holder displayed
        // last.
        if (bean == null)
            return;

        String iconUrl = bean.getDispalyIcon();
        String username = bean.getDisplayName();
        String replyContent = bean.getShortContent();

        ImageLoader.loadImage(iconUrl, userIcon, avatarPlaceholder);
        userName.setText(username);

        // A reply time of 0 hides the label; any other value is formatted and the label is made
        // visible again, since a recycled holder may have hidden it.
        if (bean.getReplyTime() != 0) {
            replyTime.setVisibility(View.VISIBLE);
            replyTime.setText(StringUtils.formatTimestamp(context, bean.getReplyTime()));
        } else {
            replyTime.setVisibility(View.GONE);
        }

        contentFormatter.highlightMatches(content, replyContent);
    }
}
