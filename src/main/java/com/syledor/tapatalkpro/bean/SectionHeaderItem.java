package com.syledor.tapatalkpro.bean;

/**
 * A section title row in a list of mixed items.
 */
public class SectionHeaderItem {

    private final String title;

    public SectionHeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
