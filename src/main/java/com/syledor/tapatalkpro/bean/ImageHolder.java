package com.syledor.tapatalkpro.bean;

import java.util.List;

/**
 * Content (a post, a message) whose links are still to be analysed for link previews.
 */
public interface ImageHolder {

    /** The links of the content that need a preview lookup; null or empty for none. */
    List<String> getNeedParsingLinkList();
}
