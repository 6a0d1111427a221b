/*
 * Shows one forum's mixed list in a RecyclerView: section title strings, subforums, announcement
 * and sticky topics, and topic cards, all held in FeedAdapter's items list. getItemViewType maps
 * each item to a type: 5 for titles, 2 for subforums, 3 for announcements and stickies, and the
 * topic's own card type for other topics. onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills it and then sets its elevation. Clicks, long clicks and card actions go
 * back through the ActionListener given at construction, and any other type is left to
 * FeedAdapter.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.ads.AdManager;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumItemViewHolder;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.FeedActions;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.directory.feed.cards.TopicCardViewHolder;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.DataChangeListener;
import com.tapatalk.kontrolkalemicomforum.R;

public class ForumListAdapter extends FeedAdapter implements DataChangeListener, CardActionHandler {
	private LayoutInflater inflater;
	/**
	 * May be null; then type 3 and type 2 rows get no click or long-click handlers, and card
	 * actions are dropped.
	 */
	ActionListener listener;
	private ForumToolbarActivity activity;

	public ForumListAdapter(Activity activity, ActionListener listener, ForumStatus forumStatus) {
		super(activity, null);
		this.forumStatus = forumStatus;
		this.listener = listener;
		// The cast means any Activity other than a ForumToolbarActivity throws ClassCastException
		// here.
		this.activity = (ForumToolbarActivity)activity;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Implemented by the hosting screen; the adapter reports subforum picks, card actions with the
	 * item and its position, and long clicks through it.
	 */
	interface ActionListener {
		void onSubforumSelected(Subforum subforum);
		void onCardAction(CardActionName actionName, Object itemData, int position);
        void onItemLongClick(Object data);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder casts below rely on onCreateViewHolder having built the holder for this same
		// type.
		int type = getItemViewType(position);
		if (3 == type) {
			TopicViewHolder topicHolder = (TopicViewHolder) holder;
			Topic topic = (Topic)getItems().get(position);
			// Announcements and stickies differ only in their icon. Both show the unread strip,
			// tinted with the theme's unread color, only when the topic has a new post.
			if (topic.isAnn()) {
				topicHolder.typeIcon.setImageResource(R.drawable.announcement_tip_w);
				if (!topic.getNewPost()) {
					topicHolder.unreadView.setVisibility(View.GONE);
				} else {
					topicHolder.unreadView.setBackgroundColor(ThemeManager.getInstance().getUnreadColor(activity));
					topicHolder.unreadView.setVisibility(View.VISIBLE);
				}
			} else {
				topicHolder.typeIcon.setImageResource(R.drawable.stickies_tip_w);
				if (!topic.getNewPost()) {
					topicHolder.unreadView.setVisibility(View.GONE);
				} else {
					topicHolder.unreadView.setBackgroundColor(ThemeManager.getInstance().getUnreadColor(activity));
					topicHolder.unreadView.setVisibility(View.VISIBLE);
				}
			}

			// The divider shows only when the next item is also a Topic, so the last row, and a
			// row followed by a title or subforum, has none.
			Object nextData = position == getItems().size() - 1 ? null : getItems().get(position + 1);
			if (nextData != null && nextData instanceof Topic) {
				topicHolder.bottomDivider.setVisibility(View.VISIBLE);
			} else {
				topicHolder.bottomDivider.setVisibility(View.GONE);
			}
			FeedActions.setTitleWithPollIcon(topicHolder.title, topic);
			topicHolder.title.setTopicState(topic.isDeleted(), topic.getNewPost());
			// A nonzero timestamp is formatted directly. Otherwise a non-empty last reply time
			// string is converted with StringUtils.toTimestamp, and otherwise the text is empty.
			// The full-time-format setting picks formatRelativeTime, and formatDateTime is used
			// when it is off.
			topicHolder.time.setText(topic.getTimeStamp() != 0 ? (AppSettings.useFullTimeFormat(activity) ?
					AppHelpers.formatRelativeTime(activity, topic.getTimeStamp()) : AppHelpers.formatDateTime(activity, topic.getTimeStamp())) :
					(topic.getLastReplyTime() != null && !topic.getLastReplyTime().equals("") ?
							AppSettings.useFullTimeFormat(activity) ?
									AppHelpers.formatRelativeTime(activity, StringUtils.toTimestamp(topic.getLastReplyTime())) :
									AppHelpers.formatDateTime(activity, StringUtils.toTimestamp(topic.getLastReplyTime())) : ""));

			// The author display name wins over the author name. Only when both author fields are
			// empty does it use the last poster display name, then the last poster name.
			String userName = StringUtils.isEmpty(topic.getAuthorName()) && StringUtils.isEmpty(topic.getAuthorDisplayName()) ?
					(!StringUtils.isEmpty(topic.getLastPosterDisplayName()) ? topic.getLastPosterDisplayName() : topic.getLastPosterName()) : (!StringUtils.isEmpty(topic.getAuthorDisplayName()) ? topic.getAuthorDisplayName() : topic.getAuthorName());
			topicHolder.username.setText(userName);
			// Reads the time text set above, so the separator dot shows only when a time was
			// shown; that setText must run first.
			if (!StringUtils.isEmpty(topicHolder.time.getText().toString())) {
				topicHolder.viewPoint.setVisibility(View.VISIBLE);
				topicHolder.viewPoint.setImageDrawable(TkUtils.getThemeDrawable(activity, R.drawable.topic_point,
						R.drawable.topic_point_dark));
			} else {
				topicHolder.viewPoint.setVisibility(View.GONE);
			}

			applyTextColor(topicHolder.time);
			applyTextColor(topicHolder.username);
		} else if (2 == type) {
			Subforum item = (Subforum) getItems().get(position);
			SubforumItemViewHolder viewHolder = (SubforumItemViewHolder)holder;
			viewHolder.bind(forumStatus, item);
		} else if (5 == type) {
			SectionViewHolder viewHolder = (SectionViewHolder)holder;
			// Any string besides "sectiontitle_forums" and "sectiontitle_stick_announce",
			// including "sectiontitle_topics", shows the topics title.
			String title = (String) getItems().get(position);
			String s = "sectiontitle_forums".equals(title) ? activity.getString(R.string.forums) :
					("sectiontitle_stick_announce".equals(title) ? activity.getString(R.string.announcements_and_sticks) : activity.getString(R.string.topics));
			viewHolder.titleView.setText(s);
		} else if (isCardType(type)) {
			// Card topics are flagged as home, subforum event and subforum card before binding.
			// Lite mode and the unread indicator are set only when forumStatus is non-null.
			Topic topic = (Topic) getItems().get(position);
			topic.setHomeCard(true);
			topic.setSubforumEvent(true);
			topic.setSubForumCard(true);
			if(forumStatus != null) {
				topic.setLiteMode(forumStatus.isLiteMode());
				((TopicCardViewHolder) holder).setShowUnread(forumStatus.isLogin());
			}
			((TopicCardViewHolder) holder).bindTopicWithTopMargin((Topic)getItems().get(position), type, false);
		}
		// FeedAdapter's own binding runs for every type, after the type-specific binding above.
		super.onBindViewHolder(holder, position);
		// On API 21 and up, a row gets card_shadow_size elevation when it is last, is a card, or
		// is followed by a type 5 title or an AdManager item; otherwise it gets 0. So a run of
		// subforums casts one shadow at its end: a subforum followed by another subforum gets 0,
		// and the last one before "sectiontitle_topics" gets the shadow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			boolean drawShadow = position == getItemCount() - 1 //last position
					|| isCardType(getItemViewType(position)) //card type
					|| (position < getItemCount() - 1 && getItemViewType(position + 1) == 5) //next one is new title
					|| (position < getItemCount() - 1 && getItem(position + 1) instanceof AdManager) //next one is ad
					;
			holder.itemView.setElevation(drawShadow ? (activity.getResources().getDimension(R.dimen.card_shadow_size)) : 0f);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 3) {
			View contentView;
			contentView = inflater.inflate(R.layout.stick_ann_lis_item, parent, false);
			TopicViewHolder holder = new TopicViewHolder(contentView);
			// Both handlers receive the adapter and holder, and are attached only when a listener
			// exists.
			if (listener != null) {
				contentView.setOnLongClickListener(new ItemLongClickListener(this, holder));
			}
			if (listener != null) {
				contentView.setOnClickListener(new ItemClickListener(this, holder));
			}
			return holder;
		} else if (viewType == 2) {
			View root = inflater.inflate(R.layout.subforum_itemview, parent, false);
			SubforumItemViewHolder holder = new SubforumItemViewHolder(root, false, false);
			if (listener != null) {
				root.setOnLongClickListener(new ItemLongClickListener(this, holder));
			}
			if (listener != null) {
				root.setOnClickListener(new ItemClickListener(this, holder));
			}
			return holder;
		} else if (viewType == 5) {
			// Section title rows get no click handlers.
			View root = inflater.inflate(R.layout.sectiontitle_item, parent, false);
			return new SectionViewHolder(root);
		} else if (isCardType(viewType)) {
			// Passing this adapter as the CardActionHandler routes the card's actions to
			// onCardAction.
			return new TopicCardViewHolder(LayoutInflater.from(activity).inflate(R.layout.card_layout, parent, false), viewType, false, this);
		}

		// Any other type is created by FeedAdapter.
		return super.onCreateViewHolder(parent, viewType);
	}

	private void applyTextColor(TextView textView) {
		textView.setTextColor(TkUtils.getThemeColor(activity, R.color.text_gray_88, R.color.text_gray_cc));
	}
	
	static class SectionViewHolder extends RecyclerView.ViewHolder {
    	private TextView titleView;
    	
    	public SectionViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.sectiontitle_text);
			itemView.findViewById(R.id.bottom_blankview);
		}
    }

	public void setForumStatus(ForumStatus forumStatus){
		this.forumStatus = forumStatus;
	}

	public void updateSubforum(Subforum subforum) {
	}

	@Override
	public void onCardAction(CardActionName actionName, int position) {
		// The position must be inside the items list, because the item there is looked up and
		// passed along.
		if(listener != null) {
			listener.onCardAction(actionName, getItems().get(position), position);
		}
	}

	@Override
	public void removeItem(Object data) {
		// Removes the first equal item and redraws the whole list. It does nothing when the item
		// is absent.
		if(getItems().contains(data)) {
			getItems().remove(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onDataChanged() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// The count is just the items list size; this method adds no extra rows.
		return getItems().size();
	}

	@Override
	public int getItemViewType(int position) {
		Object data = getItems().get(position);
		if(data instanceof Topic) {
			Topic topic = (Topic)data;
			// isAnn or isSticked forces type 3 ahead of the card type, so such a topic never shows
			// as a card. Strings other than the three title keys, and other objects, fall through
			// to FeedAdapter's type.
			return topic.isAnn() || topic.isSticked() ? 3 : topic.getCardType();
		} else if(data instanceof Subforum) {
			 return  2;
		} else if(data instanceof String) {
			 if("sectiontitle_stick_announce".equals(data) || "sectiontitle_forums".equals(data)
					 || "sectiontitle_topics".equals(data)) {
				 return  5;
			 }
		}

		return super.getItemViewType(position);
	}
}
