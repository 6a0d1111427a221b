/*
 * Shows the feed's welcome card: a header, a close control reported to the CardActionHandler, and
 * a swipeable ViewPager of intro pages with a row of indicator dots. setupPages builds the pages
 * once through WelcomePageBuilder. The builder makes the page views and dots, and shares its
 * currentPage and indicator with WelcomePageChangeListener, which moves the highlighted dot. The
 * page set depends on isAccountEntry: five pages including groups in entry mode, four without it.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

public class WelcomeCardViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView closeButton;
    private LinearLayout pageIndicator;
    private TextView headerText;
    private ViewPager welcomePager;
    /**
     * Fixed in the constructor and read by the builder to pick the page count, page order and some
     * page images.
     */
    private boolean isAccountEntry;

    public WelcomeCardViewHolder(View itemView, final CardActionHandler actionHandler) {
        super(itemView);
        context = itemView.getContext();

        welcomePager = (ViewPager) itemView.findViewById(R.id.feed_welcomecard_viewpager);
        closeButton = (TextView) itemView.findViewById(R.id.close_button);
        pageIndicator = (LinearLayout) itemView.findViewById(R.id.feed_welcomecard_pagepintview);
        headerText = (TextView) itemView.findViewById(R.id.feed_welcomecard_headtext);
        headerText.setText(context.getString(R.string.welcome_to_tapatalk).toUpperCase());

        // True only when the hosting context is an AccountEntryActivity that reports entry mode.
        // Any other context gives false.
        isAccountEntry = context instanceof AccountEntryActivity && ((AccountEntryActivity) context).isEntryMode();
        // Besides reporting the action, the close control logs a "Welcome"/"More" tracking event.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TapatalkTracker.getInstance().trackFeedCardView("Welcome","More");
                StringUtils.reportCardAction(actionHandler, getAdapterPosition(), CardActionName.FeedWelcomeCard_MoreAction);
            }
        });
    }

    /**
     * The null-adapter check makes this run once per pager, so rebinding the same holder adds no
     * extra dots or page-change listeners.
     */
    public void setupPages() {
        if (welcomePager.getAdapter() == null) {
            WelcomePageBuilder builder = new WelcomePageBuilder(welcomePager, pageIndicator);
            builder.attachPages();
        }
    }

    /**
     * Builds the pager content and keeps the state that the page-change listener updates.
     */
    class WelcomePageBuilder {
        /**
         * Index of the page whose dot is enabled. It starts at 0 to match the dot enabled in
         * attachPages.
         */
        int currentPage = 0;

        private View searchPage, feedPage, groupsPage, inboxPage, notificationsPage;
        private ViewPager pager;
        LinearLayout indicator;

        public WelcomePageBuilder(ViewPager pager, LinearLayout indicator) {
            this.pager = pager;
            this.indicator = indicator;
        }

        /**
         * Inflates one page for index 0 to 4 (search, feed, groups, inbox, notifications) with the
         * pager as layout parent but not attached. The adapter adds it when the page is
         * instantiated.
         */
        private View createPageView(int pageNum) {
            final View v = LayoutInflater.from(context).inflate(R.layout.welcomcard_itemview, this.pager, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.welcomecard_itemview_iamgeview);
            TextView titleText = (TextView) v.findViewById(R.id.welcomecard_itemview_titletext);
            TextView contentText = (TextView) v.findViewById(R.id.welcomecard_itemview_contenttext);

            // Defaults stay in place only for an index outside 0 to 4, giving empty texts and
            // image resource 0.
            String title = "";
            String content = "";
            int drawable = 0;

            switch (pageNum) {
                case 0:
                    title = WelcomeCardViewHolder.this.context.getString(R.string.menu_search);
                    content = WelcomeCardViewHolder.this.context.getString(R.string.feedwelcomecard_page1_content0);
                    drawable = isAccountEntry ? R.drawable.feed_welcomecard_search : R.drawable.feed_welcomecard_search2;
                    break;
                case 1:
                    title = WelcomeCardViewHolder.this.context.getString(R.string.feed);
                    content = WelcomeCardViewHolder.this.context.getString(R.string.feedwelcomecard_page2_content0);
                    drawable = isAccountEntry ? R.drawable.feed_welcomecard_feed1 : R.drawable.feed_welcomecard_feed2;
                    break;
                case 2:
                    title = WelcomeCardViewHolder.this.context.getString(R.string.welcome_groups);
                    content = WelcomeCardViewHolder.this.context.getString(R.string.feedwelcomecard_page3_content0);
                    // The groups page has a single image for both modes, since it is displayed
                    // only in entry mode.
                    drawable = R.drawable.feed_welcomecard_groups1;
                    break;
                case 3:
                    title = WelcomeCardViewHolder.this.context.getString(R.string.inbox);
                    content = WelcomeCardViewHolder.this.context.getString(R.string.feedwelcomecard_page4_content0);
                    drawable = isAccountEntry ? R.drawable.feed_welcomecard_inbox1 : R.drawable.feed_welcomecard_inbox2;
                    break;
                case 4:
                    title = WelcomeCardViewHolder.this.context.getString(R.string.notifications);
                    content = WelcomeCardViewHolder.this.context.getString(R.string.feedwelcomecard_page5_content0);
                    drawable = isAccountEntry ? R.drawable.feed_welcomecard_notifications1 : R.drawable.feed_welcomecard_notifications2;
                    break;
            }
            titleText.setText(title);
            contentText.setText(content);
            imageView.setImageResource(drawable);
            return v;
        }

        // The groups page is only shown in account entry mode
        private final int pageCount = isAccountEntry ? 5 : 4;

        /**
         * Adds the page-change listener, then one dot per page. Every dot starts disabled and the
         * welcome_page_selector drawable shows its enabled state, so enabling dot 0 marks the
         * first page. All five page views are built even in the four-page mode, where groupsPage
         * is never displayed.
         */
        public void attachPages() {
            this.pager.addOnPageChangeListener(new WelcomePageChangeListener(this));
            for (int i = 0; i < pageCount; i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = AppHelpers.dpToPx(context, 5.0F);
                params.leftMargin = AppHelpers.dpToPx(context, 5.0F);
                imageView.setLayoutParams(params);
                imageView.setBackgroundResource(R.drawable.welcome_page_selector);
                imageView.setEnabled(false);
                this.indicator.addView(imageView);
            }

            this.indicator.getChildAt(0).setEnabled(true);

            searchPage = createPageView(0);
            feedPage = createPageView(1);
            groupsPage = createPageView(2);
            inboxPage = createPageView(3);
            notificationsPage = createPageView(4);

            // With an offscreen limit of 1, only the current page and its neighbours stay
            // attached. Others go through destroyItem and are re-added from the stored views
            // later.
            this.pager.setOffscreenPageLimit(1);
            this.pager.setAdapter(new WelcomePagerAdapter());
        }

        /**
         * Hands out the prebuilt page views instead of inflating new ones. destroyItem detaches a
         * view and instantiateItem re-adds the same instance.
         */
        private class WelcomePagerAdapter extends PagerAdapter {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Maps pager positions to pages. In entry mode 2 is groups, 3 is inbox and 4 is
                // notifications. Without it, groups is skipped: 2 is inbox and 3 is notifications,
                // for example.
                if (position == 0) {
                    container.addView(searchPage);
                    return searchPage;
                } else if (position == 1) {
                    container.addView(feedPage);
                    return feedPage;
                } else {
                    if (isAccountEntry) {
                        if (position == 2) {
                            container.addView(groupsPage);
                            return groupsPage;
                        } else if (position == 3) {
                            container.addView(inboxPage);
                            return inboxPage;
                        } else {
                            container.addView(notificationsPage);
                            return notificationsPage;
                        }
                    } else {
                        if (position == 2) {
                            container.addView(inboxPage);
                            return inboxPage;
                        } else {
                            container.addView(notificationsPage);
                            return notificationsPage;
                        }
                    }
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        }
    }
}
