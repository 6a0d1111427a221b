package com.syledor.tapatalkpro.directory.search;

import java.util.ArrayList;

import com.syledor.tapatalkpro.bean.TapatalkForum;

/**
 * One block of search suggestions for a keyword: tags, a forum's topics (type 3) or users (type 4).
 * The entries sit in one list, which getItems, getDataList and getResults all return; a
 * "view_all" string may close it.
 */
public class SearchResult<T> {

    private int type;
    private String keyword;
    private TapatalkForum tapatalkForum;
    private ArrayList<T> items = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public TapatalkForum getTapatalkForum() {
        return tapatalkForum;
    }

    public void setTapatalkForum(TapatalkForum tapatalkForum) {
        this.tapatalkForum = tapatalkForum;
    }

    /** Same as setTapatalkForum. */
    public void setForum(TapatalkForum forum) {
        this.tapatalkForum = forum;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /** Same list as getItems. */
    public ArrayList<T> getDataList() {
        return items;
    }

    /** Same list as getItems. */
    public ArrayList<T> getResults() {
        return items;
    }
}
