package com.brandongogetap.stickyheaders.g;

import java.util.List;

public interface StickyHeaderHandler {
    /**
     * The adapter's items, one per position; those that are {@link StickyHeader}s stick.
     */
    List<?> getAdapterData();
}
