package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.bean.BlogListItem;

import java.util.Comparator;

// sorts categories by descending count
class BlogCategoryComparator implements Comparator {

    BlogCategoryComparator(BlogRepository repository) {
    }

    /**
     * Equal count strings compare as 0 without being parsed. Differing counts must parse as
     * integers, or the sort throws. For example, "12" against "7" gives -5, so 12 sorts first.
     */
    public int compare(Object obj, Object obj1) {
        BlogListItem topicComparator1 = (BlogListItem) obj;
        BlogListItem topicComparator2 = (BlogListItem) obj1;
        return !topicComparator1.getCategoryCount().equals(topicComparator2.getCategoryCount()) ?
                -(Integer.parseInt(topicComparator1.getCategoryCount()) - Integer.parseInt(topicComparator2.getCategoryCount())) : 0;
    }
}
