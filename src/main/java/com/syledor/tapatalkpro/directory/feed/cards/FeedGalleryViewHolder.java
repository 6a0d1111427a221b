/*
 * Binds a gallery view model to one list row. It sizes the image view for the current screen
 * orientation, loads the image URL with a theme-dependent placeholder, and sets the title. The
 * theme is read once, when the holder is created, so the row keeps the placeholder of the theme
 * active at construction.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;
import com.syledor.tapatalkpro.directory.feed.view.vm.FeedGalleryVM;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tools.ImageLoader;

public class FeedGalleryViewHolder extends RecyclerView.ViewHolder {

  private ImageView imageView;
  private TextView titleView;
  private boolean isLightTheme;

  public FeedGalleryViewHolder(View itemView) {
    super(itemView);
    imageView = itemView.findViewById(R.id.image);
    titleView = itemView.findViewById(R.id.title);
    isLightTheme = ThemeSettings.isLightTheme(itemView.getContext());
  }

  public void bind(FeedGalleryVM data) {
    // A null model leaves the row showing whatever it was last bound to.
    if (data == null) { return; }

    if (itemView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      // New layout params are set only when the current size differs from the target, so most
      // binds skip a relayout. Before the first layout pass, width and height are 0, so any
      // nonzero target size triggers the update.
      if (imageView.getWidth() != data.getPortraitWidth() || imageView.getHeight() != data.getPortraitHeight()) {
        imageView.setLayoutParams(new LinearLayout.LayoutParams(data.getPortraitWidth(), data.getPortraitHeight()));
      }
    } else {
      if (imageView.getWidth() != data.getLandscapeWidth() || imageView.getHeight() != data.getLandscapeHeight()) {
        imageView.setLayoutParams(new LinearLayout.LayoutParams(data.getLandscapeWidth(), data.getLandscapeHeight()));
      }
    }

    // The placeholder drawable is chosen from the theme captured in the constructor, not the theme
    // at bind time.
    ImageLoader.loadImage(
        data.getImageUrl(), this.imageView, isLightTheme
            ? com.tapatalk.kontrolkalemicomforum.R.drawable.topic_img_placeholder_light
            : com.tapatalk.kontrolkalemicomforum.R.drawable.topic_img_placeholder_dark);
    titleView.setText(data.getTitle());
  }
}
