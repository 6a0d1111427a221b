/*
 * Carries one account's push switches as plain int fields, each with a getter and a setter. The
 * setters store any int without limiting it to 0 or 1, and a switch that was never set reads 0.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * The push notification switches of one forum account, each 1 for on and 0 for off: all
 * notifications, private messages, subscriptions, thanks, quotes, tags, new topics, blog posts and
 * blog subscriptions.
 */
public class ForumPushSettings implements Serializable {

    /**
     * A fixed id keeps serialized copies readable after fields change; a field missing from older
     * data comes back as 0, that is off.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set independently of the other switches, so changing it leaves pm, sub and the rest as they
     * were.
     */
    private int all;
    private int pm;
    private int sub;
    private int thank;
    private int quote;
    private int tag;
    private int newTopic;
    private int blog;
    private int blogSub;

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    public int getSub() {
        return sub;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public int getThank() {
        return thank;
    }

    public void setThank(int thank) {
        this.thank = thank;
    }

    public int getQuote() {
        return quote;
    }

    public void setQuote(int quote) {
        this.quote = quote;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getNewTopic() {
        return newTopic;
    }

    public void setNewTopic(int newTopic) {
        this.newTopic = newTopic;
    }

    public int getBlog() {
        return blog;
    }

    public void setBlog(int blog) {
        this.blog = blog;
    }

    public int getBlogSub() {
        return blogSub;
    }

    public void setBlogSub(int blogSub) {
        this.blogSub = blogSub;
    }
}
