/*
 * Renders one forum as a card with its icon, name, short URL, optional description, optional color
 * bar, recommended subforum tags, optional header cover image and a follow button. The constructor
 * inflates the layout and fixes theme-dependent defaults. setForum is then called for each forum
 * bound to the card: it resets the styles a previous bind or cover load could have changed, then
 * starts an asynchronous cover load. CoverImageListener answers that load, switching the card to
 * its over-image look on success and back through hideCoverAndResetTags on failure or cancel. The
 * flags set by setShowColorBar, setOnBoarding and collapseSubforums are read only inside setForum,
 * so they must be set before the bind they should affect.
 */
package com.syledor.tapatalkpro.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.search.TKSearchContainerActivity;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.FlowLayout;
import com.syledor.tools.AvatarUrlBuilder;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class ForumCardView extends FrameLayout {
    private ImageView forumIcon;
    private FollowButton followButton;
    private TextView forumName;
    private TextView forumUrl;
    private TextView forumDescription;
    private ViewGroup subforumContainer;
    private ImageView coverImage;
    /**
     * Set only by collapseSubforums and never cleared here, so once true, setForum keeps the
     * container gone and neither the cover success path nor hideCoverAndResetTags restyles tags.
     */
    private boolean subforumsHidden;


    private ImageView closeIcon;

    /**
     * Placeholder for the forum icon, picked once in the constructor from the light-theme setting.
     */
    private int defaultIconRes;

    /**
     * Captured once at construction; setForum uses it to pick a black or white name color for
     * forums that are neither deleted nor unpublished.
     */
    private boolean lightTheme;


    /**
     * Static and holding the card only through a WeakReference, so a pending image load does not
     * keep the card reachable; after the card is collected, viewRef.get() returns null.
     */
    private static class CoverImageListener implements com.nostra13.universalimageloader.core.n.ImageLoadListener {
        WeakReference<ForumCardView> viewRef;

        CoverImageListener(ForumCardView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Clearing the bitmap keeps the previous forum's cover from showing while the new one
            // loads.
            if (view instanceof ImageView) {
                // setForum stores the current header URL as the cover's tag, so a callback from a
                // load begun for an earlier forum on this reused card fails this check and leaves
                // the view alone.
                if (imageUri.equals(view.getTag())) {
                    ((ImageView) view).setImageBitmap(null);
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (view instanceof ImageView) {
                if (imageUri.equals(view.getTag())) {
                    ((ImageView) view).setImageBitmap(null);
                    // A failed load returns the card to its no-cover look, with default-styled
                    // subforum tags.
                    viewRef.get().hideCoverAndResetTags();
                }
            }
        }

        /**
         * Success callback: shows the cover and gives the card its over-image look. Name, URL and
         * description turn white, the close icon turns dark, the color bar is hidden and the
         * subforum tags take the selected style. hideCoverAndResetTags undoes most of this;
         * setForum resets the name color, close icon and color bar on every bind.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, final com.nostra13.universalimageloader.core.image.ImageResult imageResult) {
            // Nothing is styled once the card has been collected.
            if (viewRef == null) return;
            if (viewRef.get() == null) return;
            if (view instanceof ImageView) {
                if (imageUri.equals(view.getTag())) {
                    AvatarUrlBuilder.applyImage((ImageView) view, imageResult);
                    ForumCardView forumCardView = viewRef.get();
                    forumCardView.coverImage.setVisibility(VISIBLE);
                    forumCardView.forumName.setTextColor(androidx.core.content.ContextCompat.getColor(forumCardView.getContext(),R.color.all_white));
                    forumCardView.forumDescription.setTextColor(androidx.core.content.ContextCompat.getColor(forumCardView.getContext(),R.color.all_white));
                    forumCardView.forumUrl.setTextColor(androidx.core.content.ContextCompat.getColor(forumCardView.getContext(),R.color.all_white));

                    forumCardView.closeIcon.setImageResource(R.drawable.tip_close_dark);
                    forumCardView.colorBar.setVisibility(GONE);
                    // Only the container's first child is examined, and only when it is a
                    // FlowLayout, which is what setForum places there; children that are not
                    // SubforumTagView are skipped.
                    if (!forumCardView.subforumsHidden && forumCardView.subforumContainer.getChildCount() != 0) {
                        if (forumCardView.subforumContainer.getChildAt(0) instanceof FlowLayout) {
                            FlowLayout f = (FlowLayout) forumCardView.subforumContainer.getChildAt(0);
                            if (f.getChildCount() != 0) {
                                for (int i = 0; i < f.getChildCount(); i++) {
                                    if (f.getChildAt(i) instanceof  SubforumTagView) {
                                        ((SubforumTagView) f.getChildAt(i)).applySelectedStyle();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (view instanceof ImageView) {
                if (imageUri.equals(view.getTag())) {
                    ((ImageView) view).setImageBitmap(null);
                    // Cancellation is handled the same way as failure.
                    viewRef.get().hideCoverAndResetTags();
                }
            }
        }
    }


    public ForumCardView(Context context) {
        this(context, null);
    }

    public ForumCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this as the parent attaches the layout's views as children of the card, so
     * each findViewById below resolves inside this card and the view fields are set before any
     * other method runs.
     */
    public ForumCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Create root view from layout.xml files and read views
        inflate(context, R.layout.layout_item_search_forum, this);
        forumIcon = findViewById(R.id.forum_icon);
        followButton = findViewById(R.id.follow_icon);
        forumName = findViewById(R.id.forum_name);
        forumUrl = findViewById(R.id.forum_url);
        forumDescription = findViewById(R.id.forum_description);
        coverImage = findViewById(R.id.cover);
        subforumContainer = findViewById(R.id.subforum_contianer);
        closeIcon = findViewById(R.id.close_icon);
        colorBar = findViewById(R.id.forum_color_bar);

        // setForum repeats this choice on each bind because a loaded cover swaps in the dark close
        // icon.
        closeIcon.setImageResource(ThemeUtil.getResIdByTheme(getContext(), R.drawable.tip_close, R.drawable.tip_close_dark));
        lightTheme = ThemeSettings.isLightTheme(context);
        defaultIconRes = lightTheme ? R.drawable.tapatalk_icon_gray : R.drawable.tapatalk_icon_gray_dark;
        // The themed follow-button background is applied only when the card lives in a
        // FragmentActivity; in any other context the layout's own background stays.
        if (getContext() instanceof androidx.fragment.app.FragmentActivity) {
            followButton.setBackground(ThemeManager.getInstance().getFollowButtonBackground((androidx.fragment.app.FragmentActivity) getContext()));
        }

        forumDescription.setTextColor(TkUtils.getColorByTheme(getContext(), R.color.text_all_black, R.color.all_white));
        setBackgroundColor(TkUtils.getColorByTheme(context, R.color.text_white, R.color.color_383b3e));
        followStateLoader = new ForumManager();

    }


    /**
     * Read only in setForum; while false the color bar stays hidden whatever the forum's color.
     */
    private boolean showColorBar;

    public void setShowColorBar(boolean showColorBar) {
        this.showColorBar = showColorBar;
    }

    private View colorBar;
    /**
     * Read only in setForum: while true, subforum tags built on that bind get no click listener,
     * and a logged-out user's follow state comes from the forum's favorite flag instead of
     * followStateLoader.
     */
    private boolean onBoarding;

    /**
     * The flag is never reset here, so the subforum row stays hidden for every later setForum on
     * this card.
     */
    public void collapseSubforums() {
        subforumsHidden = true;
        subforumContainer.setVisibility(GONE);
    }

    public void showCloseIcon() {
        closeIcon.setVisibility(VISIBLE);
    }

    public FollowButton getFollowForumButton() {
        return followButton;
    }

    private ForumManager followStateLoader;

    /**
     * Changes only the button's displayed state; nothing is loaded or stored.
     */
    public void setFollowingForUI(boolean following) {
        followButton.setFollow(following);
    }

    /**
     * Order matters here: the subforum container is filled before hideCoverAndResetTags runs, so
     * fresh tags get the default style, and the cover tag is set before the load starts, so its
     * callbacks can be matched to this bind.
     */
    public void setForum(final TapatalkForum forum) {
        setTag(forum.getId());
        ImageLoader.loadIcon(forum.getIconUrl(), forumIcon, defaultIconRes);

        // The bar shows only when enabled through setShowColorBar and the forum has a non-empty
        // color; its color comes from TkUtils.getForumColor.
        if (showColorBar && StringUtils.isNotEmpty(forum.getColor())) {
            colorBar.setVisibility(VISIBLE);
            colorBar.setBackgroundColor(TkUtils.getForumColor(getContext(), forum));
        } else {
            colorBar.setVisibility(GONE);
        }

        // The name color is set on every bind because a successful cover load turns it white;
        // deleted or unpublished forums get gray whatever the theme.
        if (forum.isDeleted() || forum.isUnpublished())
            forumName.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),R.color.text_gray_a0));
        else if(lightTheme)
            forumName.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),R.color.text_black));
        else
            forumName.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),R.color.text_white));

        forumName.setText(forum.getName());
        forumUrl.setText(forum.getShortUrl());

        // An empty description hides the field instead of leaving a blank line.
        if (!StringUtils.isEmpty((CharSequence) forum.getDescription())) {
            forumDescription.setVisibility(VISIBLE);
            forumDescription.setText(forum.getDescription());
        } else {
            forumDescription.setVisibility(GONE);
        }

        //If it is lite mode, we do not do the recommend subforum.
        if (forum.isLiteMode() || StringUtils.isEmptyCollection((Collection<?>) forum.getRecommendSubforums()) || subforumsHidden) {
            subforumContainer.setVisibility(GONE);
        } else {
            // Clears the previous bind's FlowLayout so the container holds at most one child, the
            // one the cover styling code looks at.
            subforumContainer.removeAllViews();
            // Tag views are built once per forum object and cached on it, so a later bind of the
            // same forum reuses them, including click listeners created under the onBoarding value
            // of that first bind.
            if (forum.getRecommenedSubforumTagViews() == null) {
                FlowLayout flowLayout = new FlowLayout(getContext());
                // Tags are spaced 10dp apart, both within a row and between rows.
                flowLayout.setChildSpacing(androidx.core.app.AppHelpers.dpToPx(getContext(), 10.0F));
                flowLayout.setRowSpacing(androidx.core.app.AppHelpers.dpToPx(getContext(), 10.0F));
                for (Subforum subforum : forum.getRecommendSubforums()) {
                    // Subforums without a name get no tag.
                    if (StringUtils.isEmpty((CharSequence) subforum.getName())) continue;
                    SubforumTagView tagView = new SubforumTagView(getContext(), null, 0);
                    tagView.setSubforum(subforum);
                    flowLayout.addView(tagView);
                    if (!onBoarding) {
                        tagView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v instanceof SubforumTagView) {
                                    SubforumTagView subforumTagView = (SubforumTagView) v;
                                    if (subforumTagView.getSubforum() != null) {
                                        // The click is tracked only when the card is shown in
                                        // TKSearchContainerActivity.
                                        if(getContext() instanceof TKSearchContainerActivity)
                                            TapatalkTracker.getInstance().trackGroupResultClick("SubForum");

                                        Subforum subforum = subforumTagView.getSubforum();
                                        // A subforum lacking its forum id takes the parent forum's
                                        // id before opening, which changes the shared Subforum
                                        // object itself.
                                        if (StringUtils.isEmpty((CharSequence) subforum.getTapatalkForumId()) && forum.getId() != null) {
                                            subforum.setTapatalkForumId(String.valueOf(forum.getId()));
                                        }
                                        // Requires the card's context to be an Activity; otherwise
                                        // the cast throws ClassCastException.
                                        SubForumActivity.startWithSubforumId((Activity) getContext(), forum, subforum.getSubforumId());
                                    }
                                }
                            }
                        });
                    }
                }
                forum.setRecommenedSubforumTagViews(flowLayout);
            }
            // A view can have only one parent, and the cached FlowLayout may still sit in another
            // card's container, so it is detached there first; addView would otherwise throw
            // IllegalStateException.
            if (forum.getRecommenedSubforumTagViews().getParent() != null)
                ((ViewGroup) forum.getRecommenedSubforumTagViews().getParent()).removeView(forum.getRecommenedSubforumTagViews());
            subforumContainer.addView(forum.getRecommenedSubforumTagViews());
            subforumContainer.setVisibility(VISIBLE);
        }
        // CoverImageListener compares each callback's URL with this tag; a null header URL is
        // stored as an empty string.
        coverImage.setTag(forum.getHeaderImgUrl() == null ? "" : forum.getHeaderImgUrl());
        // Puts the card back in its no-cover look before a new load, so a reused card does not
        // keep the last forum's cover or white description and URL.
        hideCoverAndResetTags();
        closeIcon.setImageResource(ThemeUtil.getResIdByTheme(getContext(), R.drawable.tip_close, R.drawable.tip_close_dark));
        // With no header URL no load starts and the card stays in the no-cover look.
        if (StringUtils.isNotEmpty(forum.getHeaderImgUrl())) {
            ImageLoader.loadImageWithListener(forum.getHeaderImgUrl(), coverImage, new CoverImageListener(this));
        }

        // The base style depends on isTtgStage2; the offline style set below overrides either one
        // for deleted or unpublished forums.
        if (forum.isTtgStage2())
            followButton.setJoinedStyle();
        else
            followButton.setFollowingStyle();

        if (forum.isDeleted() || forum.isUnpublished()){
            followButton.setOfflineStyle();
        }

        boolean hasLogged = UserSession.getInstance().isLoggedIn();

        // For a logged-out user during onboarding the button shows the forum's favorite flag;
        // otherwise it is tagged with the forum id and followStateLoader refreshes its state.
        if (onBoarding && !hasLogged) {
            followButton.setFollow(forum.isFavorite());
        } else {
            followButton.setTag(forum.getId());
            followStateLoader.refreshFollowButton(forum.getId(), followButton);
        }


    }

    public void setOnBoarding(boolean onBoarding) {
        this.onBoarding = onBoarding;
    }

    public void setOnClickListenerForCloseIcon(OnClickListener closeListener) {
        closeIcon.setOnClickListener(closeListener);
    }

    public void setOnClickListenerForFollowButton(OnClickListener closeListener) {
        followButton.setOnClickListener(closeListener);
    }
    public void hideFollowButton(){
        followButton.setVisibility(GONE);
    }
    /**
     * Reverts the over-image look for cover, description, URL and subforum tags; setForum calls it
     * before each load, CoverImageListener on failure or cancel.
     */
    private void hideCoverAndResetTags() {
        coverImage.setVisibility(GONE);
        forumDescription.setTextColor(TkUtils.getColorByTheme(getContext(), R.color.text_all_black, R.color.all_white));
        forumUrl.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),R.color.text_gray_a8));
        // Same first-child FlowLayout walk as the success path, here applying the default style.
        if (!subforumsHidden && subforumContainer.getChildCount() != 0) {
            if (subforumContainer.getChildAt(0) instanceof FlowLayout) {
                FlowLayout f = (FlowLayout) subforumContainer.getChildAt(0);
                if (f.getChildCount() != 0) {
                    for (int i = 0; i < f.getChildCount(); i++) {
                        if (f.getChildAt(i) instanceof  SubforumTagView) {
                            ((SubforumTagView) f.getChildAt(i)).applyDefaultStyle();
                        }
                    }
                }
            }
        }
    }
}
