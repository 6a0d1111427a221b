/*
 * Backs a search list that mixes recent-search strings, an optional clear-history marker string
 * and Topic result cards in one List<Object>. The add-history methods strip every old string and
 * prepend the new history ahead of the remaining topics, while addTopics appends. View types
 * follow the item's class: the marker string maps to clearHistoryViewType, other strings to 1 and
 * everything else to 2. Card actions from TopicResultCardViewHolder return through onCardAction
 * and reach the CardActionListener with their Topic. Arrow and delete icon taps go to the two
 * CardClickListeners with the row position.
 */
package com.syledor.tapatalkpro.forum.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.search.SearchInterestViewHolder;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DataChangeListener;
import com.tapatalk.kontrolkalemicomforum.R;
import app.base.ForumToolbarActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    CardActionHandler, DataChangeListener {

    /**
     * View type of the clear-history marker row. getItemViewType and onCreateViewHolder read its
     * current value, so setting it to 1 or 2 would collide with the other row types.
     */
    public static int clearHistoryViewType = 0;
    /**
     * Created in the constructor and returned as-is by getItems. Strings are history rows or the
     * marker; Topics are result cards.
     */
    private List<Object> items;

    private LayoutInflater inflater;
    private ForumToolbarActivity activity;
    private CardActionListener listener;
    private boolean isCompact;
    private String searchKeyword;

    private CardClickListener arrowClickListener;
    private CardClickListener deleteClickListener;
    /**
     * Set to true by addHistoryWithClear and to false by addHistory. It picks the delete icon or
     * the arrow icon on history rows.
     */
    private boolean deleteMode;

    /**
     * Only a String row at a valid position is removed. If exactly one row remains and it is a
     * String, the list is emptied, which drops a lone leftover such as the marker: [a, marker]
     * minus position 0 becomes []. Rows left alongside topics stay.
     */
    public void removeHistoryItem(int position) {
        if (items != null
            && items.size() > position
            && items.get(position) instanceof String) {
            items.remove(position);
            if (items.size() == 1 && items.get(0) instanceof String) {
                items.clear();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onCardAction(CardActionName action, int position) {
        // Only Topic rows are forwarded to the listener; a history row at that position, or a row
        // tapped while the list is being redrawn (no position), ignores the action.
        if (listener != null && position != RecyclerView.NO_POSITION && items.get(position) instanceof Topic) {
            listener.onCardAction(action, (Topic) items.get(position));
            // The row is redrawn after the listener runs, so any change it made to the Topic
            // shows.
            notifyItemChanged(position);
        }
    }

    @Override
    public void removeItem(Object o) {
        // Only Topics are removed. Other objects do not even trigger a refresh.
        if (o instanceof Topic) {
            if (items.contains(o)) {
                items.remove(o);
            }
            notifyDataSetChanged();
        }
    }

    public void setSearchKeyword(String searchKeyword) {
        // Only holders created afterwards see the new keyword, because onCreateViewHolder hands it
        // to each new card's highlighter. Existing cards keep the old one.
        this.searchKeyword = searchKeyword;
    }

    public void addHistoryWithClear(ArrayList<String> history) {
        deleteMode = true;
        // deleteMode changes even when the history turns out empty and nothing else happens.
        if (StringUtils.isNotEmpty(history)) {

            // The old marker is a String too, so it is removed here along with the old history.
            Iterator<Object> it = items.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof String) {
                    it.remove();
                }
            }
            // The order is history, then the marker, then the surviving rows: history [a, b] over
            // [t1] gives [a, b, marker, t1].
            ArrayList<Object> temp = new ArrayList<>();
            temp.addAll(history);
            temp.add("type_clear_history");
            temp.addAll(items);
            items.clear();
            items.addAll(temp);
            notifyDataSetChanged();
        }
    }

    public void addTopics(List<Topic> topics) {
        if (topics != null) {
            items.addAll(topics);
            notifyDataSetChanged();
        }
    }

    public String getHistoryItem(int position) {
        // Throws ClassCastException for a Topic row, so callers must pass a history position.
        return (String) items.get(position);
    }

    public void addHistory(ArrayList<String> history) {
        deleteMode = false;
        if (StringUtils.isNotEmpty(history)) {
            Iterator<Object> it = items.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof String) {
                    it.remove();
                }
            }
            ArrayList<Object> temp = new ArrayList<>();
            temp.addAll(history);

            // Same layout as addHistoryWithClear without the marker: [a, b] over [t1] gives [a, b,
            // t1].
            temp.addAll(items);
            items.clear();
            items.addAll(temp);

            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Every String is removed, the marker included. Topics keep their order.
     */
    public void clearHistory() {
        if (items != null) {
            Iterator<Object> it = items.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof String) {
                    it.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps only the run of strings at the start and drops everything from the first non-string
     * on. For example, [a, marker, t1, b] becomes [a, marker].
     */
    public void keepLeadingHistory() {
        if (items != null) {
            ArrayList<Object> beforeList = new ArrayList<>();
            for (Object o : items) {
                if (o instanceof String) {
                    beforeList.add(o);
                } else {
                    break;
                }
            }
            items.clear();
            items.addAll(beforeList);
            notifyDataSetChanged();
        }
    }

    public List<Object> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The marker is recognised by value, so a history entry equal to the marker text would
        // also render as the clear-history row.
        if (items.get(position) instanceof String) {
            if ((items.get(position)).equals("type_clear_history")) {
                return clearHistoryViewType;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {
            // Bound with true when the next row is a topic card, or when this is the last row and
            // sits within the first five positions. Example: [a, b, t1] gives a false and b true;
            // [a, b] gives b true.
            if ((position + 1 < items.size() && getItemViewType(position + 1) == 2)
                || (position == items.size() - 1 && position < 5)) {
                ((SearchInterestViewHolder) holder).bind((String) items.get(position), true);
            } else {
                ((SearchInterestViewHolder) holder).bind((String) items.get(position), false);
            }

            ImageView arrow =
                ((SearchInterestViewHolder) holder)
                    .itemView.findViewById(R.id.searchlist_search_arrowicon);
            // In delete mode the same drawable is passed for both choices. Clicks report the
            // position captured at bind time.
            if (deleteMode) {
                arrow.setImageResource(
                    ThemeUtil.pickDrawable(
                        TapatalkApp.getInstance().getApplicationContext(),
                        R.drawable.history_delete,
                        R.drawable.history_delete));
                arrow.setOnClickListener(v -> deleteClickListener.onItemClick(v, position));
            } else {
                arrow.setImageResource(
                    ThemeUtil.pickDrawable(
                        TapatalkApp.getInstance().getApplicationContext(),
                        R.drawable.icon_arrow,
                        R.drawable.icon_arrow_dark));
                arrow.setOnClickListener(v -> arrowClickListener.onItemClick(v, position));
            }
        } else if (getItemViewType(position) == 2) {
            Object o = items.get(position);
            if (o instanceof Topic) {
                Topic topic = (Topic) o;
                RecyclerView.ViewHolder v = holder;
                // Only TopicResultCardViewHolder instances are bound. Any other holder for a
                // type-2 row is left as it was.
                if (v instanceof TopicResultCardViewHolder) {
                    ((TopicResultCardViewHolder) v).bind(topic, activity.getStatus());
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The marker row reuses arrowClickListener. A view type outside the three handled ones
        // returns null.
        if (viewType == clearHistoryViewType) {
            return new ClearHistoryViewHolder(
                inflater.inflate(R.layout.clear_history_layout, parent, false),
                arrowClickListener,
                activity);
        } else if (viewType == 1) {
            return new SearchInterestViewHolder(
                inflater.inflate(R.layout.searchlist_search_interestitem, parent, false),
                arrowClickListener);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.card_layout, parent, false);
            ViewGroup.LayoutParams ps = view.getLayoutParams();
            // The bottom margin is set to 0 and the top to 12dp, but only when the inflated params
            // carry margins.
            if (ps instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ps;
                params.bottomMargin = 0;
                params.topMargin = AppHelpers.dpToPx(activity, 12.0F);
            }
            view.setLayoutParams(ps);
            // isCompact goes into the holder's isDarkMode parameter.
            return new TopicResultCardViewHolder(view, isCompact, searchKeyword, this);
        }

        return null;
    }

    public SearchResultAdapter(
        ForumToolbarActivity forumToolbarActivity,
        CardActionListener listener,
        CardClickListener arrowClickListener,
        CardClickListener deleteClickListener) {
        this.activity = forumToolbarActivity;
        this.listener = listener;
        inflater = LayoutInflater.from(activity);
        items = new ArrayList<>();
        // The dark-mode setting is read once here, so later theme changes do not reach this
        // adapter.
        isCompact = ThemeSettings.isDarkMode(activity);
        // Starts as an empty string, not null, so Pattern.quote in KeywordHighlighter never
        // receives null for cards made before setSearchKeyword.
        searchKeyword = "";
        this.arrowClickListener = arrowClickListener;
        this.deleteClickListener = deleteClickListener;
    }
}
