/*
 * Builds the quick-reply bar for a conversation from an inflated layout: a text field, an expand
 * icon and a send icon, each with a background from ThemeUtil. Clicks on the two icons go to one
 * OnConversationDetailReplyListener, which must be set before the user can tap them. Callers read
 * the typed text through getEditText and can get the views, including the progress bar, through
 * the getters. Only the three-argument constructor exists, so every inflation path runs the same
 * setup.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class ConversationDetailReplyView extends RelativeLayout implements View.OnClickListener {
    private       LayoutInflater                inflater;
    private       View                          contentView;
    private       Context                       context;
    private       EditText                      editContent;
    private       ImageView                     ivReply;
    private       ImageView                     showAll;
    private       ProgressBar                   progressBar;
    /**
     * Set to true once the constructor has looked up all child views; getEditText returns "" while
     * it is still false.
     */
    private       boolean                       initialized = false;
    private       RelativeLayout                quickBar;
    private       OnConversationDetailReplyListener replyListener;

    public OnConversationDetailReplyListener getOnConversationDetailReplyListener() {
        return replyListener;
    }

    public void setOnConversationDetailReplyListener(OnConversationDetailReplyListener onConversationDetailReplyListener) {
        this.replyListener = onConversationDetailReplyListener;
    }

    public ConversationDetailReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Field initializers run before this body, so the flag is still false here and the setup
        // runs exactly once per instance.
        if (!initialized) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this view as the root attaches the layout and returns this view, so
            // contentView and this are the same object for the lookups below.
            contentView = inflater.inflate(R.layout.conversationdetailreplyview, this);
            editContent = (EditText) contentView.findViewById(R.id.quickqeply);
            quickBar = (RelativeLayout) findViewById(R.id.quickbar);
            showAll = (ImageView) contentView.findViewById(R.id.sendimage_icon);
            showAll.setOnClickListener(this);
            ivReply = (ImageView) contentView.findViewById(R.id.reply);
            ivReply.setOnClickListener(this);
            progressBar = (ProgressBar) contentView.findViewById(R.id.loading);
            // Each of the three backgrounds is chosen by ThemeUtil from the pair of drawables
            // given.
            showAll.setBackgroundResource(ThemeUtil.getThemedResource(context, R.drawable.menu_expand, R.drawable
                    .menu_expand_dark));
            ivReply.setBackgroundResource(ThemeUtil.getThemedResource(context, R.drawable.menu_send, R.drawable
                    .menu_send_dark));
            quickBar.setBackgroundResource(ThemeUtil.getThemedResource(context, R.drawable
                    .thread_bottom_background, R.drawable.thread_bottom_background_dark));

            initialized = true;
        }
    }

    public String getEditText() {
        if (!initialized) return "";
        String content = getEditContent().getText().toString();
        return content == null ? "" : content;
    }

    @Override
    public void onClick(View v) {
        int        id     = v.getId();
        switch (id) {
            case R.id.reply:
                // The listener is called with no null check, so it must be set before either icon
                // can be clicked.
                replyListener.onReplyClick();
                break;
            case R.id.sendimage_icon:
                replyListener.onShowAllClick();
                break;
            default:
                break;
        }
    }

    public interface OnConversationDetailReplyListener {
        void onReplyClick();

        void onShowAllClick();
    }

    public EditText getEditContent() {
        return editContent;
    }

    /**
     * Replacing a view through a setter does not attach this click listener or a theme background
     * to the new view.
     */
    public void setEditContent(EditText editContent) {
        this.editContent = editContent;
    }

    public ImageView getIvReply() {
        return ivReply;
    }

    public void setIvReply(ImageView ivReply) {
        this.ivReply = ivReply;
    }

    public ImageView getShowAll() {
        return showAll;
    }

    public void setShowAll(ImageView showAll) {
        this.showAll = showAll;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
