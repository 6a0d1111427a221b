/*
 * Holds one image posted in a chat room and offers it to image viewers through MediaItem. The
 * record keeps the room, message ids, photo and thumbnail addresses, time stamp and adult image
 * score. Java serialization is handled by hand: writeObject stores exactly eight values in a fixed
 * order, and readObject reads them back in that order. Getters hand back the stored fields.
 * getOriginImageUrl takes the first comma-separated entry of photo only when it starts with http.
 */
package com.syledor.tapatalkpro.chat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.data.image.model.MediaItem;

public class ChatGalleryItem implements MediaItem, Serializable
{
    /**
     * Kept fixed so streams written earlier still deserialize; changing it makes them fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1903696570044844732L;
    private String roomId = "";
    private String roomType = "";
    private String msgId = "";
    private String msgUID = "";
    private String photo = "";
    private String thumbnail = "";
    private long timeStamp = 0;
    /**
     * This is an Integer, so it can be null; writeObject stores null as 0, which reads back as 0.
     */
    private Integer adultImageScore = 0;

    /**
     * Fields are read in exactly the order writeObject writes them. Changing one order without the
     * other shifts every later field. Exceptions reach the caller. Field initializers do not run
     * during deserialization, so every field after a failed read keeps its JVM default, null or 0,
     * not the "" and 0 declared above.
     */
    private void readObject(ObjectInputStream inputStream)
            throws IOException, ClassNotFoundException
    {
        roomId = inputStream.readUTF();
        roomType = inputStream.readUTF();
        msgId = inputStream.readUTF();
        msgUID = inputStream.readUTF();
        photo = inputStream.readUTF();
        thumbnail = inputStream.readUTF();
        timeStamp = inputStream.readLong();
        adultImageScore = inputStream.readInt();
    }

    /**
     * Field order must match readObject. Null fields are written as "" or 0, and exceptions reach
     * the caller.
     */
    private void writeObject(ObjectOutputStream outputStream)
            throws IOException
    {
        // writeUTF fails with UTFDataFormatException when a string's modified UTF-8 form exceeds
        // 65535 bytes. No default field data is written, so readObject must not call
        // defaultReadObject.
        outputStream.writeUTF(roomId == null ? "" : roomId);
        outputStream.writeUTF(roomType == null ? "" : roomType);
        outputStream.writeUTF(msgId == null ? "" : msgId);
        outputStream.writeUTF(msgUID == null ? "" : msgUID);
        outputStream.writeUTF(photo == null ? "" : photo);
        outputStream.writeUTF(thumbnail == null ? "" : thumbnail);
        outputStream.writeLong(timeStamp);
        outputStream.writeInt(adultImageScore == null ? 0 : adultImageScore);
    }

    public Integer getAdultImageScore() {
        return adultImageScore;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgUID() {
        return msgUID;
    }

    @Override
    public String getOriginImageUrl() {
        String origionUrl = "";
        // Example: photo a.jpg,b.jpg gives an empty string, because its first entry does not start
        // with http. An empty or null photo also gives an empty string.
        if (getPhoto() != null) {
            String[] imgUrls = getPhoto().split(",");
            if (imgUrls[0] != null && imgUrls[0].startsWith("http")) {
                origionUrl = imgUrls[0];
            }
        }
        return origionUrl;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String getThumbnailUrl() {
        // Returns the thumbnail field unchanged.
        return getThumbnail();
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setAdultImageScore(Integer adultImageScore) {
        this.adultImageScore = adultImageScore;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgUID(String msgUID) {
        this.msgUID = msgUID;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

}
