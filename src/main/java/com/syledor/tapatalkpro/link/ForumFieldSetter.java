package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.bean.LinkTarget;

/**
 * Sets the target's name together with flag 65536, the same value the forum listeners set when no
 * forum is found.
 */
class ForumFieldSetter implements UrlParser {
    private String name;

    ForumFieldSetter(String name) {
        super();
        this.name = name;
    }


    @Override
    public void apply(LinkTarget target) {
        target.setName(name);
        target.setFlags(65536);
    }

}
