package com.syledor.tapatalkpro.directory.feed.cards;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Holder for a forum tile. A tile can show a TapatalkForum, a CachedMessage or, for any String, an
 * add-account action.
 */
public class ForumItemViewHolder extends RecyclerView.ViewHolder {

  ImageView iconView;
  TextView nameView;
  View unreadDot;
  private int placeholderIconRes = -1;
  private int currentWidth = -1;

  public ForumItemViewHolder(View itemView) {
    super(itemView);

    // setClipToOutline exists only from Lollipop on. Older devices skip the clipping.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      itemView.setClipToOutline(true);
    }

    iconView = itemView.findViewById(R.id.ob_tag_item_image);
    nameView = itemView.findViewById(R.id.ob_tag_item_text);
    unreadDot = itemView.findViewById(R.id.unread_dot);
    // Placeholder icon chosen according to the current theme
    placeholderIconRes = ThemeUtil.getThemedResource(
            itemView.getContext(), Integer.valueOf(R.drawable.tapatalk_icon_gray),
            Integer.valueOf(R.drawable.tapatalk_icon_gray_dark));
  }

  public void bind(Object data, int width) {
    // The scale type is reset on every bind because the String branch switches to CENTER_INSIDE
    // and holders are recycled.
    iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

    if (data instanceof TapatalkForum) {
      nameView.setText(((TapatalkForum) data).getName());
      ImageLoader.loadIcon(((TapatalkForum) data).getIconUrl(), iconView, placeholderIconRes);
    } else if (data instanceof CachedMessage) {
      nameView.setText(((CachedMessage) data).getName());
      ImageLoader.loadIcon(((CachedMessage) data).getIconUrl(), iconView, placeholderIconRes);
      unreadDot.setVisibility(((CachedMessage) data).hasUnread() ? View.VISIBLE : View.GONE);
    } else if (data instanceof String) {
      nameView.setText(itemView.getContext().getString(R.string.forum_list_no_account_action));
      iconView.setImageResource(
          !ThemeSettings.isLightTheme(itemView.getContext()) ? R.drawable.menu_add_more_dark : R.drawable.menu_add_more);
      iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    // currentWidth starts at -1, so the first bind always writes the width. Later binds write it
    // only when the width changes.
    if (currentWidth != width) {
      currentWidth = width;
      itemView.getLayoutParams().width = width;
    }
  }
}
