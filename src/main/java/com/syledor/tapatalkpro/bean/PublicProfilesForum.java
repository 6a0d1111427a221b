/*
 * Keeps one forum's directory entry as serializable properties that a profile builder fills
 * through setters.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A forum listed on a directory public profile: id, logo, url, name, description, followers
 * and site type.
 */
public class PublicProfilesForum implements Serializable {

    private String id;
    private String logo;
    private String url;
    private String name;
    private String description;
    /**
     * followers and siteType stay 0 until set.
     */
    private int followers;
    private int siteType;

    /**
     * Only id and name have getters; logo, url, description, followers and site type are written
     * here but not read within the class.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setSiteType(int siteType) {
        this.siteType = siteType;
    }
}
