/*
 * Tappable option row with an icon, a title and a description. The constructor reads the two texts
 * from styled attributes, inflates the row into itself and forwards taps on the bar to an
 * OnOptionItemClickListener, passing this row. Callers then change the texts with the setters and
 * fill the icon through setIcon or loadIcon.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.StyleableAttrs;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;

public class ForumUpdateOption extends RelativeLayout {
    private String description;
    private String title;
    private TextView descriptionView;
    private TextView titleView;
    private ImageView iconView;
    private ViewGroup barView;
    OnOptionItemClickListener onOptionItemClickListener;

    public ForumUpdateOption(Context context) {
        this(context, null);
    }

    public ForumUpdateOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumUpdateOption(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 1 of the ForumUpdateOption attribute set is read as the title and index 0 as the
        // description.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ForumUpdateOption);
        if (typedArray != null) {
            title = typedArray.getString(1);
            description = typedArray.getString(0);
            typedArray.recycle();
        }
        // attachToRoot true makes the layout's views children of this RelativeLayout, so
        // findViewById can reach them directly.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_forum_update_option, this, true);
        iconView = (ImageView) findViewById(R.id.content_icon);
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.content_description);
        barView = (ViewGroup) findViewById(R.id.bar);

        CheckBox defaultEnableBox = (CheckBox) findViewById(R.id.update_welcome_message_enable);

        barView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after construction still receives
                // clicks.
                if (onOptionItemClickListener != null) {
                    onOptionItemClickListener.onItemClick(ForumUpdateOption.this);
                }
            }
        });
        titleView.setText(title);
        descriptionView.setText(description);
    }

    /**
     * Shows the icon view with the image_trans_border background and then loads the URL. With
     * refresh true, it first deletes the URL's file from the Universal Image Loader disk cache and
     * removes its memory-cache entries, so the display call cannot reuse a stale copy.
     */
    public void loadIcon(String icon, boolean refresh) {
        iconView.setVisibility(VISIBLE);
        iconView.setBackgroundResource(R.drawable.image_trans_border);

        if (refresh) {
            File imageFile = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(icon);
            if (imageFile != null && imageFile.exists()) {
                imageFile.delete();
            }
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(icon, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
        }

        // An empty URL gets the grey placeholder directly; otherwise that drawable is passed with
        // the URL to ImageLoader.displayImage.
        if (StringUtils.isEmpty((CharSequence) icon)) {
            iconView.setImageResource(R.drawable.tapatalk_icon_gray_grid);
        } else {
            ImageLoader.displayImage(icon, iconView, R.drawable.tapatalk_icon_gray_grid);
        }
    }

    public void setIcon(String url) {
        loadIcon(url, false);
    }

    /**
     * Paints a solid colour behind the icon, replacing the border background that loadIcon sets.
     */
    public void setIconBackgroundColor(int color) {
        iconView.setVisibility(VISIBLE);
        iconView.setBackgroundColor(color);
    }

    public void setTitle(String title) {
        // A null or empty title is ignored, and the previous text is kept.
        if (title != null && title.length() > 0) {
            this.title = title;
            titleView.setText(title);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        // A null or empty description resets the stored value to "" but leaves the shown text as
        // it was, so getDescription and the view can then differ.
        if (description != null && description.length() > 0) {
            this.description = description;
            descriptionView.setText(description);
        } else {
            this.description = "";
        }
    }

    public String getDescription() {
        return description;
    }

    public void setOnOptionItemClick(OnOptionItemClickListener onOptionItemClickListener) {
        this.onOptionItemClickListener = onOptionItemClickListener;
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public static interface OnOptionItemClickListener {
        void onItemClick(ForumUpdateOption option);
    }

}
