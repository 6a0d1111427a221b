/*
 * Holds one row of the TK_FORUM table as a plain object: 32 nullable fields, each with a getter
 * and a setter, plus an empty constructor and one that takes every field. TkForumDao builds
 * instances from a cursor through the full constructor or refills an existing one through the
 * setters. When it binds insert and update statements, it reads the fields back through the
 * getters. The id field is the row key, and the DAO writes the database-assigned value into it
 * after an insert. Instances implement Serializable, so they can be passed whole wherever Java
 * serialization is used.
 */
package com.syledor.tapatalkpro.cache;

import java.io.Serializable;

/**
 * Entity mapped to table "TK_FORUM": a forum the user keeps (its address, look and what it supports).
 */
public class TkForum implements Serializable {

    /**
     * Fixed at 1 so the serialized form keeps a stable UID instead of one the JVM computes from
     * the class shape, which would change whenever a member is added or removed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the TK_FORUM row. It is held as an Integer while TkForumDao uses Long keys,
     * so the DAO widens it in getKey and narrows the inserted row id back with an int cast.
     */
    private Integer id;
    private String name;
    private String url;
    private String description;
    private String iconUrl;
    private String headerImgUrl;
    private String color;
    private String cmsUrl;
    private String ga;
    private String ignoreStr;
    private String type;
    private Integer siteType;
    /**
     * Like every Boolean field here, null means the column holds SQL NULL. TkForumDao keeps that
     * apart from false, stored as 0, and true, stored as 1.
     */
    private Boolean isBlogOnly;
    private String version;
    private Integer apiLevel;
    private String folder;
    private String ext;
    private String channel;
    private Boolean isFavoriteForum;
    private Integer visitCounts;
    /**
     * Held in a Long and written to a SQLite INTEGER column, so a value beyond int range is kept
     * whole. It is the only 64-bit field in the class.
     */
    private Long lastVisitTimestamp;
    private Boolean isPush;
    private Boolean isSupportConve;
    private Boolean isPMEnable;
    private Integer liteForumId;
    private Boolean isDeleted;
    private Boolean isUnpublished;
    private Boolean hasGroupChat;
    private Integer ttgStage;
    private Boolean isLocalCreatedForum;
    private String welcomeMessage;
    private Boolean enableWelcomeMessage;

    /**
     * Leaves all 32 fields null. TkForumDao's readEntity(cursor, entity, offset) can then fill
     * such an instance field by field through the setters.
     */
    public TkForum() {
    }

