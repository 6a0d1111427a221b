/*
 * ListView adapter for a public profile. buildItems flattens a PublicProfilesBean into ListItem
 * rows tagged with a type code, and getView inflates and fills a view for each code. The codes
 * are: 0 section title, 1 forum card, 2 linked forum account, 3 placeholder message, 4 forums
 * heading, 5 chat room card. showMessage replaces all rows with one placeholder whose key selects
 * a lock, confirm-email or silent-user message; the last two carry clickable spans. Chat room
 * follow buttons route through toggleFollow.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.EmailDialogs;

import com.syledor.tapatalkpro.bean.PublicProfilesBean;
import com.syledor.tapatalkpro.bean.PublicProfilesForumAccount;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.forumdb.ChatRoomThreads;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.directory.search.RecommendedGroupViewHolder;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

public class PublicProfileAdapter extends BaseAdapter {
    private List<TapatalkForum> forums;
    private List<String> tags;
    /**
     * Rows in display order. They are rebuilt from scratch by buildItems or showMessage, after
     * which notifyDataSetChanged is needed for the ListView to redraw.
     */
    private List<ListItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    public boolean expanded = false;
    Context context;
    private PublicProfilesBean profilesBean;
    PublicProfilesFragment owner;

    private ForumManager listLoader = new ForumManager();

    public PublicProfileAdapter(Context context, PublicProfilesFragment owner,
                                List<TapatalkForum> tapatalkForumlist, List<String> intestTagList,
                                PublicProfilesBean profilesBean) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.profilesBean = profilesBean;
        this.owner = owner;
        // A null forum or tag list is replaced by what ForumManager loads for this context.
        // Otherwise the given list's elements are copied into the adapter's own list.
        if (forums == null)
            forums = new ArrayList<>();
        if (tapatalkForumlist == null)
            forums = listLoader.getAllForums(this.context);
        else forums.addAll(tapatalkForumlist);
        if (tags == null)
            tags = new ArrayList<>();
        if (intestTagList == null)
            tags = listLoader.getForumIds(this.context);
        else tags.addAll(intestTagList);

    }

    // Runs a task on the hosting activity with a callback bound to this adapter.
    static void runActivityTask(PublicProfileAdapter adapter) {
        // Shows the confirm-email dialog with a MenuStateListener tied to this adapter. The
        // adapter's context must be an Activity for the cast.
        EmailDialogs.showConfirmEmailDialog((Activity) adapter.context, new MenuStateListener(adapter));
    }

    /**
     * Rebuilds all rows from the bean. A disabled public profile, or one with no accounts, forums,
     * tags or chat rooms, yields a single placeholder row with no value. Otherwise the rows come
     * in this order: an upper-cased also-known title with one row per forum account, then a forums
     * heading with forum cards, then one row per chat room.
     */
    public void buildItems(PublicProfilesBean publicProfilesBean) {
        items.clear();
        if (publicProfilesBean.isPublicProfilesEnable()) {
            if (((publicProfilesBean.getPublicProfilesForumAccounts() == null ||
                    publicProfilesBean.getPublicProfilesForumAccounts().size() == 0))
                    && (publicProfilesBean.getPublicProfilesForumses() == null || publicProfilesBean.getPublicProfilesForumses().size() == 0)
                    && (publicProfilesBean.getInterestTags() == null || publicProfilesBean.getInterestTags().size() == 0)
                    && (publicProfilesBean.getChatRoomListBeen() == null || publicProfilesBean.getChatRoomListBeen().size() == 0)) {
                ListItem listItem = new ListItem();
                listItem.type = 3;
                items.add(listItem);
                return;
            } else {
                if (publicProfilesBean.getPublicProfilesForumAccounts() != null && publicProfilesBean.getPublicProfilesForumAccounts().size() > 0) {
                    ListItem listItem = new ListItem();
                    listItem.type = 0;
                    listItem.value = context.getResources().getString(R.string.public_profiles_selection_also_known).toUpperCase();
                    items.add(listItem);
                    for (int i = 0; i < publicProfilesBean.getPublicProfilesForumAccounts().size(); i++) {
                        ListItem accountItem = new ListItem();
                        accountItem.type = 2;
                        accountItem.value = publicProfilesBean.getPublicProfilesForumAccounts().get(i);
                        items.add(accountItem);
                    }
                }

                if (publicProfilesBean.getTapatalkForums() != null && publicProfilesBean.getTapatalkForums().size() > 0 ) {
                    // Forums are split by site type, and type 3 cards are appended after all
                    // others, each group keeping its original order. Example: forums with site
                    // types [1, 3, 2] are listed as the first, the third, then the second.
                    List<TapatalkForum> normalForums = new ArrayList<>();
                    List<TapatalkForum> newForums = new ArrayList<>();
                    for (int i = 0; i < publicProfilesBean.getTapatalkForums().size(); i++) {
                        TapatalkForum tapatalkForum = publicProfilesBean.getTapatalkForums().get(i);
                        if (tapatalkForum.getSiteType() == 3) {
                            newForums.add(tapatalkForum);
                        } else {
                            normalForums.add(tapatalkForum);
                        }
                    }
                    if (normalForums.size() > 0 || newForums.size() > 0) {
                        ListItem listItem = new ListItem();
                        listItem.type = 4;
                        listItem.value = context.getResources().getString(R.string.public_profiles_selection_forums).toUpperCase();
                        items.add(listItem);
                    }
                    if (normalForums.size() > 0) {
                        for (int i = 0; i < normalForums.size(); i++) {
                            ListItem forumItem = new ListItem();
                            forumItem.type = 1;
                            forumItem.value = normalForums.get(i);
                            items.add(forumItem);
                        }
                    }
                    if (newForums.size() > 0) {
                        for (int i = 0; i < newForums.size(); i++) {
                            ListItem forumItem = new ListItem();
                            forumItem.type = 1;
                            forumItem.value = newForums.get(i);
                            items.add(forumItem);
                        }
                    }

                }
                if (publicProfilesBean.getChatRoomListBeen() != null &&
                        publicProfilesBean.getChatRoomListBeen().size() > 0) {
                    List<ChatRoomListBean> bean = publicProfilesBean.getChatRoomListBeen();
                    for (int i = 0; i < bean.size(); i++) {
                        ListItem chatRoomItem = new ListItem();
                        chatRoomItem.type = 5;
                        chatRoomItem.value = bean.get(i);
                        items.add(chatRoomItem);
                    }
                }
            }

        } else {
            ListItem listItem = new ListItem();
            listItem.type = 3;
            items.add(listItem);
        }

    }


    /**
     * Six codes, 0 to 5, match what buildItems and showMessage assign. ListView requires each
     * getItemViewType result to be below this count.
     */
    public int getViewTypeCount() {
        return 6;
    }

    public int getItemViewType(int position) {
        return items.get(position).type;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Title, placeholder and heading rows inflate a fresh view every time. Forum and chat room
     * rows reuse convertView and keep their RecommendedGroupViewHolder in the view tag. Reuse
     * relies on ListView passing only a convertView built for the same type code.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = items.get(position).type;
        View view = convertView;
        if (type == 0) {
            ListItem listItem = items.get(position);
            view = inflater.inflate(R.layout.public_profiles_item_title, parent, false);
            TtfTypeTextView title = view.findViewById(R.id.public_profiles_item_title_text);
            title.setText(String.valueOf(listItem.value));
        } else if (type == 2) {
            // Account rows hand convertView to PublicProfilesForumAccount, and the view it returns
            // is used.
            view = PublicProfilesForumAccount.getView(view, (PublicProfilesForumAccount) items.get(position).value
                    , inflater, position, parent, context);

        } else if(type == 1) {
            TapatalkForum forum = (TapatalkForum) items.get(position).value;
            RecommendedGroupViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_recommended_group, parent, false);
                holder = new RecommendedGroupViewHolder(view, null,
                        RecommendedGroupViewHolder.GroupChannel.PROFILE);
                view.setTag(holder);
            } else {
                holder = (RecommendedGroupViewHolder) view.getTag();
            }
            holder.bindForum(forum);
            // The follow button's listener is replaced on every bind, so a recycled view acts on
            // the forum it now shows. The context must be an Activity here.
            ForumFollowManager followManager = new ForumFollowManager((Activity) context);
            holder.getFollowButton().setOnClickListener(followManager.getFollowClickListener(forum, holder.getFollowButton()));
        } else if (type == 3) {
            ListItem listItem = items.get(position);
            view = inflater.inflate(R.layout.public_profile_nodata_view, parent, false);
            ImageView ivLock = view.findViewById(R.id.iv_lock);
            TextView messageView = view.findViewById(R.id.public_profiles_fragment_nodata_message);
            // The placeholder's value selects the message. No-data and no-permission share the
            // locked text, and a value matching none of the four keys leaves icon and message as
            // inflated.
            String statusViewObject = (String) listItem.value;

            if ("view_object_no_data".equals(statusViewObject) || "view_object_no_permission".equals(statusViewObject)) {

                ivLock.setBackgroundResource(ThemeUtil.getThemedResource(context, R.drawable.forum_lock, R.drawable.forum_lock_dark));
                messageView.setText(context.getString(R.string.public_profiles_lock));

            } else if ("view_object_not_confirm_email".equals(statusViewObject)){

                ivLock.setBackgroundResource(ThemeUtil.getThemedResource(context, R.drawable.forum_lock, R.drawable.forum_lock_dark));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // The user name fills the description's format argument. The link text gets a
                // leading space to separate it, and the span covers the whole link text including
                // that space.
                spannableStringBuilder.append(String.format(context.getString(R.string.public_profile_confrim_email_description), profilesBean.getUserName()));
                SpannableString spannable = new SpannableString(new StringBuilder(" ").append(context.getString(R.string.slient_user_public_confirm_email)).toString());
                ClickableSpan clickableSpan = new ActionLinkSpan(this);
                spannable.setSpan(clickableSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannable);
                messageView.setText(spannableStringBuilder);
                // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());

            }
            else if ("view_object_slient_user".equals(statusViewObject)){

                ivLock.setBackgroundResource(ThemeUtil.getThemedResource(context, R.drawable.forum_lock, R.drawable.forum_lock_dark));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(String.format(context.getString(R.string.slient_user_public_profile_description), profilesBean.getUserName()));
                SpannableString spannable = new SpannableString(new StringBuilder(" ").append(context.getString(R.string.slient_user_public_create_account)).toString());
                // The silent-user case mirrors the confirm-email one, but its span is a
                // JoinLinkSpan on the create-account text.
                ClickableSpan clickableSpan = new JoinLinkSpan(this);
                spannable.setSpan(clickableSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannable);
                messageView.setText(spannableStringBuilder);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());

            }

        } else if (type == 4) {
            view = inflater.inflate(R.layout.public_profile_type_title, parent, false);
        }else if (type == 5) {
            ChatRoomListBean bean = (ChatRoomListBean) items.get(position).value;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_recommended_group, parent, false);
                RecommendedGroupViewHolder holder = new RecommendedGroupViewHolder(view, null,
                        RecommendedGroupViewHolder.GroupChannel.PROFILE);
                view.setTag(holder);
            }
            RecommendedGroupViewHolder holder = (RecommendedGroupViewHolder) view.getTag();
            holder.bindForum(bean);
            // Both listeners are set on every bind, so a reused view acts on the current room. The
            // follow button toggles following, and a tap elsewhere on the row opens the room.
            holder.getFollowButton().setOnClickListener(new ChatRoomItemClickListener(this,bean,holder));
            view.setOnClickListener(new ChatRoomOpenListener(this, bean));
        }
        return view;
    }

    /**
     * Replaces every row with one placeholder carrying the given key, such as
     * view_object_not_confirm_email, which getView turns into a message.
     */
    public void showMessage(String message) {
        items.clear();
        ListItem listItem = new ListItem();
        listItem.value = message;
        listItem.type = 3;
        items.add(listItem);
    }

    public class ListItem {
        public int type;
        public Object value;

    }

    /**
     * Toggles following of a chat room and updates the button to match. When ChatManager reports a
     * thread for the room id, the button shows unfollowed and the bean goes to persistRoom.
     * Otherwise saveChatRoom stores it and the button shows followed. A null bean is ignored.
     */
    final void toggleFollow(ChatRoomListBean bean, FollowButton followButton) {
        if (bean == null)
            return;
        if (ChatManager.getInstance().isThreadInRoom(bean.getRoomId())){
            followButton.setFollow(false);
            ChatRoomThreads.persistRoom(bean);

        }else {
            ChatRoomThreads.saveChatRoom(context,bean);
            followButton.setFollow(true);
        }
    }

}
