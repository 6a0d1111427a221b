/*
 * View holder for the welcome message card. It keeps the message it is showing and rebuilds the
 * content only when a message with another id arrives or the frame is empty. The built views are
 * put into a LinearLayout stored on the message itself, which is moved into this card's frame.
 * With no message, the card collapses to zero height.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.common.util.thread.MainThreadRunner;
import com.syledor.tapatalkpro.adapter.ViewBuilder;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.WelcomeMessage;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.util.SubforumConverter;
import com.tapatalk.kontrolkalemicomforum.R;

public class WelcomeMessageCardViewHolder extends RecyclerView.ViewHolder{
    private View titleContainer;
    private FrameLayout contentFrame;
    View moreIconView;
    /**
     * The first non-null model bound stays here; it is replaced only when a model with a different
     * id is bound.
     */
    private WelcomeMessage currentModel;

    public WelcomeMessageCardViewHolder(@NonNull final View view, final CardActionHandler actionHandler){
        super(view);
        titleContainer = view.findViewById(R.id.feed_card_title);
        moreIconView = view.findViewById(R.id.google_trending_group_moreaction_icon);
        contentFrame = view.findViewById(R.id.container);
        TextView titleView = view.findViewById(R.id.google_trending_group_title);
        titleView.setText(R.string.welcome_message);
        moreIconView.setOnClickListener(new WelcomeIconClickListener(this, view, actionHandler));
    }

    public void bindCard(WelcomeMessage model, final ForumStatus forumStatus){
        // Only the first model is adopted here; later models are compared by id below.
        if(currentModel == null){
            currentModel = model;
        }

        // A null model on a holder that has never shown a message hides the card.
        if(currentModel == null){
            titleContainer.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
            // The layout params are rewritten only when the height is not already zero, so
            // repeated empty binds do not request another layout.
            if(itemView.getLayoutParams() != null && itemView.getLayoutParams().height != 0){
                itemView.getLayoutParams().height = 0;
                itemView.setLayoutParams(itemView.getLayoutParams());
            }
            return;
        }else{
            titleContainer.setVisibility(View.VISIBLE);
            itemView.setVisibility(View.VISIBLE);
            // Wrap-content is restored only when the card was collapsed to zero earlier.
            if(itemView.getLayoutParams() != null && itemView.getLayoutParams().height == 0){
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(itemView.getLayoutParams());
            }
        }

        // Ids are compared ignoring case. A different id clears the frame, which forces the
        // rebuild below.
        if(!currentModel.getId().equalsIgnoreCase(model.getId())){
            currentModel = model;
            contentFrame.removeAllViews();
        }
        // Binding the same message again finds the frame filled and keeps the existing views.
        if(contentFrame.getChildCount() == 0){
            // The context must be a BaseActivity for the cast to succeed.
            BaseActivity baseActivity = (BaseActivity) itemView.getContext();
            View[] views = new ViewBuilder(baseActivity, forumStatus, false).build(model.getData(), model, false);
            // The container is stored on the model, so a message bound again reuses it, and it is
            // emptied before the new views are added.
            if(model.getContentLayout() == null){
                LinearLayout viewGroup = new LinearLayout(itemView.getContext());
                viewGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                viewGroup.setOrientation(LinearLayout.VERTICAL);
                model.setContentLayout(viewGroup);
            }
            model.getContentLayout().removeAllViews();
            for(View view : views){
                model.getContentLayout().addView(view);
            }
            // A view can have only one parent, so the container is removed from any earlier
            // parent; otherwise addView would throw IllegalStateException.
            if(model.getContentLayout().getParent() instanceof ViewGroup){
                ((ViewGroup)model.getContentLayout().getParent()).removeView(model.getContentLayout());
            }
            contentFrame.addView(model.getContentLayout());
            // Post-process the rendered content once it is laid out
            new MainThreadRunner().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SubforumConverter.convert((Activity) itemView.getContext(), model);
                }
            }, 500);
        }
    }
}
