/*
 * Placeholder row shown when a profile has nothing to list or cannot be viewed. The adapter calls
 * one of three show methods to set the icon and message. When a click listener is supplied,
 * tapping the row opens a login prompt that asks for forum membership.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.kontrolkalemicomforum.R;

public class ProfileNoDataViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private ImageView lockIcon;
    private TtfTypeTextView messageView;

    public ProfileNoDataViewHolder(View itemView, final ProfileAdapter.ProfileClickListener listener) {
        super(itemView);
        context = itemView.getContext();
        lockIcon = itemView.findViewById(R.id.iv_lock);
        messageView = itemView.findViewById(R.id.public_profiles_fragment_nodata_message);
        // With no listener, the row gets no click handler. The listener is cast to
        // FollowClickListener to reach its fragment, whose activity and forum status drive the
        // login prompt.
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFragment fragment = ((FollowClickListener) listener).profileActivity;
                    ForumLoginHelper loginPrompt = new ForumLoginHelper(fragment.activity);
                    loginPrompt.setMessage(fragment.activity.getString(R.string.required_membership_profile));
                    loginPrompt.login(fragment.forumStatus, null);
                }
            });
        }
    }

    /**
     * Uses the no-addition drawable. The flag picks the public-profile or own-profile wording of
     * the empty message.
     */
    public void showNoAdditional(boolean isPublic) {
        lockIcon.setBackgroundResource(R.drawable.profile_no_addition);
        messageView.setText(isPublic ? context.getString(R.string.public_profile_no_additional) :
                context.getString(R.string.profile_no_additional));
    }

    public void showLocked() {
        // ThemeUtil chooses between the two lock drawables for the current context. The message
        // says the profile is locked.
        lockIcon.setBackgroundResource(ThemeUtil.getThemedResource(context, R.drawable.forum_lock, R.drawable.forum_lock_dark));
        messageView.setText(context.getString(R.string.public_profiles_lock));
    }

    /**
     * Shows the same lock icon as showLocked, but with the no-permission message instead of the
     * locked one.
     */
    public void showNoPermission(){
        lockIcon.setBackgroundResource(ThemeUtil.getThemedResource(context, R.drawable.forum_lock, R.drawable.forum_lock_dark));
        messageView.setText(context.getString(R.string.no_permission_feature));
    }
}
