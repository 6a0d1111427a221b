package com.syledor.tapatalkpro.forum.thread;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.vip.PurchaseVipActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.tracking.TapatalkTracker;

/**
 * The banner card inviting the user to become VIP (no ads). A tap opens the VIP purchase screen.
 * Type 1 is the banner of the home feed, type 2 the one of a forum feed (whose forum status is
 * given; the home feed gives none).
 */
public class VipPurchaseBannerViewHolder extends RecyclerView.ViewHolder {

    private final int type;

    public VipPurchaseBannerViewHolder(View itemView, ForumStatus forumStatus, int type) {
        super(itemView);
        this.type = type;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TapatalkTracker.getInstance().trackFeedCardView(
                    VipPurchaseBannerViewHolder.this.type == 2 ? "ForumVip" : "Vip", "Button");
                Intent intent = new Intent(v.getContext(), PurchaseVipActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                v.getContext().startActivity(intent);
            }
        });
    }
}
