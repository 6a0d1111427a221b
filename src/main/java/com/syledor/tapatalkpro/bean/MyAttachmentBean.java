/*
 * Holds one attachment record built from a JSON object by the static parserData factory and read
 * back through plain getters and setters. The static getAttachType helper needs no instance: it
 * maps a file name's extension to one of the ATTACH_TYPE_ string constants, so callers can choose
 * a category from a name alone. Nothing else in the class depends on getAttachType.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.syledor.tools.json.JsonConfigReader;

public class MyAttachmentBean implements Serializable{
	
	private static final long serialVersionUID = 8665293804962032721L;
	/**
	 * The two default_type values are marker strings, not file categories, and getAttachType never
	 * returns them.
	 */
	public static final String  DEFAULT_TYPE_NODATA = "default_type_nodata";
	public static final String  DETAULT_TYPE_LOADING_MORE = "default_type_loading_more";
	public static final String  ATTACH_TYPE_DOC = "doc";
	public static final String  ATTACH_TYPE_DROPBOX = "dropbox";
	public static final String  ATTACH_TYPE_ZIP = "zip";
	public static final String  ATTACH_TYPE_IMAGE = "image";
	public static final String  ATTACH_TYPE_XML = "xml";
	public static final String  ATTACH_TYPE_TXT = "txt";
	/**
	 * Returned by getAttachType for any suffix that matches none of the listed extensions.
	 */
	public static final String  ATTACH_TYPE_UNKNOW = "nuknow";
	public static final String  ATTACH_TYPE_PDF = "pdf";
	private long createAt;
	private String originalName;
	private String url;
	private String mime;
	private String shareUrl;
	private String shareId;
	private String directory;
	private String category;
	private String fid;
	private long fileSize;
	private int viewCount;
	private int downLoadCount;
	
	/**
	 * Builds a bean from one attachment JSON object, reading each key through JsonConfigReader
	 * with an explicit fallback. Text fields fall back to an empty string, FileSize to 0, and the
	 * two counters to JsonConfigReader.defaultInt.
	 */
	public static MyAttachmentBean parserData(JSONObject jsonObject){
		MyAttachmentBean myAttachmentBean = new MyAttachmentBean();
		JsonConfigReader jsonReder = new JsonConfigReader(jsonObject);
		// CreatedAt is read as an int and then widened into the long createAt field, so the stored
		// value is limited to the int range.
		myAttachmentBean.setCreateAt(jsonReder.getInt("CreatedAt", JsonConfigReader.defaultInt).intValue());
		myAttachmentBean.setOriginalName(jsonReder.getString("OriginalName", ""));
		myAttachmentBean.setUrl(jsonReder.getString("Url", ""));
		myAttachmentBean.setMime(jsonReder.getString("MIME", ""));
		myAttachmentBean.setShareUrl(jsonReder.getString("ShareUrl", ""));
		myAttachmentBean.setShareId(jsonReder.getString("ShareId", ""));
		myAttachmentBean.setDirectory(jsonReder.getString("Directory", ""));
		myAttachmentBean.setCategory(jsonReder.getString("Category", ""));
		myAttachmentBean.setFid(jsonReder.getString("Fid", ""));
		myAttachmentBean.setFileSize(jsonReder.getLong("FileSize", Long.valueOf(0)));
		myAttachmentBean.setViewCount(jsonReder.getInt("ViewCount", JsonConfigReader.defaultInt));
		myAttachmentBean.setDownLoadCount(jsonReder.getInt("DownloadCount", JsonConfigReader.defaultInt));
		return myAttachmentBean;
	}
	/**
	 * Takes everything after the last dot, compares it case-insensitively and falls back to the
	 * unknown type. With no dot, lastIndexOf gives -1, so the whole name becomes the suffix. For
	 * example, "photo.JPG" gives image, "a.tar.gz" gives unknown, and a bare "zip" gives zip. Only
	 * jpg and png count as images, so jpeg and gif fall to unknown, as does docx. fileFullName
	 * must not be null.
	 */
	public static String getAttachType(String fileFullName){
		String suffix = fileFullName.substring(fileFullName.lastIndexOf(".") + 1);
		if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("png")) {
			return MyAttachmentBean.ATTACH_TYPE_IMAGE;
		}
		if (suffix.equalsIgnoreCase("pdf")) {
			return MyAttachmentBean.ATTACH_TYPE_PDF;
		}
		if (suffix.equalsIgnoreCase("xml")) {
			return MyAttachmentBean.ATTACH_TYPE_XML;
		}
		if (suffix.equalsIgnoreCase("txt")) {
			return MyAttachmentBean.ATTACH_TYPE_TXT;
		}
		if (suffix.equalsIgnoreCase("rar") || suffix.equalsIgnoreCase("zip") || suffix.equalsIgnoreCase("7z") ) {
			return MyAttachmentBean.ATTACH_TYPE_ZIP;
		}
		if (suffix.equalsIgnoreCase("doc")) {
			return MyAttachmentBean.ATTACH_TYPE_DOC;
		}
		return MyAttachmentBean.ATTACH_TYPE_UNKNOW;
	}
	public String getCategory() {
		return category;
	}
	public long getCreateAt() {
		return createAt;
	}
	public String getDirectory() {
		return directory;
	}
	public int getDownLoadCount() {
		return downLoadCount;
	}
	public String getFid() {
		return fid;
	}
	public long getFileSize() {
		return fileSize;
	}
	public String getMime() {
		return mime;
	}
	public String getOriginalName() {
		return originalName;
	}
	public String getShareId() {
		return shareId;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public String getUrl() {
		return url;
	}
	public int getViewCount() {
		return viewCount;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	public void setDownLoadCount(int downLoadCount) {
		this.downLoadCount = downLoadCount;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public void setMime(String mime) {
		this.mime = mime;
	}
	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
}
