package com.syledor.tapatalkpro.forum.search;

import java.io.Serializable;
import java.util.List;

/**
 * What a forum's search page suggests before anything is typed: trending topics and articles,
 * popular subforums, new articles and people to follow. A list the answer lacks stays null.
 */
public class ForumSearchRecommendModel implements Serializable {
    private List trendingList;
    private List subforumList;
    private List newArticleList;
    private List kolList;

    public List getTrendingList() {
        return trendingList;
    }

    public void setTrendingList(List trendingList) {
        this.trendingList = trendingList;
    }

    public List getSubforumList() {
        return subforumList;
    }

    public void setSubforumList(List subforumList) {
        this.subforumList = subforumList;
    }

    public List getNewArticleList() {
        return newArticleList;
    }

    public void setNewArticleList(List newArticleList) {
        this.newArticleList = newArticleList;
    }

    public List getKolList() {
        return kolList;
    }

    public void setKolList(List kolList) {
        this.kolList = kolList;
    }
}
