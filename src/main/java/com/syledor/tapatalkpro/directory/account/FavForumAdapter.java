/*
 * Adapts the followed-forums data source to an expandable, drag-capable RecyclerView that shows
 * forums either as list rows with their subforums as children or as grid tiles with no children,
 * plus "less tags" entries, large tips and spacers. FollowingForumsAdapter owns the items and
 * their positions; this adapter turns them into packed view types, stable ids and holders. It also
 * asks the RecyclerViewExpandableItemManager to expand forum groups that have subforums and are
 * not in the collapsed-key preference. Holders reference the adapter weakly and convert flat
 * adapter positions back to group and child positions before calling fragment-side listeners. A
 * move mode, tracked in movingPosition, makes any tap end the move through finishMove.
 */
package com.syledor.tapatalkpro.directory.account;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Expandable, group-draggable adapter. Groups come straight from dataSource, and children are the
 * subforums of a forum, shown only while childrenVisible is true. Child drag and child drop are
 * always refused; group drag depends on movingPosition.
 */
public class FavForumAdapter extends AbstractExpandableItemAdapter
    implements ExpandableDraggableItemAdapter {

  /**
   * Expands groups and converts flat adapter positions to packed group/child positions; every
   * notify call for groups goes through it rather than the plain adapter.
   */
  private RecyclerViewExpandableItemManager expandManager;

  private FollowingForumsAdapter dataSource;
  private RecyclerView.LayoutManager layoutManager;
  private Activity activity;

  private LayoutInflater inflater;
  private OnGroupClickListener groupClickListener;
  private OnGroupLongClickListener groupLongClickListener;
  private OnChildClickListener childClickListener;
  private OnChildLongClickListener childLongClickListener;
  private OnGroupMovedListener moveListener;

  /**
   * Chooses list mode (true, type flag 256, subforums as children) or grid mode (false, type flag
   * 512, no children); starts in grid mode.
   */
  private boolean childrenVisible = false;

  /**
   * True only for a list-mode forum row (type 1|256) that has at least one subforum and whose
   * forum key is absent from the collapsed-forum preference. Grid tiles, tips, spacers and "less
   * tags" rows are never expanded.
   */
  public boolean shouldExpandGroup(int groupPosition) {
    // 257: forum row in list mode
    if (getGroupItemViewType(groupPosition) != 257) return false;
    // The cast is safe here because type 257 is only returned for rows that are not "less tags",
    // header or tip rows.
    TapatalkForum forum = (TapatalkForum) dataSource.getItem(groupPosition);
    return hasChildren(groupPosition)
        && !PreferenceUtil.getCollapsedForumKeys(activity)
            .contains(PreferenceUtil.getForumKey(forum.getId()));
  }

  @Deprecated
  public boolean isMoving() {
    // movingPosition is -1 whenever no row is in move mode.
    return movingPosition != -1;
  }

  public FavForumAdapter(
      Activity activity,
      FollowingForumsAdapter dataSource,
      RecyclerViewExpandableItemManager expandManager) {
    this.activity = activity;
    inflater = LayoutInflater.from(this.activity);
    this.expandManager = expandManager;
    this.dataSource = dataSource;
    // Stable ids let the expandable manager and item animators track rows across
    // notifyDataSetChanged; getGroupId and getChildId supply them.
    setHasStableIds(true);
  }

  private void expandIfNeeded(int i) {
    // Called for one group at a time; a group that should stay collapsed is left in whatever state
    // it already has.
    if (shouldExpandGroup(i)) expandManager.expandGroup(i);
  }

  /**
   * Returns -1 when the view has no holder or its position is NO_POSITION, for example while the
   * row is being removed. Otherwise the flat position is packed into a group/child pair and the
   * child part is extracted, which is also -1 for a group row.
   */
  public int getChildPosition(View view) {
    RecyclerView.ViewHolder holder = RecyclerViewAdapterUtils.getViewHolder(view);
    if (holder == null) return -1;
    int flatPosition = holder.getAdapterPosition();
    if (flatPosition == RecyclerView.NO_POSITION) return -1;
    return RecyclerViewExpandableItemManager.getPackedPositionChild(
        expandManager.getExpandablePosition(flatPosition));
  }

  /**
   * Same lookup as getChildPosition, but keeps the group half of the packed position, so a child
   * row yields its parent's group index.
   */
  public int getGroupPosition(View view) {
    RecyclerView.ViewHolder holder = RecyclerViewAdapterUtils.getViewHolder(view);
    if (holder == null) return -1;
    int flatPosition = holder.getAdapterPosition();
    if (flatPosition == RecyclerView.NO_POSITION) return -1;
    return RecyclerViewExpandableItemManager.getPackedPositionGroup(
        expandManager.getExpandablePosition(flatPosition));
  }

  public ForumListItem removeGroup(int groupPosition, View view) {
    // When a view is given, its live position replaces the passed index, so a stale index captured
    // earlier cannot remove the wrong forum.
    if (view != null) groupPosition = getGroupPosition(view);

    // Returns null without touching the data when the position is unknown (-1).
    if (groupPosition < 0) return null;
    // The data is removed before the manager is notified, so the manager's group count already
    // matches the data when the removal animates.
    ForumListItem item = dataSource.removeForum(groupPosition);
    expandManager.notifyGroupItemRemoved(groupPosition);
    return item;
  }

  public ArrayList<ForumListItem> getForums() {
    return dataSource.getForums();
  }

  public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
    this.layoutManager = layoutManager;
  }

  public void setMoveListener(OnGroupMovedListener moveListener) {
    this.moveListener = moveListener;
  }

  public void setChildClickListener(OnChildClickListener childClickListener) {
    this.childClickListener = childClickListener;
  }

  public void setChildLongClickListener(OnChildLongClickListener childLongClickListener) {
    this.childLongClickListener = childLongClickListener;
  }

  public void setGroupClickListener(OnGroupClickListener groupClickListener) {
    this.groupClickListener = groupClickListener;
  }

  public void setGroupLongClickListener(OnGroupLongClickListener groupLongClickListener) {
    this.groupLongClickListener = groupLongClickListener;
  }

  /**
   * The two list arguments are not read here; the data must already be in dataSource. Runs the
   * expansion pass over every group, then refreshes all rows.
   */
  public void updateData(ArrayList<ForumListItem> noAccountForums, ArrayList<ForumListItem> tips) {
    for (int i = 0; i < dataSource.getItemCount(); i++) {
      expandIfNeeded(i);
    }
    notifyDataSetChanged();
  }

  public void setChildrenVisible(boolean enable) {
    // Returning early on no change avoids a full refresh and a redundant expansion pass.
    if (childrenVisible == enable) return;
    childrenVisible = enable;
    // Flipping the mode changes every group's view type (256 versus 512) and child count, so a
    // full refresh is needed. The expansion loop afterwards can only expand anything when enable
    // is true, because shouldExpandGroup requires type 257.
    notifyDataSetChanged();
    for (int i = 0; i < dataSource.getItemCount(); i++) {
      expandIfNeeded(i);
    }
  }

  @Override
  public int getGroupCount() {
    return dataSource.getItemCount();
  }

  @Override
  public int getChildCount(int groupPosition) {
    // In grid mode every group reports zero children, so no subforum rows exist at all.
    return childrenVisible ? dataSource.getSubforumCount(groupPosition) : 0;
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Header rows and rows after the forums have no forum id, so their item's hashCode is used
    // instead.
    if (dataSource.isAfterForums(groupPosition) || groupPosition < dataSource.getHeaderCount())
      return dataSource.getItem(groupPosition).hashCode() % 134217727L;
    // Forum ids are spaced by 10000 so child ids can add the subforum id, e.g. forum 5 gives
    // 50000. The result is then reduced by the fixed modulus.
    return ((TapatalkForum) dataSource.getItem(groupPosition)).getId() * 10000 % 134217727L;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Fixed-position rows have no subforums, so they all share child id 0.
    if (dataSource.isFixedPosition(groupPosition)) {
      return 0;
    }
    TapatalkForum forum = (TapatalkForum) dataSource.getItem(groupPosition);
    if (forum == null) return 0;
    Subforum subforum = (Subforum) dataSource.getSubforum(groupPosition, childPosition);
    // A missing subforum falls back to the parent's own id, e.g. forum 5 gives 50000.
    if (subforum == null) return forum.getId() * 10000 % 134217727L;
    int subforumId = 0;
    try {
      // Numeric subforum ids are added directly: forum 5 with subforum "12" gives 50012.
      subforumId = Integer.valueOf(subforum.getSubforumId());
    } catch (NumberFormatException exception) {
      // Non-numeric ids fall back to their string hash reduced to the range -9999..9999, so they
      // stay within the 10000 slot of their forum.
      subforumId = (subforum.getSubforumId().hashCode()) % 10000;
    }
    return (forum.getId() * 10000 + subforumId) % 134217727L;
  }

  // Base types: 1 forum, 2 "less tags" entry, 4 large tip, 32 spacer.
  // 256 is added when children are visible (list), 512 otherwise (grid).
  @Override
  public int getGroupItemViewType(int groupPosition) {
    // A row counts as "less tags" either by its position or because the item itself equals the
    // string "less_tags".
    if (dataSource.isLessTagsPosition(groupPosition) || dataSource.getItem(groupPosition).equals("less_tags")) {
      return 2 | (childrenVisible ? 256 : 512);
    } else if (dataSource.isHeaderRow(groupPosition)) {
      // Header rows and tip rows get plain types with no list/grid flag, so their holders are the
      // same in both modes.
      return 4;
    } else if (dataSource.isTipPosition(groupPosition)) {
      return 32;
    }
    return 1 | (childrenVisible ? 256 : 512);
  }

  public int getGroupType(int groupPosition) {
    // Strips the list (0x100) and grid (0x200) flags and leaves the base type, e.g. 257 and 513
    // both give 1, and 258 gives 2.
    return getGroupItemViewType(groupPosition) & ~0x100 & ~0x200;
  }

  public Object getGroup(int groupPosition) {
    return dataSource.getItem(groupPosition);
  }

  @Override
  public int getChildItemViewType(int groupPosition, int childPosition) {
    int type = getGroupItemViewType(groupPosition);
    // Children use the group's base type, so a forum's subforums are type 1 and other groups keep
    // 2, 4 or 32.
    int pureType = type & (~0x100) & ~0x200;
    if (pureType == 1) {
      try {
        // Only the first character decides; an empty or null name throws, is logged, and falls
        // back to the base type.
        Subforum subforum = (Subforum) dataSource.getSubforum(groupPosition, childPosition);
        // Hebrew and Arabic names are shown right-to-left
        if (subforum.getName().charAt(0) >= 1424 && subforum.getName().charAt(0) <= 1791)
          return 8;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return pureType;
  }

  @Override
  public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
    // Any view type not listed here leaves retval null. Child type 8 never reaches this method
    // because it is created through onCreateChildViewHolder.
    RecyclerView.ViewHolder retval = null;
    // List-mode forum row (1|256). Theme-dependent icons and the floating move-mode backgrounds
    // are set once here rather than on every bind.
    if (viewType == 257) {
      View view = inflater.inflate(R.layout.fav_forum_item, parent, false);
      GroupViewHolder holder =
          new GroupViewHolder(view, this, groupClickListener, groupLongClickListener);
      holder.moreView.setImageResource(
          ThemeUtil.getResIdByTheme(
              activity,
              R.drawable.cardview_moreicon_s,
              R.drawable.cardview_moreicon_s_dark));
      holder.floatingTopView.setBackgroundResource(
          ThemeUtil.getResIdByTheme(
              activity,
              R.drawable.list_item_floating_top,
              R.drawable.list_item_floating_top_dark));
      holder.floatingBottomView.setBackgroundResource(
          ThemeUtil.getResIdByTheme(
              activity,
              R.drawable.list_item_floating_bottom,
              R.drawable.list_item_floating_bottom_dark));
      retval = holder;
    } else if (viewType == 513) {
      View view = inflater.inflate(R.layout.fav_forum_grid_item, parent, false);
      GridViewHolder holder =
          new GridViewHolder(view, this, groupClickListener, groupLongClickListener);
      holder.logoView.setImageResource(R.drawable.tapatalk_icon_gray);
      retval = holder;
    } else if (viewType == 258) {
      View view = inflater.inflate(R.layout.fav_forum_item, parent, false);
      GroupViewHolder holder =
          new GroupViewHolder(view, this, groupClickListener, groupLongClickListener);
      holder.logoView.setImageResource(
          ThemeUtil.getResIdByTheme(activity,R.drawable.menu_add_more, R.drawable.menu_add_more_dark));
      holder.logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      holder.moreView.setImageDrawable(null);
      holder.floatingBottomView.setVisibility(View.GONE);
      holder.floatingTopView.setVisibility(View.GONE);
      holder.titleView.setText(activity.getString(R.string.forum_list_no_account_action));
      retval = holder;
    } else if (viewType == 514) {
      View view = inflater.inflate(R.layout.fav_forum_grid_item, parent, false);
      GridViewHolder holder =
          new GridViewHolder(view, this, groupClickListener, groupLongClickListener);
      holder.logoView.setImageResource(
          ThemeUtil.getResIdByTheme(activity,R.drawable.menu_add_more, R.drawable.menu_add_more_dark));
      holder.logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      holder.nameView.setText(activity.getString(R.string.forum_list_no_account_action));
      retval = holder;
    } else if (viewType == 4) {
      View view = inflater.inflate(R.layout.large_tip_layout, parent, false);
      LargeTipViewHolder holder =
          new LargeTipViewHolder(view, this, groupClickListener, groupLongClickListener);

      retval = holder;
    } else if (viewType == 32) {
      // The spacer layout is sized and coloured by SpacerViewHolder itself.
      View view = inflater.inflate(R.layout.me_linear, parent, false);

      retval = new SpacerViewHolder(view);
    }
    return retval;
  }

  @Override
  public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
    // Every child type, including 8, uses the same subforum row layout; only the bound name
    // differs.
    View view = inflater.inflate(R.layout.subscribe_forum_item, parent, false);

    return new ChildViewHolder(view, this, childClickListener, childLongClickListener);
  }

  @Override
  public boolean onCheckCanExpandOrCollapseGroup(
      RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
    // Refusing here stops taps from toggling groups; expansion changes only through expandIfNeeded
    // and the manager.
    return false;
  }

  @Override
  public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
    // Only forum rows (257 and 513) are bound. The other types keep what onCreateGroupViewHolder
    // set.
    if (viewType == 257) {
      GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
      Object group = dataSource.getItem(groupPosition);
      if (group instanceof TapatalkForum) {
        TapatalkForum tapatalkForum = (TapatalkForum) group;

        groupViewHolder.titleView.setText(tapatalkForum.getName());

        // Locally created forums have no remote icon or type, so they get the gray placeholder and
        // no board badge.
        if (tapatalkForum.isLocalCreatedForum()) {
          groupViewHolder.logoView.setImageResource(R.drawable.tapatalk_icon_gray);
          groupViewHolder.proBoardView.setVisibility(View.GONE);
        } else {
          ImageLoader.loadImage(tapatalkForum.getIconUrl(),
              groupViewHolder.logoView, R.drawable.tapatalk_icon_gray);
          // The board badge appears only when the type string is exactly "proboards"; an empty
          // type hides it.
          if(!StringUtils.isEmpty(tapatalkForum.getType()) && tapatalkForum.getType().equals("proboards")) {
            groupViewHolder.proBoardView.setVisibility(View.VISIBLE);
          } else {
            groupViewHolder.proBoardView.setVisibility(View.GONE);
          }
        }

        groupViewHolder.titleView.setCompoundDrawablePadding(10);

        boolean toExpand;
        // The row in move mode shows the floating top and bottom borders and a move icon instead
        // of the menu icon. Every other row is reset explicitly, because recycled holders may
        // still carry move-mode visuals.
        if (groupPosition == movingPosition) {
          groupViewHolder.floatingTopView.setVisibility(View.VISIBLE);
          groupViewHolder.floatingBottomView.setVisibility(View.VISIBLE);
          groupViewHolder.moreView.setImageResource(
              ThemeUtil.getResIdByTheme(activity,
                    R.drawable.cardview_moveicon,
                    R.drawable.cardview_moveicon_dark));
        } else {
          groupViewHolder.floatingTopView.setVisibility(View.GONE);
          groupViewHolder.floatingBottomView.setVisibility(View.GONE);
          groupViewHolder.moreView.setImageResource(
              ThemeUtil.getResIdByTheme(activity,
                  R.drawable.cardview_moreicon_s,
                  R.drawable.cardview_moreicon_s_dark));
        }
        int dragState = groupViewHolder.getDragStateFlags();

        // toExpand is true when bit 2 of the drag flags is set or bit 1 is clear. For example,
        // flags 0 give true, 1 give false and 3 give true.
        if (((dragState & 2) != 0)
            || ((dragState & 1) == 0)) {
          toExpand = true;
        } else {
          toExpand = false;
        }

        // The enlarged appearance is applied only to the row in move mode when toExpand holds;
        // every other row is reset to normal scale.
        applyScaleAnimation(
            groupViewHolder.itemView, true, groupPosition == movingPosition && toExpand);
      }
    } else if (viewType == 513) {
      GridViewHolder gridViewHolder = (GridViewHolder) holder;
      Object group = dataSource.getItem(groupPosition);
      if (group instanceof TapatalkForum) {
        TapatalkForum forum = (TapatalkForum) group;

        gridViewHolder.nameView.setText(forum.getName());

        // The local-forum branch sets only the placeholder icon and does not call
        // applyScaleAnimation.
        if (forum.isLocalCreatedForum()) {
          gridViewHolder.logoView.setImageResource(R.drawable.tapatalk_icon_gray_grid);
        } else {
          // CENTER_CROP is set before loading so the downloaded icon fills the tile; the "less
          // tags" tile uses CENTER_INSIDE instead.
          gridViewHolder.logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          ImageLoader.loadImage(forum.getIconUrl(),
              gridViewHolder.logoView, R.drawable.tapatalk_icon_gray_grid);
          int dragState = gridViewHolder.getDragStateFlags();
          boolean toExpand =
              ((dragState & 2) != 0)
                  || (dragState & 1) == 0;

          applyScaleAnimation(
              gridViewHolder.itemView, false, groupPosition == movingPosition && toExpand);
        }
      }
    }
  }

  @Override
  public void onBindChildViewHolder(
      RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
    ChildViewHolder childViewHolder = (ChildViewHolder) holder;
    // The name is set only for subforums of an expandable list-mode forum. This also guards the
    // cast, because getSubforum is reached only for forum groups.
    if (shouldExpandGroup(groupPosition)
        && (getGroupType(groupPosition) == 1 || viewType == 8)) {
      Subforum subforum = (Subforum) dataSource.getSubforum(groupPosition, childPosition);
      childViewHolder.nameView.setText(subforum.getName());
    }
  }

  @Deprecated private int lastMovedPosition = 0;

  @Override
  public boolean onCheckChildCanStartDrag(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y) {
    return false;
  }

  @Override
  public boolean onCheckGroupCanStartDrag(RecyclerView.ViewHolder holder, int groupPosition, int x, int y) {
    // Only the row currently in move mode can be dragged; with no move mode (-1) no group drag
    // starts.
    return movingPosition != -1 && groupPosition == movingPosition;
  }

  @Override
  public boolean onCheckGroupCanDrop(int draggingPosition, int dropPosition) {
    // The drop target must lie within the forum block. For example, 1 header and 3 forums allow
    // drop positions 1 to 3, which keeps forums away from headers and tips.
    return dropPosition < dataSource.getForums().size() + dataSource.getHeaderCount() && dropPosition >= dataSource.getHeaderCount();
  }

  @Override
  public void onGroupDragStarted(int position) {}

  @Override
  public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {}

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    // Resets scale, alpha and elevation so a recycled holder never shows the enlarged move-mode
    // look on another row.
    applyScaleAnimation(holder.itemView, false, false);
  }

  @Override
  public ItemDraggableRange onGetGroupItemDraggableRange(
      RecyclerView.ViewHolder holder, int groupPosition) {
    ItemDraggableRange range = null;
    // With neither headers nor tips the range stays null and dragging is not limited to a range.
    // Otherwise the range covers rows from the first one after the headers to the last one before
    // the tips. For example, 1 header, 6 items and 1 tip give start 1 and end 6-1=5, so the range
    // is 1 to 4.
    if (dataSource.getTipCount() != 0 || dataSource.getHeaderCount() != 0) {
      int start = dataSource.getHeaderCount();
      int end = dataSource.getItemCount() - dataSource.getTipCount();
      range = new ItemDraggableRange(start, end - 1);
    }

    return range;
  }

  @Override
  public ItemDraggableRange onGetChildItemDraggableRange(
      RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
    // Children are never draggable, so no child range is needed.
    return null;
  }

  @Override
  public void onChildDragStarted(int groupPosition, int childPosition) {}

  @Override
  public boolean onCheckChildCanDrop(
      int draggingGroupPosition,
      int draggingChildPosition,
      int dropGroupPosition,
      int dropChildPosition) {
    return false;
  }

  @Override
  public void onChildDragFinished(
      int fromGroupPosition,
      int fromChildPosition,
      int toGroupPosition,
      int toChildPosition,
      boolean result) {}

  @Override
  public void onMoveChildItem(
      int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {}

  @Override
  public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
    // The data is reordered before finishMove, so the change notice refers to the forum's new
    // position. moveListener must be a FollowingGroupsFragment.GroupMovedHandler, or the cast
    // throws.
    dataSource.moveForum(fromGroupPosition, toGroupPosition);
    // Passing the target position makes finishMove refresh the row at its new place rather than
    // the stale movingPosition.
    finishMove(toGroupPosition);
    if (moveListener != null) {
      WeakReference<FollowingGroupsFragment> fragmentRef =
          ((FollowingGroupsFragment.GroupMovedHandler) moveListener).fragmentRef;
      if (fragmentRef != null) {
        FollowingGroupsFragment fragment = fragmentRef.get();
        if (fragment != null) fragment.onForumsReordered();
      }
    }
  }

  public boolean hasChildren(int groupPosition) {
    // Only base type 1 (a forum) can have children; headers, tips, spacers and "less tags" rows
    // never do, whatever the data source reports.
    if (getGroupType(groupPosition) != 1) return false;
    return dataSource.getSubforumCount(groupPosition) > 0;
  }

  /**
   * Index of the group in move mode, or -1 when no move is active. It gates drag start, move-mode
   * visuals and the click-to-finish behaviour of every holder.
   */
  @Deprecated private int movingPosition = -1;

  @Deprecated
  private void applyScaleAnimation(View view, boolean list, boolean toExpand) {

    // The values are set immediately, not animated. Lists enlarge by 5% and grid tiles by 20%,
    // with slight transparency and a raised elevation. The reset branch restores exactly 1.0
    // scale, full opacity and zero elevation.
    if (toExpand) {
      final float scale = list ? 1.05f : 1.2f;
      ViewCompat.setScaleX(view, scale);
      view.setScaleY(scale);
      view.setAlpha(0.95f);
      ViewCompat.setElevation(view, 2);
    } else {
      ViewCompat.setScaleX(view, 1.0f);
      view.setScaleY(1.0f);
      ViewCompat.setElevation(view, 0);
      view.setAlpha(1.0f);
    }
  }

  @Deprecated
  public void finishMove(int position) {
    // The expansion pass is posted so it runs after the current call stack, once the move and its
    // change notice have been handled. Only forum groups (type 1) are checked.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < dataSource.getItemCount(); i++) {
          if (getGroupType(i) == 1) expandIfNeeded(i);
        }
      }
    });
    // -1 means "the row in move mode", as used by the click handlers that do not know the target
    // position.
    if (position == -1) position = movingPosition;
    // movingPosition is cleared before the change notice, so the rebind draws the row in its
    // normal state and drag start is refused again.
    movingPosition = -1;
    expandManager.notifyGroupItemChanged(position);
  }

  public interface OnGroupClickListener {
    void onGroupClick(View view, int position, int flags);
  }

  /**
   * Marker type; onMoveGroupItem casts it to FollowingGroupsFragment.GroupMovedHandler to reach
   * the fragment.
   */
  public interface OnGroupMovedListener {}

  public interface OnGroupLongClickListener {
    boolean onGroupLongClick(View view, int position, int flags);
  }

  /**
   * Marker type; the child holder casts it to FollowingGroupsFragment.ChildClickHandler to reach
   * its activity and fragment references.
   */
  public interface OnChildClickListener {}

  /**
   * Marker type; the child holder casts it to FollowingGroupsFragment.ChildLongClickHandler to
   * reach its fragment reference.
   */
  public interface OnChildLongClickListener {}

  /**
   * Stores the expand-state flags that the expandable manager writes into each group holder, so
   * group holders do not each repeat that bookkeeping.
   */
  abstract static class BaseViewHolder extends AbstractDraggableItemViewHolder
      implements ExpandableItemViewHolder {
    private int expandStateFlags;

    public BaseViewHolder(View view) {
      super(view);
    }

    @Override
    public int getExpandStateFlags() {
      return expandStateFlags;
    }

    @Override
    public void setExpandStateFlags(int flags) {
      expandStateFlags = flags;
    }
  }

  /**
   * The adapter is held weakly, so click handlers do not keep it alive after the list is gone. The
   * click listener must be a FollowingGroupsFragment.ForumHolder and the long-click listener a
   * GroupLongClickHandler, or the casts throw.
   */
  static class GroupViewHolder extends BaseViewHolder {

    /**
     * proBoardView is the badge shown only for "proboards" forums.
     */
    ImageView logoView, proBoardView;

    TextView titleView;

    /**
     * Visible only while this row is in move mode; otherwise it is hidden on each bind.
     */
    @Deprecated View floatingTopView;

    @Deprecated View floatingBottomView;

    OnGroupClickListener clickListener = null;
    OnGroupLongClickListener longClickListener = null;
    ImageView moreView;
    WeakReference<FavForumAdapter> owner;

    public GroupViewHolder(
        View view,
        FavForumAdapter adapter,
        OnGroupClickListener clickListener,
        OnGroupLongClickListener longClickListener) {
      super(view);
      // A weak reference, so callbacks find the adapter gone and return early instead of keeping
      // it in memory.
      this.owner = new WeakReference<FavForumAdapter>(adapter);
      this.clickListener = clickListener;
      this.longClickListener = longClickListener;
      logoView = view.findViewById(R.id.favforum_forum_logo_iv);
      proBoardView = view.findViewById(R.id.favforum_pro_board_iv);
      titleView = view.findViewById(R.id.favforum_forum_title_tv);
      View containerView = view.findViewById(R.id.favforum_item_layout);
      moreView = view.findViewById(R.id.favforum_more_iv);
      floatingTopView = view.findViewById(R.id.favforum_floating_top_view);
      floatingBottomView = view.findViewById(R.id.favforum_floating_bottom_view);
      ImageView forum_icon = view.findViewById(R.id.forum_icon);
      ImageView blog_icon = (ImageView) view.findViewById(R.id.blog_icon);
      ImageView chatroom_icon = (ImageView) view.findViewById(R.id.chatroom_icon);
      View topDivider = view.findViewById(R.id.favforum_item_divider_top);
      View bottomDivider = view.findViewById(R.id.favforum_item_divider_bottom);

      view.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Each handler checks its listener and the adapter first. In move mode a tap only
              // ends the move and is consumed. Otherwise the live group position and full view
              // type (e.g. 257) are passed on, so a row that is being removed (-1) is ignored.
              if (clickListener == null) return;
              if (owner == null || owner.get() == null) return;

              if (owner.get().movingPosition != -1) {
                owner.get().finishMove(-1);
                return;
              }

              int position = owner.get().getGroupPosition(v);
              if (position == -1) return;
              int type = owner.get().getGroupItemViewType(position);
              ((FollowingGroupsFragment.ForumHolder) clickListener).onGroupClick(v, position, type);
            }
          });
      view.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              // Returns false, so the system does not treat the long press as handled, whenever
              // there is no listener, no adapter or no position. While moving, the press ends the
              // move and returns true.
              if (longClickListener == null) return false;
              if (owner == null || owner.get() == null) return false;

              if (owner.get().movingPosition != -1) {
                owner.get().finishMove(-1);
                return true;
              }

              int position = owner.get().getGroupPosition(v);
              if (position == -1) return false;
              int type = owner.get().getGroupItemViewType(position);
              return ((FollowingGroupsFragment.GroupLongClickHandler) longClickListener)
                  .onGroupLongClick(v, position, type);
            }
          });
      // The menu icon gets the same handlers as the whole row, so it reports the same position and
      // type to the same listeners.
      moreView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              if (clickListener == null) return;
              if (owner == null || owner.get() == null) return;

              if (owner.get().movingPosition != -1) {
                owner.get().finishMove(-1);
                return;
              }

              int position = owner.get().getGroupPosition(v);
              if (position == -1) return;
              int type = owner.get().getGroupItemViewType(position);
              ((FollowingGroupsFragment.ForumHolder) clickListener).onGroupClick(v, position, type);
            }
          });
      moreView.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              if (longClickListener == null) return false;
              if (owner == null || owner.get() == null) return false;

              if (owner.get().movingPosition != -1) {
                owner.get().finishMove(-1);
                return true;
              }

              int position = owner.get().getGroupPosition(v);
              if (position == -1) return false;
              int type = owner.get().getGroupItemViewType(position);
              return ((FollowingGroupsFragment.GroupLongClickHandler) longClickListener)
                  .onGroupLongClick(v, position, type);
            }
          });
    }

    @Override
    public ExpandableItemState getExpandState() {
      // Always null for this holder type.
      return null;
    }
  }

  static class GridViewHolder extends BaseViewHolder {
    ImageView logoView;
    TextView nameView;
    OnGroupClickListener clickListener =null;
    OnGroupLongClickListener longClickListener = null;
    WeakReference<FavForumAdapter> owner;

    public GridViewHolder(
        View view,
        FavForumAdapter adapter,
        OnGroupClickListener clickListener,
        OnGroupLongClickListener longClickListener) {
      super(view);
      this.owner = new WeakReference<>(adapter);
      this.clickListener = clickListener;
      this.longClickListener = longClickListener;
      // setClipToOutline exists only from API 21, so older devices draw the tile unclipped.
      if (Build.VERSION.SDK_INT >= 21) {
        view.setClipToOutline(true);
      }
      // Grid tiles reuse view ids from the tag item layout for their icon and name.
      logoView = view.findViewById(R.id.ob_tag_item_image);
      nameView = view.findViewById(R.id.ob_tag_item_text);
      view.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Same rules as the list row: end move mode first, ignore unknown positions, then
              // report the group position and full view type (e.g. 513).
              if (clickListener == null) return;
              if (owner == null || owner.get() == null) return;

              if (owner.get().movingPosition != -1) {
                owner.get().finishMove(-1);
                return;
              }

              int position = owner.get().getGroupPosition(v);
              if (position == -1) return;
              int type = owner.get().getGroupItemViewType(position);
              ((FollowingGroupsFragment.ForumHolder) clickListener).onGroupClick(v, position, type);
            }
          });
      view.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              if (longClickListener == null) return false;
              if (owner == null || owner.get() == null) return false;

              if (owner.get().movingPosition != -1) {
                owner.get().finishMove(-1);
                return true;
              }

              int position = owner.get().getGroupPosition(v);
              if (position == -1) return false;
              int type = owner.get().getGroupItemViewType(position);
              return ((FollowingGroupsFragment.GroupLongClickHandler) longClickListener)
                  .onGroupLongClick(v, position, type);
            }
          });
    }

    @Override
    public ExpandableItemState getExpandState() {
      return null;
    }
  }

  /**
   * Holder for subforum rows. It reads the fragment's data directly instead of routing through the
   * adapter.
   */
  static class ChildViewHolder extends AbstractExpandableItemViewHolder {

    View rowView;
    TextView nameView;
    OnChildClickListener childClickListener = null;
    OnChildLongClickListener childLongClickListener = null;

    WeakReference<FavForumAdapter> owner;

    public ChildViewHolder(
        View view,
        FavForumAdapter adapter,
        OnChildClickListener childClickListener,
        OnChildLongClickListener childLongClickListener) {
      super(view);
      this.owner = new WeakReference<FavForumAdapter>(adapter);
      this.childClickListener = childClickListener;
      this.childLongClickListener = childLongClickListener;
      rowView = view;
      nameView = rowView.findViewById(R.id.subforum_item_forum_name_tv);
      View topDivider = view.findViewById(R.id.subforum_item_divider);
      View bottomDivider = view.findViewById(R.id.subforum_bottom_divider);
      ImageView icon = rowView.findViewById(R.id.subforum_item_icon);

      rowView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Opens a subforum only when both positions resolve, the listener's activity and
              // fragment are still alive, and the child type is 1 or 8; otherwise the tap is
              // silently dropped.
              if (childClickListener == null) return;
              if (owner == null || owner.get() == null) return;

              if (owner.get().movingPosition != -1) {
                owner.get().finishMove(-1);
                return;
              }

              int groupPosition = owner.get().getGroupPosition(v);
              int childPosition = owner.get().getChildPosition(v);
              if (groupPosition != -1 && childPosition != -1) {
                int type = owner.get().getChildItemViewType(groupPosition, childPosition);
                FollowingGroupsFragment.ChildClickHandler listener =
                    (FollowingGroupsFragment.ChildClickHandler) childClickListener;
                if (listener.activityRef != null
                    && listener.fragmentRef != null
                    && listener.activityRef.get() != null) {
                  FollowingGroupsFragment fragment = listener.fragmentRef.get();
                  // 1: subforum, 8: right-to-left subforum
                  if (fragment != null && (type == 1 || type == 8)) {
                    TapatalkForum forum =
                        (TapatalkForum) fragment.followingAdapter.getItem(groupPosition);
                    Subforum subforum =
                        (Subforum)
                            fragment.followingAdapter.getSubforum(groupPosition, childPosition);
                    if (forum != null && subforum != null) {
                      TapatalkTracker.getInstance()
                          .trackKeyValue(
                              "Following View: Click Subforum",
                              "Type",
                              subforum.isCategory().booleanValue() ? "Category" : "SubForum");
                      // The subforum inherits its parent forum's id when it has none, so later
                      // screens can tie it to the forum.
                      if (StringUtils.isEmpty(subforum.getTapatalkForumId()) && forum.getId() != null) {
                        subforum.setTapatalkForumId(String.valueOf(forum.getId()));
                      }
                      SubForumActivity.startWithSubforumName(fragment.getActivity(), forum, subforum.getName());
                    }
                  }
                }
              }
            }
          });

      rowView.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

              // Offers to unsubscribe from the pressed subforum and reports the press as handled
              // only in that case. A press that only ends move mode also returns true.
              if (childLongClickListener == null) return false;
              if (owner == null || owner.get() == null) return false;

              if (owner.get().movingPosition != -1) {
                owner.get().finishMove(-1);
                return true;
              }

              int groupPosition = owner.get().getGroupPosition(v);
              int childPosition = owner.get().getChildPosition(v);
              if (groupPosition != -1 && childPosition != -1) {
                int type = owner.get().getChildItemViewType(groupPosition, childPosition);
                WeakReference<FollowingGroupsFragment> fragmentRef =
                    ((FollowingGroupsFragment.ChildLongClickHandler) childLongClickListener)
                        .fragmentRef;
                if (fragmentRef != null) {
                  FollowingGroupsFragment fragment = fragmentRef.get();
                  if (fragment != null && (type == 1 || type == 8)) {
                    fragment.confirmUnsubscribeSubforum(v, groupPosition, childPosition);
                    return true;
                  }
                }
              }
              return false;
            }
          });
    }
  }

  @Deprecated
  static class LargeTipViewHolder extends BaseViewHolder {

    ImageView closeIcon;
    OnGroupClickListener clickListener = null;
    WeakReference<FavForumAdapter> owner;

    public LargeTipViewHolder(
        View view,
        FavForumAdapter adapter,
        OnGroupClickListener clickListener,
        OnGroupLongClickListener longClickListener) {
      super(view);
      this.owner = new WeakReference<FavForumAdapter>(adapter);
      this.clickListener = clickListener;

      ImageView icon = view.findViewById(R.id.large_tip_icon);
      TextView text = view.findViewById(R.id.large_tip_text);
      this.closeIcon = view.findViewById(R.id.large_tip_close_icon);

      this.closeIcon.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The close tap is reported as a group click with the tip's view type (4), after the
              // same move-mode and position checks as the other holders.
              if (clickListener == null) return;
              if (owner == null || owner.get() == null) return;

              if (owner.get().movingPosition != -1) {
                owner.get().finishMove(-1);
                return;
              }

              int position = owner.get().getGroupPosition(v);
              if (position == -1) return;
              int type = owner.get().getGroupItemViewType(position);
              ((FollowingGroupsFragment.ForumHolder) clickListener).onGroupClick(v, position, type);
            }
          });
    }

    @Override
    public ExpandableItemState getExpandState() {
      // Unlike the forum holders, this returns a fresh state object carrying the stored flags.
      ExpandableItemState state = new ExpandableItemState();
      state.setFlags(super.getExpandStateFlags());
      return state;
    }
  }

  /**
   * A fixed 12dp band, tinted for light or dark theme, placed between sections. Its click handler
   * does nothing.
   */
  private static class SpacerViewHolder extends BaseViewHolder implements View.OnClickListener {
    View spacerView;

    public SpacerViewHolder(View itemView) {
      super(itemView);
      spacerView = itemView;
      ViewGroup.LayoutParams params = spacerView.getLayoutParams();
      // The layout params come from inflating with the parent, so the height override replaces the
      // layout's own height.
      params.height = androidx.core.app.AppHelpers.dpToPx(itemView.getContext(), 12f);
      spacerView.setLayoutParams(params);
      spacerView.setBackgroundResource(
          ThemeUtil.getColorResByTheme(spacerView.getContext(), Integer.valueOf(R.color.background_gray_l),
                  Integer.valueOf(R.color.dark_bg_color)).intValue());
    }

    @Override
    public void onClick(View v) {}

    @Override
    public ExpandableItemState getExpandState() {
      ExpandableItemState exp = new ExpandableItemState();
      // Copies the stored flags into a new state object, as LargeTipViewHolder does.
      exp.setFlags(((BaseViewHolder)this).getExpandStateFlags());
      return exp;
    }
  }
}
