package com.syledor.tapatalkpro.ui;

import java.util.ArrayList;

/**
 * A titled group of list items, for lists shown in sections.
 */
public class GroupBean {
    private String title;
    private ArrayList<Object> childrenList = new ArrayList<>();

    public GroupBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Object> getChildrenList() {
        return childrenList;
    }
}
