/*
 * Shows a lock icon and a no-permission message in a list row, and makes tapping either of them
 * start a forum login. The context is taken from the item view once, at construction, and is used
 * to resolve the message string.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.kontrolkalemicomforum.R;

public class NoPermissionViewHolder extends RecyclerView.ViewHolder {

  private Context context;
  private ImageView iconView;
  private TtfTypeTextView messageText;

  public NoPermissionViewHolder(View itemView) {
    super(itemView);
    context = itemView.getContext();
    iconView = itemView.findViewById(R.id.message_icon);
    messageText = itemView.findViewById(R.id.message_text);
  }

  public void bindLoginPrompt(Activity activity, ForumStatus fStatus) {
    iconView.setImageResource(R.drawable.empty_lock);
    messageText.setText(context.getString(R.string.no_permission_feature));
    // One listener is shared by the icon and the message. Each tap creates a new login helper for
    // the given activity and forum status and passes null as the second login argument.
    View.OnClickListener listener =
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            new ForumLoginHelper(activity).login(fStatus, null);
          }
        };
    messageText.setOnClickListener(listener);
    iconView.setOnClickListener(listener);
  }
}
