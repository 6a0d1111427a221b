package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.bean.LinkTarget;

/**
 * Sets the target's original URL together with type 65536, the same value the forum listeners
 * set when no forum is found.
 */
class ForumFieldSetter implements UrlParser {
    private String name;

    ForumFieldSetter(String name) {
        super();
        this.name = name;
    }


    @Override
    public void parse(LinkTarget target) {
        target.setOriginalUrl(name);
        target.setType(65536);
    }

}
