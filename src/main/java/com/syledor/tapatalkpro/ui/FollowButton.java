/*
 * Follow-style toggle button that inflates a small or large layout, then draws an icon and a label
 * for its followed or unfollowed state. refreshView is the redraw path used by construction,
 * toggleFollow and setFollow. The style setters only swap the two labels, and setOfflineStyle
 * paints a one-off look that the next refresh replaces. The background comes from the forum theme
 * when the host is a ForumToolbarActivity, and otherwise from a cached default button background.
 */
package com.syledor.tapatalkpro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.StyleableAttrs;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.ForumToolbarActivity;

public class FollowButton extends FrameLayout {

    private Drawable background;
    private String initText;
    private String doneText;
    private boolean following;
    private boolean iconVisible;
    private boolean largeStyle = false;
    private View root = null;
    private View backgroundView;
    private ImageView icon = null;
    private TextView text = null;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background = null;
        following = false;
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs,
                    StyleableAttrs.FollowButton,
                    0, 0);
            // Styled attribute 0 is the size, where 1 selects the large layout; attribute 1 is
            // icon visibility and defaults to true. With no attributes, as in construction from
            // code, iconVisible keeps its default false and refreshView hides the icon.
            int size = typedArray.getInt(0, 0);
            largeStyle = (size == 1);
            iconVisible = typedArray.getBoolean(1, true);
            typedArray.recycle();
        }
        int layoutId = largeStyle ? R.layout.follow_btn_large : R.layout.follow_btn_small;
        // Inflated with this as root, so root is this button and the lookups search its new
        // children.
        root = LayoutInflater.from(getContext()).inflate(layoutId, this);
        icon = root.findViewById(R.id.follow_btn_icon);
        text = root.findViewById(R.id.follow_btn_text);
        backgroundView = root.findViewById(R.id.bg);
        doneText = "FOLLOWING";
        initText = "FOLLOW";
        refreshView();
    }

    @SuppressLint("SetTextI18n")
    private void refreshView() {
        // The default background is built once and reused on later refreshes.
        if (background == null) {
            StringUtils.prepareBackground();
            background = ThemeUtil.getDefaultButtonBackground(getContext());
        }
        // A forum toolbar host gets a fresh theme button drawable on every refresh in place of the
        // cached default.
        if (getContext() instanceof ForumToolbarActivity) {
            GradientDrawable gradientDrawable = ThemeManager.getInstance().getThemeButtonDrawable((ForumToolbarActivity) getContext());
            backgroundView.setBackground(gradientDrawable);
        } else {
            StringUtils.setViewBackground(backgroundView, background);
        }
        if (following) {
            icon.setImageResource(R.drawable.follow_added_icon);
            text.setText(doneText);
        } else {
            icon.setImageResource(R.drawable.follow_add_icon);
            text.setText(initText);
        }
        // This only hides the icon and never shows it again, so setIconVisible(true) is the way to
        // bring it back.
        if (!iconVisible) {
            icon.setVisibility(GONE);
        }
    }

    public void setIconVisible(boolean visible) {
        iconVisible = visible;
        icon.setVisibility(iconVisible ? VISIBLE : GONE);
    }

    /**
     * Flips the state, redraws and returns the new state; for example, it returns true after a
     * first toggle from unfollowed.
     */
    public boolean toggleFollow() {
        following = !following;
        refreshView();
        return following;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * The label setters leave the following state untouched and change the visible text only for
     * the matching state.
     */
    public void setApprovedStyle() {
        setDoneText("APPROVED");
        setInitText("APPROVE");
    }

    public void setFollowingStyle() {
        setDoneText("FOLLOWING");
        setInitText("FOLLOW");
    }

    public void setJoinedStyle() {
        setDoneText("JOINED");
        setInitText("JOIN");
    }

    @SuppressLint("SetTextI18n")
    public void setOfflineStyle() {
        // These changes are not remembered; the next toggleFollow or setFollow redraws the normal
        // state over them.
        backgroundView.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.offline_bg));
        icon.setImageResource(R.drawable.edittext_error_icon);
        text.setText("OFFLINE");
    }

    /**
     * The new label shows at once only while following; otherwise it is stored for the next
     * redraw.
     */
    public void setDoneText(String s) {
        doneText = s;
        if (following) {
            text.setText(s);
        }
    }

    public void setFollow(boolean follow) {
        following = follow;
        refreshView();
    }

    public void setInitText(String s) {
        initText = s;
        if (!following) {
            text.setText(s);
        }
    }
}
