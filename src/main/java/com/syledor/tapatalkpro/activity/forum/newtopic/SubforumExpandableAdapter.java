/*
 * Feeds an expandable RecyclerView with groups of subforums for choosing where a new topic goes.
 * The subscribed group comes first. In all-forums mode one group per stored forum follows, or an
 * add-forum row when there are none; in single-forum mode one group for the current forum follows.
 * Recommended and loading groups are added and removed later. Groups are matched by type and
 * title, and each group's type serves as the view type of its header and its children. Rows report
 * taps to the selection listener through AddForumClickListener and SubforumClickListener.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.SubforumDao;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import outline.helper.query.dao.StringHelper;
import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.Collection;

public class SubforumExpandableAdapter extends AbstractExpandableItemAdapter {

    private Activity activity;

    private RecyclerViewExpandableItemManager expandableManager;

    /**
     * Replaced by setRecommended on each call; hideRecommendedGroup removes whichever instance is
     * current, found through equals.
     */
    private SubforumGroup recommendedGroup;

    /**
     * Has type LOADING_VIEW_TYPE, an empty title and no items, so it shows as a single row with no
     * children.
     */
    private SubforumGroup loadingGroup;

    /**
     * Added first by the constructor and refilled by searchSubscribed.
     */
    private SubforumGroup subscribedGroup;

    /**
     * Used only in all-forums mode when there are no stored forums; its row opens the forum
     * search.
     */
    private SubforumGroup addForumGroup;

    /**
     * Chooses all-forums mode, which lists subscribed subforums of every forum, or single-forum
     * mode, which filters by forumStatus and needs it to be non-null.
     */
    private boolean showAllForums;

    private ForumStatus forumStatus;

    private ArrayList<SubforumGroup> groups = null;

    /**
     * Package-visible so the click listeners can reach it; they cast it to
     * CreateTopicSubforumListener to call onSelected.
     */
    SubforumSelectListener listener;

    private ArrayList<Subforum> searchResults = new ArrayList<>();

    /**
     * Reassigned in the constructor with every stored forum.
     */
    private ArrayList<TapatalkForum> forums = new ArrayList<>();

    /**
     * Ids of forums from getForumsWithFlag and addForumId, kept as strings and compared with each
     * subforum's TapatalkForumId to pick its text colors in all-forums mode.
     */
    private ArrayList<String> forumIds = new ArrayList<>();

    /**
     * View type 0, shared by every section group. LOADING_VIEW_TYPE and ADD_FORUM_VIEW_TYPE must
     * differ from it, or onCreateGroupViewHolder would choose the wrong layout.
     */
    static int subforumType = 0;

    public interface SubforumSelectListener {
    }

    /**
     * Header row of a section group; the title is shown only when the group has items, and the
     * action view is always hidden by onBindGroupViewHolder.
     */
    static class SectionTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView actionView;

        public SectionTitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.searchlist_stringtext);
            actionView = (TextView) itemView.findViewById(R.id.searchlist_stringaction);
        }
    }

    /**
     * Child row for one subforum, also used for search-result rows, which show the forum name
     * instead.
     */
    static class SubforumViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView iconView;
        private ImageView subscribedIcon;
        private TextView nameView;
        private TextView descView;

        public SubforumViewHolder(View itemView) {
            super(itemView);

            iconView = (RoundedImageView) itemView.findViewById(R.id.subforum_icon);
            subscribedIcon = (ImageView) itemView.findViewById(R.id.subforum_item_subscribedicon);
            nameView = (TextView) itemView.findViewById(R.id.subforum_name);
            descView = (TextView) itemView.findViewById(R.id.subforum_des);

            iconView.setOval(false);
            iconView.setCornerRadius(R.dimen.dimen_2);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    static class AddForumViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView textView;

        public AddForumViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.subforum_item_forumicon);
            textView = (TextView) itemView.findViewById(R.id.description);
        }
    }

    /**
     * Builds the initial group list. In single-forum mode forumStatus must be non-null, because
     * searchSubscribed reads its id before the null check below.
     */
    public SubforumExpandableAdapter(Activity activity, RecyclerViewExpandableItemManager manager,
                                     ForumStatus forumStatus, boolean showAllForums) {
        this.activity = activity;
        expandableManager = manager;
        this.showAllForums = showAllForums;
        this.forumStatus = forumStatus;

        ForumManager forumManager = new ForumManager();
        forums = forumManager.getAllForums(activity);

        // Stable ids come from getGroupId (a title and type hash) and getChildId (the position).
        setHasStableIds(true);

        loadingGroup = new SubforumGroup(LOADING_VIEW_TYPE);
        subscribedGroup = new SubforumGroup(subforumType,
                activity.getString(R.string.subscribed_forums).toUpperCase());
        recommendedGroup = new SubforumGroup(subforumType,
                activity.getString(R.string.recommended).toUpperCase());
        addForumGroup = new SubforumGroup(ADD_FORUM_VIEW_TYPE);

        getGroups().add(subscribedGroup);
        // Fills the subscribed group with the matching subscribed subforums; the empty keyword
        // gives the pattern "%%", which matches any non-null name.
        searchSubscribed("");

        if (this.showAllForums) {
            // Each stored forum gets its own group whose subtitle is the forum name, so
            // updateGroup can find it by name later; with no forums the add-forum row is shown
            // instead.
            if (!StringUtils.isEmpty((Collection) forums)) {
                for (int i = 0; i < forums.size(); i++) {
                    TapatalkForum tapatalkForum = forums.get(i);
                    SubforumGroup group = new SubforumGroup(subforumType);
                    group.setTitle(tapatalkForum.getName());
                    group.setSubtitle(tapatalkForum.getName());
                    getGroups().add(group);
                }
            } else {
                getGroups().add(addForumGroup);
            }
        } else if (this.forumStatus != null) {
            // Single-forum mode uses one group whose subtitle is the current forum's name, the key
            // that updateGroup matches on.
            SubforumGroup group = new SubforumGroup(subforumType);
            group.setSubtitle(this.forumStatus.tapatalkForum.getName());
            group.setTitle(activity.getString(R.string.move_forum_group_allforum_title).toUpperCase());
            getGroups().add(group);
        }

        // The ids of flagged forums decide which subforum rows use the normal text colors.
        ForumManager fManager = new ForumManager();
        ArrayList<TapatalkForum> forums = fManager.getForumsWithFlag(activity);
        if (!StringUtils.isEmpty((Collection) forums)) {
            for (TapatalkForum forum : forums) {
                forumIds.add(String.valueOf(forum.getId()));
            }
        }
    }

    /**
     * Reruns the subscribed query for keyword and puts the results, sorted by name, into the
     * subscribed group. Only subforums that are subscribed, not sub-only, and whose name contains
     * keyword are kept, and single-forum mode also limits them to the current forum. For keyword
     * "ab" the pattern is "%ab%".
     */
    public void searchSubscribed(String keyword) {
        if (this.showAllForums) {
            searchResults = (ArrayList) StringHelper.listOrderedBy(DaoManager.getSubforumDao().queryBuilder().where(SubforumDao.Properties.IsSubOnly.eq(false),
                    SubforumDao.Properties.IsSubscribe.eq(true), SubforumDao.Properties.Name.like("%" + keyword + "%")), new Property[]{SubforumDao.Properties.Name});
        } else {
            searchResults = (ArrayList) StringHelper.listOrderedBy(DaoManager.getSubforumDao().queryBuilder().where(SubforumDao.Properties.TapatalkForumId.eq(String.valueOf(this.forumStatus.getId())),
                    SubforumDao.Properties.IsSubOnly.eq(false),
                    SubforumDao.Properties.IsSubscribe.eq(true),
                    SubforumDao.Properties.Name.like("%" + keyword + "%")), new Property[]{SubforumDao.Properties.Name});
        }

        subscribedGroup.setTitle(activity.getString(R.string.subscribed_forums).toUpperCase());
        subscribedGroup.setItems(searchResults);
        // Re-adds the subscribed group if it was removed from the list.
        if (!getGroups().contains(subscribedGroup)) {
            getGroups().add(subscribedGroup);
        }

        notifyDataSetChanged();

        expandGroupOf(subscribedGroup);
    }

    /**
     * Expands the group at its current index; the group must be in the list, because indexOf
     * returns -1 otherwise.
     */
    private void expandGroupOf(SubforumGroup group) {
        if (!expandableManager.isGroupExpanded(getGroups().indexOf(group))) {
            expandableManager.expandGroup(getGroups().indexOf(group));
        }
    }

    public void setSelectionListener(SubforumSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the children of the first group whose subtitle equals name and sets whether its
     * rows draw as search results. Groups are expanded up to and including the match, so when no
     * subtitle matches, every group is expanded and nothing else changes.
     */
    public void updateGroup(String name, ArrayList<Subforum> subforums, boolean showingHeader) {
        for (int i = 0; i < getGroups().size(); i++) {
            expandableManager.expandGroup(i);
            if (getGroups().get(i).getSubtitle().equals(name)) {
                getGroups().get(i).setItems(subforums);
                getGroups().get(i).setShowingHeader(showingHeader);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * A new group is built on each call. Since equality compares type and title, an existing
     * recommended group is replaced, so the list gets at most one recommended group.
     */
    public void setRecommended(ArrayList<Subforum> recommended) {
        recommendedGroup = new SubforumGroup(subforumType);
        recommendedGroup.setTitle(activity.getString(R.string.recommended).toUpperCase());
        recommendedGroup.setItems(recommended);
        // indexOf uses equals, which matches the old recommended group by type 0 and the same
        // upper-cased title.
        int index = getGroups().indexOf(recommendedGroup);
        if (index < 0) {
            getGroups().add(recommendedGroup);
        } else {
            getGroups().set(index, recommendedGroup);
        }

        notifyDataSetChanged();

        expandGroupOf(recommendedGroup);
    }

    /**
     * Adds an id to the forums whose rows use the normal text colors. No notify is made, so rows
     * already bound keep their colors until they are rebound.
     */
    public void addForumId(String forumId) {
        if (forumIds == null) {
            forumIds = new ArrayList<>();
        }
        forumIds.add(forumId);
    }

    /**
     * Appends the loading row at the end of the list once; repeated calls do nothing while it is
     * shown.
     */
    public void showLoadingGroup() {
        if (!getGroups().contains(loadingGroup)) {
            getGroups().add(loadingGroup);
            notifyDataSetChanged();
        }
    }

    public void expandAll() {
        for (int i = 0; i < getGroups().size(); i++) {
            expandableManager.expandGroup(i);
        }
    }

    /**
     * Group types that double as view types; onCreateGroupViewHolder gives the loading layout to
     * LOADING_VIEW_TYPE and to any type other than the section and add-forum types.
     */
    static final int ADD_FORUM_VIEW_TYPE = 2;
    static final int LOADING_VIEW_TYPE = 1;

    /**
     * One section of the list: a type that is also its view type, a header title, a subtitle
     * holding a forum name for lookup and display, and the child items. Two groups are equal when
     * type and title match, which is how contains, indexOf and remove find the shared loading,
     * subscribed and recommended groups.
     */
    public class SubforumGroup {
        private int type = -1;

        /**
         * When true, the children are drawn as search results, and each row shows the group's
         * subtitle instead of the subforum name.
         */
        private boolean showingHeader;

        private String title = "";

        private String subtitle = "";

        /**
         * Raw list of Subforum objects, created empty on first read when unset, so getChildCount
         * never sees null.
         */
        private ArrayList items;

        public ArrayList getItems() {
            if (items == null) {
                items = new ArrayList();
            }
            return items;
        }

        public void setSubtitle(String forumName) {
            this.subtitle = forumName;
        }

        public void setItems(ArrayList items) {
            this.items = items;
        }

        public void setShowingHeader(boolean showingHeader) {
            this.showingHeader = showingHeader;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public int getType() {
            return type;
        }

        public boolean isShowingHeader() {
            return showingHeader;
        }

        public SubforumGroup(int type) {
            this.type = type;
        }

        public SubforumGroup(int type, String title) {
            this.type = type;
            this.title = title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof SubforumGroup) {
                SubforumGroup group = (SubforumGroup) o;
                return this.type == group.type && this.title.equals(group.title);
            }

            return false;
        }
    }

    /**
     * Creates the list lazily, so callers may use it before any group is added; the returned list
     * is the live one the adapter draws from.
     */
    public ArrayList<SubforumGroup> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    public void hideLoadingGroup() {
        if (getGroups().contains(loadingGroup)) {
            getGroups().remove(loadingGroup);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes by equals, so the current group with the recommended title is dropped.
     */
    public void hideRecommendedGroup() {
        if (getGroups().contains(recommendedGroup)) {
            getGroups().remove(recommendedGroup);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Groups without items, such as the loading and add-forum rows, count zero children.
        return getGroups().get(groupPosition).getItems().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Hash of title and type modulo 134217727. Negative hashes give negative ids. Groups of
        // the same type with equal titles share an id; the loading and add-forum groups, both
        // titled "", get 1 and 2.
        SubforumGroup group = getGroups().get(groupPosition);
        return (31L * group.getTitle().hashCode() + group.getType()) % 134217727L;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return getGroups().get(groupPosition).getType();
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Children take their group's type, so only section groups (type 0) bind children;
        // onCreateChildViewHolder builds a subforum row whatever the type.
        return getGroups().get(groupPosition).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == subforumType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.searchlist_sectiontitle_item, parent, false);
            vh = new SectionTitleViewHolder(view);
        } else if (viewType == ADD_FORUM_VIEW_TYPE) {
            View view = LayoutInflater.from(activity).inflate(R.layout.subforumlist_add_forum_layout, parent, false);
            vh = new AddForumViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.small_loading, parent, false);
            vh = new RecyclerView.ViewHolder(view) {
            };
        }

        return vh;
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.subforum_itemview, parent, false);
        RecyclerView.ViewHolder vh = new SubforumViewHolder(view);

        return vh;
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, final int groupPosition, int viewType) {
        if (viewType == subforumType) {
            SectionTitleViewHolder sectionTitleViewHolder = (SectionTitleViewHolder) holder;
            SubforumGroup subforumGroup = getGroups().get(groupPosition);
            // A section with no children hides its header text, so an empty group, such as a forum
            // with no matches, shows no title.
            if (StringUtils.isEmpty((Collection) subforumGroup.getItems())) {
                sectionTitleViewHolder.titleView.setVisibility(View.GONE);
                sectionTitleViewHolder.actionView.setVisibility(View.GONE);
            } else {
                sectionTitleViewHolder.titleView.setVisibility(View.VISIBLE);
                sectionTitleViewHolder.actionView.setVisibility(View.GONE);
                sectionTitleViewHolder.titleView.setText(subforumGroup.getTitle().toUpperCase());
                // The header is disabled so that it does not act as a selectable row.
                sectionTitleViewHolder.itemView.setEnabled(false);
                sectionTitleViewHolder.itemView.setBackgroundColor(
                        ThemeSettings.isLightTheme(activity)
                                ? activity.getResources().getColor(R.color.gray_e8)
                                : activity.getResources().getColor(R.color.background_gray_d));
            }
        } else if (viewType == ADD_FORUM_VIEW_TYPE) {
            AddForumViewHolder vh = (AddForumViewHolder) holder;
            vh.textView.setVisibility(View.VISIBLE);
            vh.textView.setText(activity.getString(R.string.add_forum_description));

            vh.iconView.setVisibility(View.VISIBLE);
            vh.iconView.setImageResource(R.drawable.global_add);

            // A new listener is set on each bind; its tap reaches the selection listener as the
            // "add_forum" marker.
            vh.itemView.setOnClickListener(new AddForumClickListener(this));
        }
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        if (viewType == subforumType) {
            SubforumViewHolder subforumViewHolder = (SubforumViewHolder) holder;
            // setItems must be given Subforum objects for section groups, since each child is cast
            // here.
            final Subforum subforum = (Subforum) getGroups().get(groupPosition).getItems().get(childPosition);

            // Groups filled by updateGroup with showingHeader true draw each child with the forum
            // name from the subtitle, instead of the subforum's own name and parent.
            final  boolean isSearchResult = getGroups().get(groupPosition).isShowingHeader();

            if (!isSearchResult) {
                final String parentsForumName = subforum.getParentForumName();

                subforumViewHolder.nameView.setText(subforum.getName());

                // Single-forum mode shows only the parent forum name; all-forums mode also colors
                // the texts by whether the subforum's forum is in forumIds.
                if (!showAllForums) {
                    if (!StringUtils.isEmpty((CharSequence) parentsForumName)) {
                        subforumViewHolder.descView.setVisibility(View.VISIBLE);
                        subforumViewHolder.descView.setText(parentsForumName);
                    } else {
                        subforumViewHolder.descView.setVisibility(View.GONE);
                    }
                } else {
                    if (StringUtils.isEmpty((CharSequence) parentsForumName)) {
                        subforumViewHolder.descView.setVisibility(View.GONE);
                    } else {
                        subforumViewHolder.descView.setVisibility(View.VISIBLE);
                        subforumViewHolder.descView.setText(subforum.getParentForumName());
                    }

                    // For example, a subforum with forum id "12" gets the normal colors when "12"
                    // came from getForumsWithFlag or addForumId, and gray a8 text otherwise.
                    if (forumIds != null && forumIds.contains(subforum.getTapatalkForumId())) {
                        subforumViewHolder.nameView.setTextColor(
                                ThemeSettings.isLightTheme(activity)
                                        ? activity.getResources().getColor(R.color.text_black_22)
                                        : activity.getResources().getColor(R.color.text_white));
                        subforumViewHolder.descView.setTextColor(activity.getResources().getColor(R.color.text_gray_99));
                    } else {
                        subforumViewHolder.nameView.setTextColor(activity.getResources().getColor(R.color.text_gray_a8));
                        subforumViewHolder.descView.setTextColor(activity.getResources().getColor(R.color.text_gray_a8));
                    }
                }

                // The subscribed icon is set or hidden on each bind because holders are recycled.
                if (subforum.isSubscribe()) {
                    subforumViewHolder.subscribedIcon.setVisibility(View.VISIBLE);
                    subforumViewHolder.subscribedIcon.setImageResource(R.drawable.topic_subscribed_icon);
                } else {
                    subforumViewHolder.subscribedIcon.setVisibility(View.GONE);
                }
            } else {
                String forumName = getGroups().get(groupPosition).getSubtitle();
                subforumViewHolder.nameView.setText(forumName);
                subforumViewHolder.descView.setVisibility(View.GONE);
            }

            // The logo is loaded even when the icon is hidden in single-forum mode; the
            // placeholder follows the theme.
            subforumViewHolder.iconView.setVisibility(showAllForums ? View.VISIBLE : View.GONE);
            ImageLoader.loadImage(subforum.getTapatalkForumLogo(), subforumViewHolder.iconView,
                    ThemeSettings.isLightTheme(activity) ? R.drawable.tapatalk_icon_gray : R.drawable.tapatalk_icon_gray_dark);

            subforumViewHolder.itemView.setOnClickListener(new SubforumClickListener(this, subforum));
        }
    }

    /**
     * Returning false stops taps from toggling groups; expansion comes from item manager calls
     * such as those in expandGroupOf, updateGroup and expandAll.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return false;
    }
}
