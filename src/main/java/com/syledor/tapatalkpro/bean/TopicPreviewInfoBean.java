/*
 * Builds a media preview record for a topic from a JSON object and lets it pass through Java
 * serialization. parse reads each key through JsonConfigReader with a fallback, so missing string
 * keys become "" rather than null, and the one-argument overload leaves topicId unset.
 * Serialization runs only through the private writeObject and readObject pair, which write and
 * read the fields in one fixed sequence; that sequence, not the field declaration order, is the
 * stream format.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class TopicPreviewInfoBean implements Serializable {
    /**
     * Kept fixed so streams written by writeObject still match this class; changing it makes such
     * streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -655949006901935864L;

    /**
     * Values the type field is meant to hold, taken from the "type" key; parse copies that key as
     * is and does not check it against these.
     */
    public static final String TYPE_IMAGE      = "image";
    public static final String TYPE_VIDEO      = "video";

    private String             originUrl;
    private int                originImgWidth;
    private int                originImgHeight;
    private String             type;
    private boolean            showThumb       = false;

    private String             videoType;
    private String             videoUrl;

    private String             topicId;
    private String             thumbUrl;

    public TopicPreviewInfoBean() {
    }

    /**
     * Returns null for a null object and otherwise a new bean. Example:
     * {"type":"video","video_url":"v"} with topicId "" gives type "video", videoUrl "v", originUrl
     * "" and topicId still null, because the emptiness guard skips the id; width and height fall
     * back to JsonConfigReader.defaultInt.
     */
    public static TopicPreviewInfoBean parse(JSONObject jsonObject,
            String topicId) {
        if (null == jsonObject)
            return null;
        JsonConfigReader jcr = new JsonConfigReader(jsonObject);
        TopicPreviewInfoBean bean = new TopicPreviewInfoBean();
        bean.setOriginUrl(jcr.getString("orig_url", ""));
        bean.setOriginImgWidth(jcr.getInt("width",
                JsonConfigReader.defaultInt));
        bean.setOriginImgHeight(jcr.getInt("height",
                JsonConfigReader.defaultInt));
        bean.setType(jcr.getString("type", ""));
        bean.setVideoType(jcr.getString("video_type", ""));
        bean.setVideoUrl(jcr.getString("video_url", ""));
        if (!StringUtils.isEmpty(topicId))
            bean.setTopicId(topicId);
        bean.setShowThumb(jcr.getBoolean("is_thumb",
                JsonConfigReader.defaultBoolean));
        bean.setThumbUrl(jcr.getString("thumb", ""));

        return bean;
    }

    public static TopicPreviewInfoBean parse(JSONObject jsonObject) {
        return parse(jsonObject, null);
    }

    /**
     * Reads the fields in exactly the sequence writeObject wrote them. Any failure, including a
     * ClassCastException or ClassNotFoundException from a mismatched stream, is rethrown as
     * InvalidObjectException with the original as its cause, so callers only need to handle
     * IOException.
     */
    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        try {
            originUrl = (String) ois.readObject();
            originImgWidth = ois.readInt();
            originImgHeight = ois.readInt();
            type = (String) ois.readObject();
            videoType = (String) ois.readObject();
            videoUrl = (String) ois.readObject();
            topicId = (String) ois.readObject();
            showThumb = ois.readBoolean();
            thumbUrl = (String) ois.readObject();
        } catch (Exception e) {
            throw (IOException) new InvalidObjectException(
                    "Unreadable topic preview data").initCause(e);
        }
    }

    /**
     * Stream layout: originUrl, width, height, type, videoType, videoUrl, topicId, showThumb,
     * thumbUrl. Adding or reordering a field here must be mirrored in readObject, or existing
     * streams will be read into the wrong fields.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(originUrl);
        oos.writeInt(originImgWidth);
        oos.writeInt(originImgHeight);
        oos.writeObject(type);
        oos.writeObject(videoType);
        oos.writeObject(videoUrl);
        oos.writeObject(topicId);
        oos.writeBoolean(showThumb);
        oos.writeObject(thumbUrl);
    }

    public int getOriginImgHeight() {
        return originImgHeight;
    }

    public int getOriginImgWidth() {
        return originImgWidth;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getType() {
        return type;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isShowThumb() {
        return showThumb;
    }

    public void setOriginImgHeight(int originImgHeight) {
        this.originImgHeight = originImgHeight;
    }

    public void setOriginImgWidth(int originImgWidth) {
        this.originImgWidth = originImgWidth;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setShowThumb(boolean showThumb) {
        this.showThumb = showThumb;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

}
