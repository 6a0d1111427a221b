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
    public int compare(Object o1, Object o2) {
        BlogListItem item1 = (BlogListItem) o1;
        BlogListItem item2 = (BlogListItem) o2;
        return !item1.getCategoryCount().equals(item2.getCategoryCount()) ?
                Integer.compare(parseCount(item2.getCategoryCount()), parseCount(item1.getCategoryCount())) : 0;
    }

    private static int parseCount(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }
}
