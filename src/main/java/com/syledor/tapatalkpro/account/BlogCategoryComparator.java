package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.bean.BlogListItem;

import java.util.Comparator;

// sorts categories by descending count
class BlogCategoryComparator implements Comparator {

    BlogCategoryComparator(BlogRepository repository) {
    }

    /**
     * Equal count strings compare as 0 without being parsed. Differing counts are parsed as
     * integers; a count that does not parse sorts last. For example, "12" against "7" gives a
     * negative result, so 12 sorts first.
     */
    public int compare(Object obj, Object obj1) {
        BlogListItem topicComparator1 = (BlogListItem) obj;
        BlogListItem topicComparator2 = (BlogListItem) obj1;
        return !topicComparator1.getCategoryCount().equals(topicComparator2.getCategoryCount()) ?
                Integer.compare(parseCount(topicComparator2.getCategoryCount()), parseCount(topicComparator1.getCategoryCount())) : 0;
    }

    private static int parseCount(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }
}
