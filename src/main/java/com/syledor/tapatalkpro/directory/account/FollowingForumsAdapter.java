/*
 * Maps adapter positions of a followed-forums list onto a backing list of forum items plus fixed
 * rows. The fixed rows are optional header and tip rows before the forums and, outside
 * FollowingGroupsActivity, one trailing row after them. Positions become list indexes by
 * subtracting getHeaderCount, so every index-based method depends on the current header flags and
 * context. Subscribed subforums per forum are cached in a map keyed by forum id. getSubforumCount
 * and getSubforum fill that map lazily, setSubforumMap fills it in bulk, and removeSubforum and
 * removeForum edit it in place.
 */
package com.syledor.tapatalkpro.directory.account;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowingForumsAdapter {

    /**
     * Backing list; setForums refills this same instance, so a reference returned by getForums
     * stays current.
     */
    private ArrayList<ForumListItem> items;
    private boolean hasHeader = false;
    private boolean hasTipRow = false;
    /**
     * Forum id to its subscribed subforums; null until the first lookup or setSubforumMap. A forum
     * with no subforums maps to an empty list, so its next lookup is a cache hit.
     */
    private HashMap<Integer, List<Subforum>> subforumCache;

    private Context context;

    public FollowingForumsAdapter(ArrayList<ForumListItem> items, Context context) {
        setForums(items);
        this.context = context;
    }

    /**
     * Callers must pass a position holding a TapatalkForum; fixed rows return 0, but any other
     * item type fails the cast below.
     */
    public int getSubforumCount(int position){
        if (isFixedPosition(position)){
            return 0;
        }

        TapatalkForum forum = (TapatalkForum) getItem(position);
        List<Subforum> subforums;
        if (subforumCache == null) {
            subforumCache = new HashMap<>();
        }

        // Once cached, the list is not re-read from the forum, so later changes on the forum
        // object are not seen until setSubforumMap rebuilds the cache or removeForum drops the
        // entry.
        if (subforumCache.containsKey(forum.getId())){
            subforums = subforumCache.get(forum.getId());
        } else {
            subforums = forum.getSubscribeSubForumsFilterByName();
            if (subforums == null){
                subforums = new ArrayList<>();
            }
            subforumCache.put(forum.getId(), subforums);
        }
        return subforums.size();
    }

    /**
     * Uses the same cache as getSubforumCount, so both agree on order and size; an index at or
     * past the list size yields null rather than throwing.
     */
    public Object getSubforum(int position, int subforumPosition){
        if (isFixedPosition(position)){
            return null;
        }

        TapatalkForum forum = (TapatalkForum) getItem(position);
        List<Subforum> subforums;
        if (subforumCache == null) {
            subforumCache = new HashMap<>();
        }

        if (subforumCache.containsKey(forum.getId())){
            subforums = subforumCache.get(forum.getId());
        } else {
            subforums = forum.getSubscribeSubForumsFilterByName();
            if (subforums == null){
                subforums = new ArrayList<>();
            }
            subforumCache.put(forum.getId(), subforums);
        }
        return subforums.size() > subforumPosition ? subforums.get(subforumPosition) : null;
    }

    /**
     * Returns the subforum's index before removal so a caller can update that child row. It
     * returns -1 when the cache is unbuilt, the forum has no entry, or the subforum is not in the
     * list, in which case indexOf gives -1 and remove changes nothing.
     */
    public int removeSubforum(TapatalkForum forum, Subforum subforum){
        if (subforumCache == null){
            return -1;
        }

        if (subforumCache.containsKey(forum.getId())){
            List<Subforum> subforums = subforumCache.get(forum.getId());
            int index = subforums.indexOf(subforum);
            subforums.remove(subforum);
            return index;
        }
        return -1;
    }

    /**
     * Positions arrive as adapter positions and are shifted by the header count; e.g. with two
     * header rows, moving 2 to 4 moves list index 0 to 2. Either index outside the list makes this
     * a no-op.
     */
    public void moveForum(int fromAdapterPosition, int toAdapterPosition) {
        int fromPosition = fromAdapterPosition - getHeaderCount();
        int toPosition = toAdapterPosition - getHeaderCount();

        if (fromPosition < 0 || fromPosition >= items.size() ||
                toPosition < 0 || toPosition >= items.size())
            return;

        // Remove-then-insert keeps every other item in order; toPosition was checked against the
        // full size, so after the removal it is still within the range add accepts.
        ForumListItem fromForum = items.remove(fromPosition);
        items.add(toPosition, fromForum);
    }

    public ForumListItem removeForum(int adapterPosition) {
        int position = adapterPosition - getHeaderCount();
        if (position < 0 || position >= items.size()) return null;

        ForumListItem forum = items.remove(position);
        // The cache entry is dropped so a forum added back later gets its subforums re-read.
        if (forum instanceof TapatalkForum && subforumCache != null) {
            int id = ((TapatalkForum)forum).getId();
            subforumCache.remove(id);
        }

        return forum;
    }

    /**
     * Fixed rows are the leading header rows and every position after the last forum.
     */
    public boolean isFixedPosition(int position) {
        return isAfterForums(position) || position < getHeaderCount();
    }

    /**
     * Fixed rows return marker strings; forum rows return the list item. Example outside
     * FollowingGroupsActivity with header and tip enabled and five forums: the header count is 2,
     * positions 0 and 1 give header_tip, 2 to 6 give items 0 to 4, and 7 gives less_tags.
     */
    public Object getItem(int position) {
        if (isAfterForums(position) && isLessTagsPosition(position)) {
            return "less_tags";
        }

        // In FollowingGroupsActivity every leading row is reported as less_tags.
        if (position < getHeaderCount()) {
            return (context instanceof FollowingGroupsActivity)
                    ? "less_tags" : "header_tip";
        }


        return items.get(position - getHeaderCount());
    }

    private boolean shouldShowTip(){
        return !(context instanceof FollowingGroupsActivity);
    }

    /**
     * The extra row is the trailing less_tags row, counted only outside FollowingGroupsActivity.
     */
    public int getItemCount() {
        return items.size() + getHeaderCount() + (shouldShowTip() ? 1 : 0);
    }

    public int getHeaderCount(){
        // FollowingGroupsActivity adds one leading row on top of the header and tip flags.
        return (hasHeader ? 1 : 0) + (hasTipRow ? 1 : 0) + (context instanceof FollowingGroupsActivity ? 1 : 0);
    }

    /**
     * Row 0 counts as the header when the header flag is set or the context is
     * FollowingGroupsActivity.
     */
    public boolean isHeaderRow(int position){
        if (!hasHeader && !(context instanceof FollowingGroupsActivity)){
            return false;
        }
        return position == 0;
    }

    public boolean isTipPosition(int position){
        if (!hasTipRow) return false;
        // The tip sits directly after the header when there is one, otherwise at row 0.
        return position == (hasHeader ? 1 : 0);
    }

    public boolean isAfterForums(int position){
        return position >= items.size() + getHeaderCount();
    }

    public boolean isLessTagsPosition(int position){
        if (context instanceof FollowingGroupsActivity) return false;
        // Exactly the first position after the forums, which is the last row counted by
        // getItemCount.
        return position == items.size() + getHeaderCount();
    }

    public int getTipCount() {
        if (context instanceof FollowingGroupsActivity){
            return 0;
        }
        return 1;
    }

    /**
     * Null or empty input leaves the list empty. The subforum cache is not touched, so entries for
     * forums no longer listed stay until setSubforumMap or removeForum.
     */
    public void setForums(List<ForumListItem> forums) {
        if (items != null){
            items.clear();
        }

        if (items == null){
            items = new ArrayList<>();
        }

        if (forums != null && forums.size() != 0){
            items.addAll(forums);
        }
    }

    /**
     * Converts a list index back to an adapter position by adding the header count; a forum not in
     * the list gives -1.
     */
    public int indexOfForum(TapatalkForum forum){
        int position = items.indexOf(forum);
        if (position == -1) return -1;
        return position + getHeaderCount();
    }

    public ArrayList<ForumListItem> getForums(){
        return items;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        hasHeader = headerEnabled;
    }

    public void setTipEnabled(boolean tipEnabled){
        hasTipRow = tipEnabled;
    }

    /**
     * A non-null map is adopted as the cache itself; null rebuilds the cache from the current
     * items, skipping items that are not TapatalkForum.
     */
    public void setSubforumMap(HashMap<Integer, List<Subforum>> map){
        if (items == null) return;
        if (map != null){
            subforumCache = map;
        } else {
            if (subforumCache == null){
                subforumCache = new HashMap<>();
            } else {
                subforumCache.clear();
            }

            for (ForumListItem item : items) {
                if (!(item instanceof TapatalkForum)) continue;
                TapatalkForum forum = (TapatalkForum) item;
                ArrayList<Subforum> subforums = forum.getSubscribeSubForumsFilterByName();
                if (subforums == null) subforums = new ArrayList<>();

                subforumCache.put(forum.getId(), subforums);
            }
        }
    }

    public boolean isHeaderEnabled() {
        return hasHeader;
    }
}
