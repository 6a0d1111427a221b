package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.bean.InterestTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the explore page shows: the forum categories, as the explore request returns them. Kept in
 * the cache under "tk_explore_v1".
 */
public class ExploreModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<InterestTag> categoriesList = new ArrayList<>();

    public List<InterestTag> getCategoriesList() {
        return categoriesList;
    }

    public void setCategoriesList(List<InterestTag> categoriesList) {
        this.categoriesList = categoriesList;
    }
}