    /**
     * Parameters follow the table's column order 0 to 31, which TkForumDao.readEntity relies on
     * when it passes cursor values by position. Swapping two parameters of the same type, such as
     * name and url, would still compile and silently store each value in the other field.
     */
    public TkForum(Integer id, String name, String url, String description, String iconUrl, String headerImgUrl, String color, String cmsUrl, String ga, String ignoreStr, String type, Integer siteType, Boolean isBlogOnly, String version, Integer apiLevel, String folder, String ext, String channel, Boolean isFavoriteForum, Integer visitCounts, Long lastVisitTimestamp, Boolean isPush, Boolean isSupportConve, Boolean isPMEnable, Integer liteForumId, Boolean isDeleted, Boolean isUnpublished, Boolean hasGroupChat, Integer ttgStage, Boolean isLocalCreatedForum, String welcomeMessage, Boolean enableWelcomeMessage) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.description = description;
        this.iconUrl = iconUrl;
        this.headerImgUrl = headerImgUrl;
        this.color = color;
        this.cmsUrl = cmsUrl;
        this.ga = ga;
        this.ignoreStr = ignoreStr;
        this.type = type;
        this.siteType = siteType;
        this.isBlogOnly = isBlogOnly;
        this.version = version;
        this.apiLevel = apiLevel;
        this.folder = folder;
        this.ext = ext;
        this.channel = channel;
        this.isFavoriteForum = isFavoriteForum;
        this.visitCounts = visitCounts;
        this.lastVisitTimestamp = lastVisitTimestamp;
        this.isPush = isPush;
        this.isSupportConve = isSupportConve;
        this.isPMEnable = isPMEnable;
        this.liteForumId = liteForumId;
        this.isDeleted = isDeleted;
        this.isUnpublished = isUnpublished;
        this.hasGroupChat = hasGroupChat;
        this.ttgStage = ttgStage;
        this.isLocalCreatedForum = isLocalCreatedForum;
        this.welcomeMessage = welcomeMessage;
        this.enableWelcomeMessage = enableWelcomeMessage;
    }

    /**
     * Read by TkForumDao.getKey, which turns a null id into a null key and otherwise widens it,
     * e.g. 42 to 42L.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Also called by TkForumDao right after an insert, to store the row id SQLite assigned to the
     * new row.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getHeaderImgUrl() {
        return headerImgUrl;
    }

    public void setHeaderImgUrl(String headerImgUrl) {
        this.headerImgUrl = headerImgUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCmsUrl() {
        return cmsUrl;
    }

    public void setCmsUrl(String cmsUrl) {
        this.cmsUrl = cmsUrl;
    }

    public String getGa() {
        return ga;
    }

    public void setGa(String ga) {
        this.ga = ga;
    }

    public String getIgnoreStr() {
        return ignoreStr;
    }

    public void setIgnoreStr(String ignoreStr) {
        this.ignoreStr = ignoreStr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getSiteType() {
        return siteType;
    }

    public void setSiteType(Integer siteType) {
        this.siteType = siteType;
    }

    /**
     * Boolean getters return the wrapper, so a caller that unboxes, as in if
     * (forum.getIsBlogOnly()), throws NullPointerException when the column was NULL. Use
     * Boolean.TRUE.equals(...) where null must read as false.
     */
    public Boolean getIsBlogOnly() {
        return isBlogOnly;
    }

    public void setIsBlogOnly(Boolean isBlogOnly) {
        this.isBlogOnly = isBlogOnly;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getApiLevel() {
        return apiLevel;
    }

    public void setApiLevel(Integer apiLevel) {
        this.apiLevel = apiLevel;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Boolean getIsFavoriteForum() {
        return isFavoriteForum;
    }

    public void setIsFavoriteForum(Boolean isFavoriteForum) {
        this.isFavoriteForum = isFavoriteForum;
    }

    public Integer getVisitCounts() {
        return visitCounts;
    }

    public void setVisitCounts(Integer visitCounts) {
        this.visitCounts = visitCounts;
    }

    public Long getLastVisitTimestamp() {
        return lastVisitTimestamp;
    }

    public void setLastVisitTimestamp(Long lastVisitTimestamp) {
        this.lastVisitTimestamp = lastVisitTimestamp;
    }

    public Boolean getIsPush() {
        return isPush;
    }

    public void setIsPush(Boolean isPush) {
        this.isPush = isPush;
    }

    public Boolean getIsSupportConve() {
        return isSupportConve;
    }

    public void setIsSupportConve(Boolean isSupportConve) {
        this.isSupportConve = isSupportConve;
    }

    public Boolean getIsPMEnable() {
        return isPMEnable;
    }

    public void setIsPMEnable(Boolean isPMEnable) {
        this.isPMEnable = isPMEnable;
    }

    public Integer getLiteForumId() {
        return liteForumId;
    }

    public void setLiteForumId(Integer liteForumId) {
        this.liteForumId = liteForumId;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Boolean getIsUnpublished() {
        return isUnpublished;
    }

    public void setIsUnpublished(Boolean isUnpublished) {
        this.isUnpublished = isUnpublished;
    }

    public Boolean getHasGroupChat() {
        return hasGroupChat;
    }

    public void setHasGroupChat(Boolean hasGroupChat) {
        this.hasGroupChat = hasGroupChat;
    }

    public Integer getTtgStage() {
        return ttgStage;
    }

    public void setTtgStage(Integer ttgStage) {
        this.ttgStage = ttgStage;
    }

    public Boolean getIsLocalCreatedForum() {
        return isLocalCreatedForum;
    }

    public void setIsLocalCreatedForum(Boolean isLocalCreatedForum) {
        this.isLocalCreatedForum = isLocalCreatedForum;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public Boolean getEnableWelcomeMessage() {
        return enableWelcomeMessage;
    }

    public void setEnableWelcomeMessage(Boolean enableWelcomeMessage) {
        // Like the other setters, this only changes the object. The row changes only when the
        // entity goes back through TkForumDao's insert or update, which binds 1 for true, 0 for
        // false and NULL for null.
        this.enableWelcomeMessage = enableWelcomeMessage;
    }

}
