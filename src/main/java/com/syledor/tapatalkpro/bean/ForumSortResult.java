package com.syledor.tapatalkpro.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The followed forums in display order, with each forum's subscribed subforums keyed by forum id.
 */
public class ForumSortResult {
    private final ArrayList<ForumListItem> forums;
    private final HashMap<Integer, List<Subforum>> subforumMap;

    public ForumSortResult(ArrayList<ForumListItem> forums, HashMap<Integer, List<Subforum>> subforumMap) {
        this.forums = forums;
        this.subforumMap = subforumMap;
    }

    public ArrayList<ForumListItem> getForums() {
        return forums;
    }

    public HashMap<Integer, List<Subforum>> getSubforumMap() {
        return subforumMap;
    }
}
