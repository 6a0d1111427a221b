/*
 * Holds the settings in plain fields, each with a getter and a setter, with no logic between them.
 * Strings stay null and the two flags false until set, and unlike ForumPushSettings the class is
 * not Serializable.
 */
package com.syledor.tapatalkpro.bean;

/**
 * A group's editable settings as the directory's get_settings answer gives them: logo, cover,
 * name, description, primary color, welcome message and whether the user may delete the group.
 */
public class ForumSettings {

    private String logo;
    private String cover;
    private String name;
    private String description;
    /**
     * Kept as the text received; nothing here parses it or checks its format, so an empty or
     * malformed value reaches callers unchanged.
     */
    private String primaryColor;
    /**
     * Stored whatever enableWelcomeMessage says, so the two can be set in any order and a disabled
     * message keeps its text.
     */
    private String welcomeMessage;
    private boolean enableWelcomeMessage;
    /**
     * Reads false until setCanDeleteGroup is called.
     */
    private boolean canDeleteGroup;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public boolean isEnableWelcomeMessage() {
        return enableWelcomeMessage;
    }

    public void setEnableWelcomeMessage(boolean enableWelcomeMessage) {
        this.enableWelcomeMessage = enableWelcomeMessage;
    }

    public boolean isCanDeleteGroup() {
        return canDeleteGroup;
    }

    public void setCanDeleteGroup(boolean canDeleteGroup) {
        this.canDeleteGroup = canDeleteGroup;
    }
}
