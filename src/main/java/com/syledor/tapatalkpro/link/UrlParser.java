package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.bean.LinkTarget;

/**
 * Reads one kind of link into a LinkTarget: its type, the ids it names and how its forum is found.
 */
interface UrlParser {
    void parse(LinkTarget target);
}
