/*
 * Builds a feed card that lists forum sections. It shows a placeholder first, then swaps in a
 * fully expanded subforum list once setSubforums gets a non-empty list. The constructor wires a
 * "view all" button that opens the forum list from a SlidingMenuActivity, and a more-action icon
 * that reports the card's adapter position to the CardActionHandler. Tapping a subforum opens it
 * through SubforumOpener. A long press shows the subforum menu and refreshes the list after any
 * action. Taps are reported to TapatalkTracker under "Forum".
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubforumOpener;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumActionListener;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumActions;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumExpandableAdapter;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.List;

public class ForumListCardHolder extends RecyclerView.ViewHolder {
    private SubforumExpandableAdapter subforumAdapter;
    private Context context;
    private TextView selectAllButton;
    private RecyclerView recyclerView;
    private View blankView;
    private View placeholderView;

    public ForumListCardHolder(final View rootView, final CardActionHandler actionHandler) {
        super(rootView);
        this.context = rootView.getContext();
        boolean lightTheme = ThemeSettings.isLightTheme(context);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.google_trending_group_title);
        // The title is dark on the light theme and white otherwise.
        int normalTextColor = lightTheme ? R.color.text_black_3b : R.color.all_white;
        titleTextView.setTextColor(ContextCompat.getColor(context, normalTextColor));
        selectAllButton = (TextView) rootView.findViewById(R.id.layout_recommend_card_view_selectall_btn);
        ImageView moreActionIcon = (ImageView) rootView.findViewById(R.id.google_trending_group_moreaction_icon);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.layout_recommend_card_view_recyclerview);
        titleTextView.setText(context.getString(R.string.upper_forums).toUpperCase());
        moreActionIcon.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        TkUtils.setTextColorFromTheme(context, selectAllButton);
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setText(context.getString(R.string.view_all));
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TapatalkTracker.getInstance().trackTrendingClick("Forum", "All");
                // The forum list opens only when the card's context is a SlidingMenuActivity; in
                // any other host the tap is only tracked.
                if (rootView.getContext() instanceof SlidingMenuActivity) {
                    ((SlidingMenuActivity) rootView.getContext()).openForumList();
                }
            }
        });

        moreActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives while the holder has no adapter position, such as during
                // removal, returns before tracking, so no action is sent for position -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                TapatalkTracker.getInstance().trackTrendingClick("Forum", "More");
                CardActionHandler handler = actionHandler;
                if (handler != null) {
                    handler.onCardAction(CardActionName.ForumFeedForumsCard_MoreAction, getAdapterPosition());
                }
            }
        });

        // Sets the loading state: only the placeholder is visible. The select-all button made
        // visible above is hidden again until setSubforums has data.
        blankView = rootView.findViewById(R.id.layout_recommend_card_view_blankview);
        placeholderView = rootView.findViewById(R.id.placeholder_card);
        rootView.findViewById(R.id.topPadding).setVisibility(View.GONE);
        rootView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);

    }

    public void setSubforums(final ForumStatus forumStatus, List<Subforum> subforums) {
        // The adapter is built only once, so every later call does nothing, even with a different
        // list. A list that isNotEmptyList rejects leaves the placeholder showing. Example: a
        // first call with 3 subforums builds the list; a second call with 5 changes nothing.
        if (subforumAdapter == null && StringUtils.isNotEmptyList(subforums)) {
            TkUtils.setTextColorFromTheme(context, selectAllButton);
            recyclerView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);

            // The expandable item manager starts with no saved state. The RecyclerView gets the
            // manager's wrapped adapter, not subforumAdapter itself. expandAll runs after the
            // wrapped adapter is attached, so every group starts open.
            RecyclerViewExpandableItemManager exManager = new RecyclerViewExpandableItemManager(null);
            subforumAdapter = new SubforumExpandableAdapter(itemView.getContext(), forumStatus, exManager, false);
            subforumAdapter.setShowUnread(true);
            subforumAdapter.setShowTitle(false);
            subforumAdapter.setSubforums(subforums, false);
            recyclerView.setAdapter(exManager.createWrappedAdapter(subforumAdapter));
            exManager.expandAll();
            subforumAdapter.setClickListener(new SubforumExpandableAdapter.SubforumClickListener() {
                @Override
                public void onSubforumClick(Subforum subforum) {
                    // A null subforum is ignored, with no tracking.
                    if (subforum == null) return;
                    TapatalkTracker.getInstance().trackTrendingClick("Forum", "Item");
                    // The holder's context is cast to BaseActivity, so the card must be hosted in
                    // such an activity or this tap throws.
                    new SubforumOpener(((app.base.BaseActivity)(itemView.getContext())), forumStatus).openSubforum(subforum);
                }

                @Override
                public void onSubforumLongClick(Subforum subforum) {
                    new SubforumActions(forumStatus, context)
                            .showSubforumMenu((Activity) itemView.getContext(), subforum, new SubforumActionListener() {
                                @Override
                                public void onSubforumAction(String action, Subforum new_sub, int position) {
                                    // Any menu action, whatever its name, redraws the whole
                                    // subforum list so the changed state shows.
                                    subforumAdapter.notifyDataSetChanged();
                                }
                            });}

                @Override
                public void onCategoryClick(Subforum subforum) {

                }
            });
        }
    }

}
