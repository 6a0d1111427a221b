/*
 * Represents one photo entry built from a JSON object by the static parser and exposed to
 * image-viewing code through the MediaItem interface. Its two MediaItem methods return the url and
 * thumbUrl fields, so the parsed url and thumb_url values are what a viewer loads. The type field
 * holds the server's string, and the TYPE_ constants name the values video, chat and forum. Room,
 * forum and topic fields sit side by side, and parser fills whichever keys the JSON has.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.syledor.tools.json.JsonConfigReader;
import app.data.image.model.MediaItem;

public class MyPhotoBean implements Serializable, MediaItem {
    private static final long serialVersionUID = -5694286413781830L;

    public static final String DETAULT_TYPE_LOADING_MORE = "default_type_loading_more";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_FORUM = "forum";
    
    private String photoId;
    private long dateline;
    private String type;
    private String url;
    private String thumbUrl;
    /**
     * Size is kept as an int, so parser reads filesize with getInt, and a size beyond the int
     * range cannot be held here.
     */
    private int filesSize;
    private String roomId;
    private String fid;
    private String tid;
    private String uid;
    private String forumName;
    private String forumAvatar;
    private String forumUserName;
    private String topicTitle;
    /**
     * title is not among the keys parser reads, so it stays null unless setTitle is called.
     */
    private String title;
    private String roomtype;
    private String messageId;
    
	/**
	 * Reads each field from a snake_case JSON key. Text fields fall back to an empty string,
	 * dateline falls back to 0, and filesize falls back to JsonConfigReader.defaultInt. Two key
	 * names differ from their fields: room_type fills roomtype and forum_username fills
	 * forumUserName.
	 */
	public static MyPhotoBean parser(JSONObject jsonObject){
		MyPhotoBean photoBean = new MyPhotoBean();
		JsonConfigReader jsonReader = new JsonConfigReader(jsonObject);
		photoBean.setPhotoId(jsonReader.getString("photo_id", ""));
		photoBean.setDateline(jsonReader.getLong("dateline", Long.valueOf(0)));
		photoBean.setType(jsonReader.getString("type", ""));
		photoBean.setUrl(jsonReader.getString("url", ""));
		photoBean.setThumbUrl(jsonReader.getString("thumb_url", ""));
		photoBean.setFilesSize(jsonReader.getInt("filesize", JsonConfigReader.defaultInt));
		photoBean.setRoomId(jsonReader.getString("room_id", ""));
		photoBean.setFid(jsonReader.getString("fid", ""));
		photoBean.setTid(jsonReader.getString("tid", ""));
		photoBean.setUid(jsonReader.getString("uid", ""));
		photoBean.setForumName(jsonReader.getString("forum_name", ""));
		photoBean.setForumAvatar(jsonReader.getString("forum_avatar", ""));
		photoBean.setForumUserName(jsonReader.getString("forum_username", ""));
		photoBean.setTopicTitle(jsonReader.getString("topic_title", ""));
		photoBean.setRoomtype(jsonReader.getString(
				"room_type", ""));
		photoBean.setMessageId(jsonReader.getString(
				"message_id", ""));
		return photoBean;
	}
	public long getDateline() {
		return dateline;
	}
	public String getFid() {
		return fid;
	}
	public int getFilesSize() {
		return filesSize;
	}
	public String getForumAvatar() {
		return forumAvatar;
	}
	public String getForumName() {
		return forumName;
	}
	public String getForumUserName() {
		return forumUserName;
	}
	public String getMessageId() {
		return messageId;
	}
	public String getPhotoId() {
		return photoId;
	}
	public String getRoomId() {
		return roomId;
	}
	public String getRoomtype() {
		return roomtype;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public String getTid() {
		return tid;
	}
	public String getTitle() {
		return title;
	}
	public String getTopicTitle() {
		return topicTitle;
	}
	public String getType() {
		return type;
	}
	public String getUid() {
		return uid;
	}
	public String getUrl() {
		return url;
	}
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public void setFilesSize(int filesSize) {
		this.filesSize = filesSize;
	}
	public void setForumAvatar(String forumAvatar) {
		this.forumAvatar = forumAvatar;
	}
	public void setForumName(String forumName) {
		this.forumName = forumName;
	}
	public void setForumUserName(String forumUserName) {
		this.forumUserName = forumUserName;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public void setRoomtype(String roomtype) {
		this.roomtype = roomtype;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * The MediaItem full-size image is the url field, so setUrl changes what a viewer loads.
	 */
	@Override
	public String getOriginImageUrl() {
		return getUrl();
	}
	/**
	 * The MediaItem thumbnail is thumbUrl, which parser fills from thumb_url with an empty string
	 * as the fallback.
	 */
	@Override
	public String getThumbnailUrl() {
		return getThumbUrl();
	}
}
