/*
 * Holds the metadata of one attachment: file name, thumbnail and full URLs, content type, size, id
 * and two view permissions. The map constructor fills it from a loosely typed map, reading most
 * values through MapConfigReader with a fallback, while the no-argument constructor keeps the
 * field defaults. The URL getters turn a stored null into an empty string.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tools.json.MapConfigReader;

import java.io.Serializable;
import java.util.HashMap;

public class Attachment implements Serializable {
    /**
     * Pinned explicitly, so deserialization does not depend on a computed class hash.
     */
    private static final long serialVersionUID = 5445102414631189453L;
    private String fileName;
    private String thumbnail_url = "";
    /**
     * The "unknown" default survives only with the no-argument constructor; the map constructor
     * overwrites it, passing an empty string as the fallback.
     */
    private String content_type = "unknown";
    private String url = "";
    private int filesize;
    private String attachmentId = "";
    private boolean canViewThumbnail = true;
    private boolean canViewFullImage = true;

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public Attachment(HashMap map) {
        MapConfigReader mapConfigReader = new MapConfigReader(map);
        if (mapConfigReader.hasKey("filename")) {
            // The file name may arrive as raw bytes or as a String; bytes are decoded with the
            // platform default charset, and any other type leaves fileName null.
            if (map.get("filename") instanceof byte[]) {
                setFileName(new String((byte[]) map.get("filename")));
            } else if (map.get("filename") instanceof String) {
                setFileName((String) map.get("filename"));
            }
        }
        setThumbnail_url(mapConfigReader.getString("thumbnail_url", ""));
        setContent_type(mapConfigReader.getString("content_type", ""));
        setUrl(mapConfigReader.getString("url", ""));
        setFilesize(mapConfigReader.getInt("filesize", MapConfigReader.defaultInt));
        // The value is cast directly, so a present non-null id must be a String; when it is absent
        // the empty default stays.
        if (map.containsKey("attachment_id") && map.get("attachment_id") != null)
            setAttachmentId((String) map.get("attachment_id"));

        setCanViewThumbnail(mapConfigReader.getBoolean("can_view_thumbnail_url", Boolean.TRUE));
        setCanViewFullImage(mapConfigReader.getBoolean("can_view_url", Boolean.TRUE));
    }

    public String getContent_type() {
        return content_type;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFilesize() {
        return filesize;
    }

    public String getThumbnail_url() {
        // A null stored through setThumbnail_url is replaced by an empty string and kept, so
        // callers never receive null here.
        if (thumbnail_url == null)
            thumbnail_url = "";
        return thumbnail_url;
    }

    public String getUrl() {
        if (url == null)
            url = "";
        return url;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCanViewThumbnail() {
        return canViewThumbnail;
    }

    public void setCanViewThumbnail(boolean canViewThumbnail) {
        this.canViewThumbnail = canViewThumbnail;
    }

    public boolean isCanViewFullImage() {
        return canViewFullImage;
    }

    public void setCanViewFullImage(boolean canViewFullImage) {
        this.canViewFullImage = canViewFullImage;
    }

    public Attachment() {
        super();
    }

}
