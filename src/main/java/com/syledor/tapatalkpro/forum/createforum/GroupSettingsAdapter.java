/*
 * Feeds a RecyclerView for group settings by adding three row kinds to a FeedAdapter: a header
 * built from a HeaderItem, a color row keyed by the string "color" and a settings row keyed by
 * "settings"; other items fall back to FeedAdapter. Clicks and checkbox changes in these rows call
 * the actions object, which the holders cast to NewGroupSettingsActivity.SettingsActionHandler, so
 * actions must implement that type or the first such event throws ClassCastException. The color
 * row stores the last chosen hex in the adapter, so the picker reopens on that color.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.base.ForumToolbarActivity;

public class GroupSettingsAdapter extends FeedAdapter {
    /**
     * Last hex chosen in the color picker; null or empty makes the picker start from the theme's
     * picker color.
     */
    private String selectedColor;
    /**
     * The constructor replaces this empty list with the caller's list itself, not a copy, so later
     * changes by the caller show after the adapter is notified.
     */
    private ArrayList items = new ArrayList<>();
    private GroupSettingsActions actions;

    /**
     * Holds no methods; holders cast it to NewGroupSettingsActivity.SettingsActionHandler to reach
     * the handlers.
     */
    public interface GroupSettingsActions {
    }

    /**
     * Binds the header row; its views are filled in onBindViewHolder from a HeaderItem.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundImage;
        TextView coverText;
        RoundedImageView iconView;
        ImageView cameraIcon;
        ImageView editIcon;
        TextView nameText;
        Context context;

        HeaderViewHolder(View itemView, final GroupSettingsActions actions) {
            super(itemView);
            context = itemView.getContext();
            backgroundImage = (ImageView) itemView.findViewById(R.id.iv_homebg);
            ImageView blurImage = (ImageView) itemView.findViewById(R.id.iv_homecover);
            iconView = (RoundedImageView) itemView.findViewById(R.id.forum_icon);
            cameraIcon = (ImageView) itemView.findViewById(R.id.camera);
            editIcon = (ImageView) itemView.findViewById(R.id.edit_logo);
            nameText = (TextView) itemView.findViewById(R.id.group_name);
            coverText = (TextView) itemView.findViewById(R.id.cover_txt);

            // The icon gets a white background, which is what shows when binding clears the icon
            // image for a missing logo.
            iconView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), R.color.all_white));
            // A tap on the icon asks for a new logo and a tap on the cover label asks for a new
            // cover, both through the handler.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NewGroupSettingsActivity.SettingsActionHandler)actions).onIconClick();
                }
            });
            coverText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((NewGroupSettingsActivity.SettingsActionHandler)actions).onCoverClick();
                }
            });
        }
    }

    /**
     * Listeners are attached once here and report every state change to the handler, including
     * changes made from code with setChecked.
     */
    static class SettingsViewHolder extends RecyclerView.ViewHolder {
        CheckBox memberOnlyCheckBox;
        CheckBox memberApproveCheckBox;

        SettingsViewHolder(View itemView, final GroupSettingsActions actions) {
            super(itemView);
            memberOnlyCheckBox = (CheckBox) itemView.findViewById(R.id.member_only_radio);
            memberApproveCheckBox = (CheckBox) itemView.findViewById(R.id.member_approve_radio);
                    memberOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            ((NewGroupSettingsActivity.SettingsActionHandler)actions).onMemberOnlyChanged(isChecked);
                        }
                    });
                    memberApproveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            ((NewGroupSettingsActivity.SettingsActionHandler)actions).onMemberApproveChanged(isChecked);
                        }
                    });
        }
    }


    /**
     * Holds the adapter through a WeakReference; if it has been cleared, a chosen color still
     * paints the swatch and reaches the handler but is not remembered for the next opening.
     */
    static class ColorViewHolder extends RecyclerView.ViewHolder {
        Context context;
        WeakReference<GroupSettingsAdapter> adapterRef;
        ImageView colorView;

        public ColorViewHolder(View itemView, GroupSettingsAdapter adapter, final GroupSettingsActions actions) {
            super(itemView);

            context = itemView.getContext();
            adapterRef = new WeakReference<>(adapter);
            colorView = (ImageView) itemView.findViewById(R.id.choose_color);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPickerDialog dialog = new ColorPickerDialog(context, new ColorPickerDialog.ColorPickerCallback() {
                        @Override
                        public void onColorChosen(int which, Integer color, String colorHex) {
                            if (adapterRef.get() != null) {
                                adapterRef.get().selectedColor = colorHex;
                            }
                            colorView.setBackgroundColor(color);
                            ((NewGroupSettingsActivity.SettingsActionHandler)actions).onColorChanged(colorHex);
                        }

                        @Override
                        public void onColorPicked(Integer color, String colorHex) {
                        }
                    });
                    // The picker starts from the remembered hex or, when that is null or empty,
                    // from the theme color, which needs the row's context to be a
                    // ForumToolbarActivity.
                    String color = "";
                    if (adapterRef.get() != null) {
                        color = adapterRef.get().selectedColor;
                    }
                    color = StringUtils.isEmpty(color) ? ThemeManager.getInstance().getPickerColor((ForumToolbarActivity) context) : color;
                    dialog.showColorPicker(color, false);
                }
            });
        }
    }

    /**
     * coverPath and logoPath start as null, and an empty or null value makes the bound header
     * show placeholders.
     */
    static class HeaderItem {
        public String title;
        public String coverPath;

        public String logoPath;

        public HeaderItem(String title) {
            this.title = title;
        }
    }

    public GroupSettingsAdapter(Activity activity, ArrayList items, GroupSettingsActions actions) {
        super(activity, null);
        this.items = items;
        this.actions = actions;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items [HeaderItem, "color", "settings"] give view types 1, 2 and 3; strings are compared
        // with equals, and anything else takes FeedAdapter's type.
        if (items.get(position) instanceof HeaderItem) {
            return 1;
        } else if ("color".equals(items.get(position))) {
            return 2;
        } else if ("settings".equals(items.get(position))) {
            return 3;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.create_group_header_lay, parent, false), actions);
        } else if (2 == viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.create_group_color_vh, parent, false), this, actions);
        } else if (3 == viewType) {
            return new SettingsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.create_group_settings_vh, parent, false), actions);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // FeedAdapter binds every row first, and only header rows get the extra binding below.
        super.onBindViewHolder(holder, position);
        if (1 == getItemViewType(position)) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            HeaderItem item = (HeaderItem) items.get(position);
            headerHolder.nameText.setText(item.title);

            // Without a cover path, the background image is cleared to transparent and then to no
            // drawable, so a recycled row does not keep an old cover.
            if (!StringUtils.isEmpty(item.coverPath)) {
                ImageLoader.displayImage(item.coverPath, headerHolder.backgroundImage, 0);
            } else {
                headerHolder.backgroundImage.setImageResource(android.R.color.transparent);
                headerHolder.backgroundImage.setImageDrawable(null);
            }
            // With a logo, the edit badge shows and the camera hides; without one, the camera
            // shows and the icon image is cleared.
            if (!StringUtils.isEmpty(item.logoPath)) {
                headerHolder.editIcon.setVisibility(View.VISIBLE);
                headerHolder.cameraIcon.setVisibility(View.GONE);
                ImageLoader.displayIcon(item.logoPath, headerHolder.iconView, 0);
            } else {
                headerHolder.editIcon.setVisibility(View.GONE);
                headerHolder.cameraIcon.setVisibility(View.VISIBLE);
                headerHolder.iconView.setImageResource(android.R.color.transparent);
                headerHolder.iconView.setImageDrawable(null);
            }
            // The cover label offers "edit" only when a cover path is set, otherwise "add".
            headerHolder.coverText.setText(!StringUtils.isEmpty(item.coverPath) ? headerHolder.context.getString(R.string.edit_cover_photo) : headerHolder.context.getString(R.string.add_cover_photo));
        }
    }
}
