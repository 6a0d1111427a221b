/*
 * Lets DiffUtil compare two lists by element equals(), with a null list treated as empty. With
 * alwaysChanged set, no pair ever matches, so every old element counts as removed and every new
 * one as inserted.
 */
package com.syledor.tapatalkpro.directory.feed;

import java.util.ArrayList;
import java.util.List;

public class ListDiffCallback<K> extends androidx.recyclerview.widget.DiffUtil.Callback {

    private List<K> oldList;
    private List<K> newList;
    /**
     * When true, areItemsTheSame and areContentsTheSame both return false for every pair.
     */
    private boolean alwaysChanged;

    public ListDiffCallback(List<K> oldList, List<K> newList) {
        this(oldList, newList, false);
    }

    public ListDiffCallback(List<K> oldList, List<K> newList, boolean alwaysChanged) {
        if (oldList == null) {
            oldList = new ArrayList<>();
        }
        if (newList == null) {
            newList = new ArrayList<>();
        }
        this.oldList = oldList;
        this.newList = newList;
        this.alwaysChanged = alwaysChanged;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Delegates to areItemsTheSame, so both comparisons give the same answer.
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Calls equals on the old element, so a null element in the old list throws a
        // NullPointerException.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition)) && ! alwaysChanged;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }
}
