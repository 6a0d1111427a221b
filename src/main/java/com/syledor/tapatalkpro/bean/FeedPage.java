package com.syledor.tapatalkpro.bean;

import java.util.ArrayList;

/**
 * One page of a feed as FeedLoader and TrendingLoader parse it: the cards in order, the plain
 * topics among them, the recommended forums, the score the next page starts after and whether
 * this is the last page.
 */
public class FeedPage {

    private ArrayList<Object> items;
    private ArrayList<Topic> topics;
    private ArrayList<TapatalkForum> recommendForums;
    private long lastScore;
    private boolean lastPage;

    public ArrayList<Object> getDataList() {
        return items;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    public void setRecommendForums(ArrayList<TapatalkForum> recommendForums) {
        this.recommendForums = recommendForums;
    }

    public void setLastScore(long lastScore) {
        this.lastScore = lastScore;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
