package com.syledor.tapatalkpro.directory.feed;

import java.io.Serializable;

/**
 * The header row of a feed list: which tab it heads, with the empty-state text and colours, or
 * the error a load ended with (code, message and the url the error points to).
 */
public class FeedHeader implements Serializable {

    public String tab;
    public int code;
    public String message;
    public String url;
    /** Resource id of the header text. */
    public int text;
    public String color;
    public String background;

    public FeedHeader(String tab) {
        this.tab = tab;
    }

    public FeedHeader(String tab, int text, String color, String background) {
        this.tab = tab;
        this.text = text;
        this.color = color;
        this.background = background;
    }

    public FeedHeader(String tab, int code, String message) {
        this.tab = tab;
        this.code = code;
        this.message = message;
    }
}
