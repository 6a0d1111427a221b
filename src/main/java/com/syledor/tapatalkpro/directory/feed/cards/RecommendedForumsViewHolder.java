/*
 * Shows a "recommended forums" card holding a vertical list of subforums for one forum, plus "see
 * more" and more-action controls that report to the CardActionHandler. The card starts in a
 * placeholder state and switches to the list once bindData gets a non-empty subforum list. The
 * nested SubforumAdapter keeps converted copies of the subforums. Each row gets a
 * SubforumClickListener, which opens the subforum, and a SubforumActionListener, which follows or
 * unfollows it. Both read the adapter's activity, forumStatus and subforums at click time.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.forum.subforum.SubforumItemViewHolder;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.byo.ByoManager;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.SubforumConverter;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class RecommendedForumsViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private RecyclerView recyclerView;
    private TextView selectAllButton;
    private ImageView moreActionIcon;
    private View placeholderView;

    private Context context;
    /**
     * Despite its name, this holds ThemeSettings.isLightTheme. When true the title uses
     * text_black_3b; otherwise it uses all_white.
     */
    private boolean isDarkMode;

    private RecommendedForumsViewHolder.SubforumAdapter subforumAdapter;
    private View blankView;

    private Activity activity;

    /**
     * Builds the card in placeholder state: the list, blank view and more icon are hidden and the
     * placeholder card is visible. The more icon is made VISIBLE earlier in this constructor, but
     * the later GONE call wins until bindData reveals it.
     */
    public RecommendedForumsViewHolder(View itemView, final CardActionHandler actionHandler) {
        super(itemView);
        context = itemView.getContext();
        isDarkMode = ThemeSettings.isLightTheme(context);
        titleView = (TextView) itemView.findViewById(R.id.google_trending_group_title);
        titleView.setTextColor(ContextCompat.getColor(context,isDarkMode? R.color.text_black_3b :R.color.all_white));
        selectAllButton = (TtfTypeTextView) itemView.findViewById(R.id.layout_recommend_card_view_selectall_btn);
        moreActionIcon = (ImageView) itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.layout_recommend_card_view_recyclerview);
        titleView.setText(context.getString(R.string.recommended_forums).toUpperCase());
        moreActionIcon.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setText(context.getString(R.string.see_more).toUpperCase());
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.reportCardAction(actionHandler, getAdapterPosition(), CardActionName.ForumFeedRecommendSubforumCard_SeeMoreAction);
            }
        });

        moreActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.reportCardAction(actionHandler, getAdapterPosition(), CardActionName.ForumFeedRecommendSubforumCard_MoreAction);
            }
        });

        StringUtils.init();
        // In the light theme the see-more text takes the ByoManager style color here. bindData
        // later sets it again through TkUtils.setTextColorFromTheme on every bind.
        if (ThemeSettings.isLightTheme(itemView.getContext()))
            selectAllButton.setTextColor(ByoManager.getStyleColor(itemView.getContext()));

        blankView = itemView.findViewById(R.id.layout_recommend_card_view_blankview);
        placeholderView = itemView.findViewById(R.id.placeholder_card);
        itemView.findViewById(R.id.topPadding).setVisibility(View.GONE);
        itemView.findViewById(R.id.bottomPadding).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        moreActionIcon.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns without change if forumStatus or subforums is null. A non-empty list switches the
     * card from placeholder to content. Nothing here switches it back, so a later empty list
     * leaves the content views visible. The adapter is created on the first call and updated
     * afterwards. The activity passed later is stored on this holder but not given to an existing
     * adapter.
     */
    public void bindData(Activity activity, ForumStatus forumStatus, ArrayList<Subforum> subforums) {
        if (forumStatus == null || subforums == null) {
            return;
        }
        TkUtils.setTextColorFromTheme(context, selectAllButton);
        if (StringUtils.isNotEmpty(subforums)) {
            recyclerView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.VISIBLE);
            moreActionIcon.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }
        this.activity = activity;
        if (subforumAdapter == null) {
            subforumAdapter = new SubforumAdapter(this.activity, forumStatus, subforums);
            recyclerView.setAdapter(subforumAdapter);
        } else {
            subforumAdapter.updateSubforums(forumStatus, subforums);
        }
    }

    /**
     * Row adapter for the recommended subforums. It copies each input Subforum through
     * SubforumConverter.convert with the forum id, so the caller's list is not the one displayed.
     */
    static class SubforumAdapter extends RecyclerView.Adapter {
        private ArrayList<Subforum> subforums;
        /**
         * Taken from the forumStatus given to the constructor. updateSubforums replaces
         * forumStatus but keeps converting with this original id.
         */
        private String forumId;
        /**
         * Package-private, so the click listeners can reach the activity and forum status
         * directly.
         */
        Activity activity;
        ForumStatus forumStatus;

        public SubforumAdapter(Activity activity, ForumStatus forumStatus, ArrayList<Subforum> subforums) {
            this.activity = activity;
            this.forumStatus = forumStatus;
            this.forumId = forumStatus.getForumId();
            this.subforums = new ArrayList<>();
            for (Subforum subforum : subforums) {
                this.subforums.add(SubforumConverter.convert(forumId, subforum));
            }
        }

        /**
         * Returns null when the list is empty or the position is larger than the size. For
         * example, size 3 with position 4 gives null. Callers must handle a null result.
         */
        public Subforum getSubforum(int position) {
            if (StringUtils.isEmpty(subforums) || subforums.size() < position) {
                return null;
            }

            return subforums.get(position);
        }

        /**
         * Clears and refills the same list instance, then calls notifyDataSetChanged so every
         * visible row rebinds, because no finer change information is tracked.
         */
        public void updateSubforums(ForumStatus forumStatus, ArrayList<Subforum> subforums) {
            this.forumStatus = forumStatus;
            this.subforums.clear();
            for (Subforum subforum : subforums) {
                this.subforums.add(SubforumConverter.convert(forumId, subforum));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return subforums.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SubforumItemViewHolder) holder).bind(forumStatus, subforums.get(position));
        }

        /**
         * Listeners are attached once per created holder, not per bind. They find the row later
         * through the holder's adapter position.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SubforumItemViewHolder holder = new SubforumItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.subforum_itemview, parent, false), true, true);
            holder.itemView.setOnClickListener(new SubforumClickListener(this, holder));
            holder.followButton.setOnClickListener(new SubforumActionListener(this, holder));
            return holder;
        }
    }
}
