/*
 * Serializable holder for one forum member's profile, filled and read through plain setters and
 * getters. Custom profile fields are collected as string maps, and equality depends on id alone.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.ics.slidingMenu.login.CustomRegisterField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ForumUser implements Serializable {
    private static final long serialVersionUID = 2209229545261179365L;

    private String id;
    private String name;
    private String iconUrl;
    private String description;
    private boolean canBan;
    private Date lastActivity;
    private boolean isBan;
    private Date regTime;
    private String topicId;
    private String displayName;
    /**
     * Starts as "normal", so a fresh user reports that identity until setUserIdentity replaces it.
     */
    private String userIdentity = "normal";
    private String currentActivity;
    private boolean online;
    private boolean isIgnoreUser;
    private int postCount;
    private String displayText;
    /**
     * Created together with the object so that AddCustomField can append without setup. Maps are
     * kept in the order they are added.
     */
    private ArrayList<HashMap<String, String>> customField = new ArrayList<>();
    /**
     * Public and not initialised, so it stays null until a caller assigns it.
     */
    public ArrayList<CustomRegisterField> editFields;
    public ForumUser() {
        super();
    }

    public void AddCustomField(HashMap<String, String> customFieldData) {
        customField.add(customFieldData);
    }

    /**
     * Only id is compared, so two users with the same id but different names, counts or flags are
     * equal. A non-ForumUser or null argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof ForumUser && ((ForumUser) o).id.equals(id));
    }

    public String getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes alter this user's
     * custom fields.
     */
    public ArrayList<HashMap<String, String>> getCustomField() {
        return customField;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        // Falls back to name only when displayName is null; an empty displayName is returned as it
        // is.
        if (displayName == null) {
            return name;
        }
        return displayName;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public Date getLastActivity() {
        return lastActivity;
    }

    public String getName() {
        return name;
    }

    public int getPostCount() {
        return postCount;
    }

    public Date getRegTime() {
        return regTime;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getUserIdentity() {
        return userIdentity;
    }

    public boolean isBan() {
        return isBan;
    }

    public boolean isCanBan() {
        return canBan;
    }

    public boolean isIgnoreUser() {
        return isIgnoreUser;
    }

    public boolean isOnline() {
        return online;
    }

    public void setBan(boolean isBan) {
        this.isBan = isBan;
    }

    public void setCanBan(boolean canBan) {
        this.canBan = canBan;
    }

    public void setCurrentActivity(String currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIgnoreUser(boolean isIgnoreUser) {
        this.isIgnoreUser = isIgnoreUser;
    }

    /**
     * Stores the given Date reference itself, so later changes to that Date object show through
     * getLastActivity.
     */
    public void setLastActivity(Date lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    /**
     * Stores the given Date reference, so later changes to that object show through getRegTime.
     */
    public void setRegTime(Date regTime) {
        this.regTime = regTime;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }
}
