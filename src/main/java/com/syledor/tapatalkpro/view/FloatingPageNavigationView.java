/*
 * Floating bar for moving through a thread's pages, with first-post, previous, page counter, next
 * and last-post controls that share one click handler calling a PageNavigationListener, plus scale
 * animations on show and hide. updatePageInfo supplies currentPage and totalPages; until
 * totalPages is nonzero every click is ignored. Those two fields drive the counter text, the
 * disabled end icons, whether the single-step buttons appear and the values passed to the
 * listener.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.forum.thread.PageNavigationListener;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

public class FloatingPageNavigationView extends FrameLayout implements View.OnClickListener {

    /**
     * Page numbers start at 1; set only by updatePageInfo.
     */
    private int currentPage;
    /**
     * Stays 0 until updatePageInfo runs, which onClick treats as no data yet.
     */
    private int totalPages;

    /**
     * Single-step buttons, shown only when there are more than 30 pages.
     */
    private View previousPageView, nextPageView;

    private ImageView nextPageIcon;
    private ImageView previousPageIcon;
    private ImageView firstPostIcon;
    private ImageView lastPostIcon;
    private TextView postNumText;
    /**
     * Kept as fields because they hide and show together with the step buttons; divider2 and
     * divider3 always stay visible.
     */
    private View divider1, divider4;

    private PageNavigationListener navigationListener;

    /**
     * Loaded once and reused; each show or hide cancels the other one before starting.
     */
    private Animation scaleUpAnimation, scaleDownAnimation;

    public FloatingPageNavigationView(Context context) {
        this(context, null);
    }

    public FloatingPageNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingPageNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added by addView, so the inflated root, not
        // this FrameLayout, receives the themed background below.
        View view = layoutInflater.inflate(R.layout.layout_floating_page_nav, this, false);
        addView(view);

        // TkUtils picks the light or dark variant of each resource; colours here are read only
        // once, at construction.
        view.setBackground(TkUtils.getThemedDrawable(context, R.drawable.floating_page_nav, R.drawable.floating_page__nav_dark));

        View view_first_post_btn = view.findViewById(R.id.view_first_post_btn);
        firstPostIcon = (ImageView) view.findViewById(R.id.view_first_post_icon);
        View view_last_post_btn = view.findViewById(R.id.view_last_post_btn);
        lastPostIcon = (ImageView) view.findViewById(R.id.view_last_post_icon);

        postNumText = (TextView) view.findViewById(R.id.post_num_text);
        postNumText.setTextColor(TkUtils.getThemeColor(getContext(), R.color.text_gray_6e, R.color.all_white));

        previousPageView = view.findViewById(R.id.view_previous_page);
        previousPageIcon = (ImageView) view.findViewById(R.id.view_previous_page_icon);

        nextPageView = view.findViewById(R.id.view_next_page);
        nextPageIcon = (ImageView) view.findViewById(R.id.view_next_page_icon);

        divider1 = view.findViewById(R.id.divider1);
        divider1.setBackgroundColor(TkUtils.getThemeColor(getContext(), R.color.divider6_l, R.color.text_gray_a8));

        View divider2 = view.findViewById(R.id.divider2);
        divider2.setBackgroundColor(TkUtils.getThemeColor(getContext(), R.color.divider6_l, R.color.text_gray_a8));

        View divider3 = view.findViewById(R.id.divider3);
        divider3.setBackgroundColor(TkUtils.getThemeColor(getContext(), R.color.divider6_l, R.color.text_gray_a8));

        divider4 = view.findViewById(R.id.divider4);
        divider4.setBackgroundColor(TkUtils.getThemeColor(getContext(), R.color.divider6_l, R.color.text_gray_a8));


        scaleUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_up);
        scaleDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_down);


        // All five targets share this listener and are told apart by id in onClick.
        view_first_post_btn.setOnClickListener(this);
        view_last_post_btn.setOnClickListener(this);
        previousPageView.setOnClickListener(this);
        nextPageView.setOnClickListener(this);
        postNumText.setOnClickListener(this);
    }

    /**
     * Stores the position and refreshes the bar: counter text as current/total (e.g. 3/12), end
     * icons greyed at the first or last page, and step buttons hidden for 30 pages or fewer.
     */
    public void updatePageInfo(int currentPage, int totalPages) {
        this.currentPage = currentPage;
        this.totalPages = totalPages;
        postNumText.setText(String.format("%s/%s", currentPage, totalPages));

        // The light or dark artwork is chosen from ThemeSettings on every call, so each refresh
        // follows the current theme.
        if (currentPage == 1) {
            firstPostIcon.setImageResource(ThemeSettings.isLightTheme(getContext()) ? R.drawable.floating_page_arrow_disable : R.drawable.floating_page_arrow_disable_dark);
            previousPageIcon.setImageResource(ThemeSettings.isLightTheme(getContext()) ? R.drawable.previous_page_disable : R.drawable.previous_page_disable_dark);
        } else {
            firstPostIcon.setImageResource(ThemeSettings.isLightTheme(getContext()) ? R.drawable.floating_page_arrow : R.drawable.floating_page_arrow_dark);
            previousPageIcon.setImageResource(ThemeSettings.isLightTheme(getContext()) ? R.drawable.previous_page : R.drawable.previous_page_dark);
        }

        if (currentPage == totalPages) {
            lastPostIcon.setImageResource(ThemeSettings.isLightTheme(getContext()) ? R.drawable.floating_page_arrow_disable : R.drawable.floating_page_arrow_disable_dark);
            nextPageIcon.setImageResource(ThemeSettings.isLightTheme(getContext()) ? R.drawable.previous_page_disable : R.drawable.previous_page_disable_dark);
        } else {
            lastPostIcon.setImageResource(ThemeSettings.isLightTheme(getContext()) ? R.drawable.floating_page_arrow : R.drawable.floating_page_arrow_dark);
            nextPageIcon.setImageResource(ThemeSettings.isLightTheme(getContext()) ? R.drawable.previous_page : R.drawable.previous_page_dark);
        }

        // E.g. 31 pages shows the step buttons and their dividers, while 30 hides them with GONE
        // so they take no space.
        if (totalPages > 30) {
            previousPageView.setVisibility(VISIBLE);
            nextPageView.setVisibility(VISIBLE);
            divider1.setVisibility(VISIBLE);
            divider4.setVisibility(VISIBLE);
        } else {
            previousPageView.setVisibility(GONE);
            nextPageView.setVisibility(GONE);
            divider1.setVisibility(GONE);
            divider4.setVisibility(GONE);
        }
    }

    // hide the view if the view is visible
    public void hide() {
        // Compares against INVISIBLE only, so a view set to GONE elsewhere counts as shown, and
        // hide switches it to INVISIBLE and plays the shrink animation.
        boolean isHidden = getVisibility() == View.INVISIBLE;
        if (!isHidden) {
            setVisibility(INVISIBLE);
            animateHide();
        }
    }

    // show the view if the view is hidden
    public void show() {
        // A GONE view is not INVISIBLE, so show leaves it GONE.
        boolean isHidden = getVisibility() == View.INVISIBLE;
        if (isHidden) {
            setVisibility(VISIBLE);
            animateShow();
        }
    }

    void animateHide() {
        // Cancelling the opposite animation first keeps a quick show-then-hide from leaving the
        // scale-up running.
        scaleUpAnimation.cancel();
        startAnimation(scaleDownAnimation);
    }

    void animateShow() {
        scaleDownAnimation.cancel();
        startAnimation(scaleUpAnimation);
    }

    public boolean isLastPage() {
        // Also true before updatePageInfo, when both values are still 0.
        return currentPage == totalPages;
    }

    @Override
    public void onClick(View v) {
        if (totalPages == 0)
            return;
        if (navigationListener == null)
            return;
        switch (v.getId()) {
            case R.id.view_first_post_btn:
                // These guards match the greyed icons: backward actions do nothing on page 1, and
                // forward ones do nothing on the last page.
                if (currentPage == 1)
                    return;
                navigationListener.onFirstPostClick();
                break;
            case R.id.view_previous_page:
                if (currentPage == 1)
                    return;
                // Passes the zero-based block of ten pages that holds the current page; e.g. page
                // 23 gives (23-1)/10 = 2 and page 10 gives 0.
                navigationListener.onPreviousPageClick((currentPage - 1) / 10);
                break;
            case R.id.view_next_page:
                if (currentPage == totalPages)
                    return;
                navigationListener.onNextPageClick((currentPage - 1) / 10);
                break;
            case R.id.view_last_post_btn:
                if (currentPage == totalPages)
                    return;
                navigationListener.onLastPostClick();
                break;
            case R.id.post_num_text:
                // The counter passes the same block index, and it works on every page.
                navigationListener.onPageNumberClick((currentPage - 1) / 10);
                break;
        }
    }

    public void setOnFloatingPageNavigationListener(PageNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }
}
