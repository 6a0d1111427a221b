/*
 * Backs an expandable search list whose groups all come from one mixed list: plain strings are
 * history keywords, the "type_clear_history" string marks the clear-history row, and
 * TopicWithReplies entries are topic cards whose replies are the children. The add, prepend, trim
 * and remove methods edit that list in place and then call notifyDataSetChanged, so view types,
 * counts and ids are read from its current contents. Reply holders report taps back through
 * onCardAction with a flat adapter position, which is mapped to a group and reply before the
 * outside listener is called.
 */
package com.syledor.tapatalkpro.forum.search;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.TopicReplyInfoBean;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.search.SearchInterestViewHolder;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.ForumToolbarActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ForumSearchAdapter extends AbstractExpandableItemAdapter implements CardActionHandler {

    private ForumToolbarActivity activity;
    private boolean lightTheme;
    private List<Object> items;
    private LayoutInflater inflater;
    /**
     * View type of the clear-history row; it is static, so every adapter instance shares one
     * value, and it has to differ from 1 (keyword rows) and 2 (topic groups) for the type checks
     * to tell the rows apart.
     */
    public static int clearHistoryType;
    private CardActionListener cardActionListener;
    private CardClickListener arrowClickListener;
    private CardClickListener historyDeleteListener;
    private RecyclerViewExpandableItemManager expandManager;
    /**
     * Handed to each topic and reply holder when it is created, so holders built before a later
     * setKeyword keep highlighting the old keyword.
     */
    private String searchKeyword;
    /**
     * True after addHistoryItems and false after prependHistoryItems; onBindGroupViewHolder uses
     * it to give keyword rows either the delete icon with historyDeleteListener or the arrow icon
     * with arrowClickListener.
     */
    private boolean showingHistory;

    public ForumSearchAdapter(ForumToolbarActivity activity, RecyclerViewExpandableItemManager expandManager,
                       CardActionListener cardActionListener,
                       CardClickListener arrowClickListener,
                       CardClickListener historyDeleteListener) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        items = new ArrayList<>();
        lightTheme = ThemeSettings.isLightTheme(this.activity);
        this.expandManager = expandManager;
        this.cardActionListener = cardActionListener;
        this.searchKeyword = "";
        this.arrowClickListener = arrowClickListener;
        this.historyDeleteListener = historyDeleteListener;
        // Stable ids depend on getGroupId deriving each id from the item itself rather than from
        // its position.
        setHasStableIds(true);
    }

    /**
     * Only string rows are removed; a position past the end or on a topic group is ignored and
     * nothing is notified. When a single string is all that is left it goes too, e.g. ["a",
     * "type_clear_history"] after removing 0 leaves only the marker, so the list becomes empty.
     */
    public void removeItemAt(int position) {
        if (items != null && items.size() > position && items.get(position) instanceof String) {
            items.remove(position);
            if (items.size() == 1 && items.get(0) instanceof String)
                items.clear();
            notifyDataSetChanged();
        }
    }

    public void setKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    /**
     * Sets showingHistory even when the input is empty and nothing else changes. Otherwise every
     * string already present, marker included, is dropped and the list is rebuilt as new keywords,
     * then the marker, then the old topic groups, e.g. [T1] plus ["a","b"] gives
     * ["a","b","type_clear_history",T1].
     */
    public void addHistoryItems(ArrayList<String> items) {
        showingHistory = true;
        if (!StringUtils.isNotEmpty(items))
            return;
        Iterator<Object> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof String)
                iterator.remove();
        }
        List<Object> historyItems = new ArrayList<>();
        historyItems.addAll(items);
        historyItems.add("type_clear_history");
        historyItems.addAll(this.items);
        this.items.clear();
        this.items.addAll(historyItems);
        notifyDataSetChanged();
    }

    /**
     * A group whose topic id already appears has its replies appended to the existing group
     * instead of being added again; new groups go into this.items while the loop runs, so two
     * groups with the same id in one batch are merged as well.
     */
    public void addTopicGroups(List<TopicWithReplies> items) {
        if (!StringUtils.isNotEmpty(items))
            return;
        List<TopicWithReplies> filterData = new ArrayList<>();
        for (TopicWithReplies topicWithReply : items) {
            boolean addNewTopic = true;
            for (Object object : this.items) {
                if (object instanceof TopicWithReplies) {
                    String id = topicWithReply.getTopic().getId();
                    TopicWithReplies existedTopic = ((TopicWithReplies) object);
                    if (id.equals(existedTopic.getTopic().getId())) {
                        existedTopic.getReplies().addAll(topicWithReply.getReplies());
                        addNewTopic = false;
                        break;
                    }
                }
            }
            if (addNewTopic) {
                this.items.add(topicWithReply);
            }
        }

        // Notify comes first so the expand manager sees the new groups before expandAll opens
        // them; taps never toggle groups, so this call is what shows the replies.
        notifyDataSetChanged();
        expandManager.expandAll();
    }

    /**
     * The position has to hold a string: a topic group makes the cast throw ClassCastException,
     * and the marker row returns "type_clear_history" itself.
     */
    public String getHistoryKeyword(int position) {
        return ((String)items.get(position));
    }

    /**
     * Same rebuild as addHistoryItems but without the clear-history marker, and it switches
     * keyword rows to arrow mode even when the input is empty and the method returns early.
     */
    public void prependHistoryItems(ArrayList<String> items) {
        showingHistory = false;
        if (!StringUtils.isNotEmpty(items))
            return;
        Iterator<Object> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof String)
                iterator.remove();
        }

        List<Object> historyItems = new ArrayList<>();
        historyItems.addAll(items);
        historyItems.addAll(this.items);
        this.items.clear();
        this.items.addAll(historyItems);

        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps only the run of strings at the start of the list, stopping at the first topic group,
     * so search results are dropped while history rows and the marker stay.
     */
    public void trimToHistory() {
        if (items != null) {
            List<Object> historyItems = new ArrayList<>();
            for (Object object : items) {
                if (object instanceof String) {
                    historyItems.add(object);
                } else {
                    break;
                }
            }
            items.clear();
            items.addAll(historyItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike trimToHistory this drops every string, marker included, and keeps the topic groups.
     */
    public void removeHistoryItems() {
        if (items == null)
            return;

        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof String)
                iterator.remove();
        }
        notifyDataSetChanged();
    }

    public boolean hasData() {
        return items.size() > 0;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Keyword and clear-history rows have no children; only a topic group reports its reply
        // count.
        if (getGroupItemViewType(groupPosition) == clearHistoryType)
            return 0;

        if (getGroupItemViewType(groupPosition) == 1)
            return 0;

        TopicWithReplies topicWithReplies = (TopicWithReplies) items.get(groupPosition);
        return topicWithReplies.getReplies().size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group: the first reply of every topic has id 0.
        return childPosition;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Mirrors getGroupItemViewType, so only children of topic groups get type 2 and a
        // ReplyCardViewHolder.
        if (items.get(groupPosition) instanceof String) {
            if (((String)items.get(groupPosition)).equals("type_clear_history")) {
                return clearHistoryType;
            }
            return 1;
        }
        return 2;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id follows the item, not its place, and keeps within the 28 bits a group id may use.
        Object item = items.get(groupPosition);
        // Topic groups get low bit 1 and all other items low bit 0, so a keyword whose hash equals
        // a topic id's hash still gets a different id, while equal keyword strings share one id.
        if (item instanceof TopicWithReplies)
            return (((long) (((TopicWithReplies) item).getTopic().getId().hashCode() & 0x3FFFFFF)) << 1) | 1L;
        return ((long) (item.hashCode() & 0x3FFFFFF)) << 1;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        if (items.get(groupPosition) instanceof String) {
            if (((String)items.get(groupPosition)).equals("type_clear_history")) {
                return clearHistoryType;
            }
            return 1;
        }
        return 2;
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Returning false stops taps from collapsing or expanding groups, so they stay as
        // expandAll left them.
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2)
            return new ReplyCardViewHolder(inflater.inflate(R.layout.card_reply_layout, parent, false), lightTheme, searchKeyword, this);
        // Only topic groups report children, so child rows of other types are not requested and
        // this null is not reached.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        if (viewType == clearHistoryType)
            return new ClearHistoryViewHolder(inflater.inflate(R.layout.clear_history_layout, parent, false), arrowClickListener, activity);
        if (viewType == 1)
            return new SearchInterestViewHolder(inflater.inflate(R.layout.searchlist_search_interestitem, parent, false), arrowClickListener);
        View groupView = inflater.inflate(R.layout.forum_search_topicgroup_layout, parent, false);
        ViewGroup.LayoutParams params = groupView.getLayoutParams();
        // The topic group loses its bottom margin so its first reply sits directly under it, and
        // gets a 12dp top margin that separates it from the group above.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
            ((ViewGroup.MarginLayoutParams) params).topMargin = AppHelpers.dpToPx(activity, 12f);
        }
        return new TopicCardViewHolder(groupView, searchKeyword);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        if (holder instanceof ReplyCardViewHolder) {
            TopicWithReplies topicWithReplies = (TopicWithReplies) items.get(groupPosition);
            ReplyCardViewHolder childHolder = (ReplyCardViewHolder) holder;
            childHolder.bind(topicWithReplies.getReplies().get(childPosition));

            int size = topicWithReplies.getReplies().size();
            // Only the last reply of a group is raised to the card shadow size; the others are
            // reset to 0 because holders are recycled between positions. setElevation exists only
            // from Lollipop, so older versions skip both branches.
            if (childPosition == size - 1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    return;
                float dimenElevation = activity.getResources().getDimension(R.dimen.card_shadow_size);
                childHolder.itemView.setElevation(dimenElevation);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    return;
                childHolder.itemView.setElevation(0f);
            }
        }
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        if (viewType == 1) {
            // The flag passed to bind is true for a keyword directly followed by a topic group, or
            // for the last item when it is within the first five positions; e.g. in ["a","b",T1]
            // only "b" gets true.
            if ((groupPosition + 1 < items.size() && getGroupItemViewType(groupPosition + 1) == 2) ||
                (groupPosition == items.size() - 1 && groupPosition < 5)) {
                ((SearchInterestViewHolder) holder).bind(((String) items.get(groupPosition)), true);
            } else {
                ((SearchInterestViewHolder) holder).bind(((String) items.get(groupPosition)), false);
            }
            ImageView arrowIcon = (ImageView) ((SearchInterestViewHolder) holder).itemView.findViewById(R.id.searchlist_search_arrowicon);
            View.OnClickListener clickListener;

            // groupPosition is captured at bind time; list changes in this adapter are followed by
            // notifyDataSetChanged, which rebinds the rows and refreshes the captured position.
            if (showingHistory) {
                arrowIcon.setImageResource(ThemeUtil.resolveThemeResource(TapatalkApp.getInstance().getApplicationContext(), R.drawable.history_delete, R.drawable.history_delete));
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        historyDeleteListener.onItemClick(v, groupPosition);
                    }
                };
            } else {
                arrowIcon.setImageResource(ThemeUtil.resolveThemeResource(TapatalkApp.getInstance().getApplicationContext(), R.drawable.icon_arrow, R.drawable.icon_arrow_dark));
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        arrowClickListener.onItemClick(v, groupPosition);
                    }
                };
            }
            arrowIcon.setOnClickListener(clickListener);
        } else if (holder instanceof TopicCardViewHolder) {
            TopicWithReplies topicWithReplies = (TopicWithReplies) items.get(groupPosition);
            ((TopicCardViewHolder) holder).bindTopic(topicWithReplies.getTopic(), activity.getStatus());
        }
    }

    @Override
    public void onCardAction(CardActionName actionName, int position) {
        // position is a flat adapter position in which each group takes one slot followed by its
        // replies; offset counts the replies of earlier groups, so a group header sits at i +
        // offset and its replies follow it.
        int offset = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            int start = i + offset;
            int end = getChildCount(i) + start;
            if (position >= start && position <= end) {
                // With one keyword row and then a topic with two replies, position 3 gives i=1,
                // start=1, end=3 and childIndex 1, which is the second reply.
                int childIndex = position - start - 1;
                // The first case turns the tapped reply into a Topic that carries the topic's id
                // and title with the reply's post id and author, and the second passes the group's
                // own topic.
                switch (actionName.ordinal()) {
                    case 46:
                    case 47:
                        TopicWithReplies topicWithReplies = (TopicWithReplies) items.get(i);
                        TopicReplyInfoBean bean = topicWithReplies.getReplies().get(childIndex);
                        Topic topic = topicWithReplies.getTopic();
                        Topic replyData = new Topic();
                        replyData.setId(topic.getId());
                        replyData.setTitle(topic.getTitle());
                        replyData.setPostId(bean.getPostId());
                        replyData.setIconUrl(bean.getUserIconUrl());
                        replyData.setDisplayUsername(bean.getUserName());
                        replyData.setAuthorId(bean.getUserId());
                        cardActionListener.onCardAction(actionName, replyData);
                        break;
                    case 41:
                        topicWithReplies = (TopicWithReplies) items.get(i);
                        cardActionListener.onCardAction(actionName, topicWithReplies.getTopic());
                    default:
                        break;
                }

                // Any matched position triggers a full rebind, even for actions the switch
                // ignores.
                notifyDataSetChanged();
                break;
            }
            offset += getChildCount(i);
        }
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }
}
