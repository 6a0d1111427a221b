/*
 * Turns a stored chat-SDK BMessage into a display model for one chat row. The static fromMessage
 * picks a time pattern, a layout direction and the sender's role, then passes everything to the
 * private constructor. For image messages the constructor also pulls an image URL out of the text.
 * After that, getters mostly read the object, while a few setters let callers patch time, state,
 * ids and extras. The display name and status text are computed on first request and cached in
 * fields.
 */
package com.syledor.tapatalkpro.chat;

import android.graphics.Color;
import android.text.Spannable;

import com.ralberia.chatsdk.dao.BLinkData;
import com.ralberia.chatsdk.dao.BLinkDataDao;
import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.ralberia.chatsdk.dao.entities.BMessageEntity;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import de.greenrobot.dao.Property;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessage {

    /**
     * Shared by every fromMessage call made without a formatter; each such call rewrites its
     * pattern, so the pattern left in it depends on the last message formatted.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private int messageType;
    private long id;
    private String forumUserName;
    private String forumUid;
    private int direction;
    private long timestamp;
    private String senderName;
    private String entityId;
    /**
     * The constructor overwrites it with the value passed in; only the private no-argument
     * constructor leaves this default.
     */
    private int state = 1;
    private String avatar;
    private String timeText;
    private String displayName;
    private String statusText;
    private String text;
    private String senderEntityId;
    private ChatRoomKey extras;
    private int role = 0;
    private String resourcesPath;
    private Spannable spannable;
    private String imageUrl;
    private String imageThumbnail;
    private Integer imageAdultScore;


    /**
     * Copies the given values, then derives imageUrl for message types 1 and 2; for every other
     * type imageUrl stays null unless setImageUrl is called.
     */
    private ChatMessage(long id,
                        String entityId,
                        int messageType,
                        int direction,
                        long senderId,
                        String avatar,
                        String timeText,
                        String text,
                        String color,
                        String senderEntityId,
                        String senderName,
                        long timestamp,
                        int state,
                        String resourcesPath,
                        String imageThumbnail,
                        int role,
                        String likeList,
                        String forumUserName,
                        String forumUid,
                        Integer imageAdultScore) {
        this.messageType = messageType;
        this.id = id;
        this.timestamp = timestamp;
        this.senderName = senderName;
        this.entityId = entityId;
        this.avatar = avatar;
        this.timeText = timeText;
        this.text = text;
        // The parsed colour is not stored
        if (color == null || color.equals("Red")) {
            BMessageEntity.randomColor();
        } else {
            int parsedColor = -1;
            try {
                parsedColor = Color.parseColor(color);
            } catch (Exception exception) {
            }
            if (parsedColor == -1) {
                String[] split = color.split(" ");
                int length = split.length;
                if (length != 4) {
                    BMessageEntity.randomColor();
                } else {
                    Color.argb(Integer.parseInt(split[3]), (int) (Float.parseFloat(split[0]) * 255.0F), (int) (Float.parseFloat(split[1]) * 255.0F), (int) (Float.parseFloat(split[2]) * 255.0F));
                }
            }
        }
        this.senderEntityId = senderEntityId;
        this.direction = direction;
        this.state = state;
        this.resourcesPath = resourcesPath;
        this.imageThumbnail = imageThumbnail;
        this.role = role;
        this.forumUserName = forumUserName;
        this.forumUid = forumUid;
        this.imageAdultScore = imageAdultScore;


        // The image URL comes from the message text; text that AppHelpers.isEmpty treats as empty
        // gives "".
        if (messageType == 2 || messageType == 1) {
            String imageUrlOrigin;
            if (!androidx.core.app.AppHelpers.isEmpty(text)) {
                String[] imageUrlImageThumbnail = text.split(",");
                if (messageType == 2) {
                    // Type 2 text "a,b" gives "b", and text without a comma gives the whole text.
                    imageUrlOrigin = (imageUrlImageThumbnail.length > 1) ? imageUrlImageThumbnail[1] : imageUrlImageThumbnail[0];
                } else if (messageType == 1) {
                    // Type 1 falls back to '&' as the separator when there is no comma. With four
                    // or more pieces the fourth is used, otherwise the third; fewer than three
                    // pieces throw an index error that is caught and gives "". For example,
                    // "a&b&c" gives "c".
                    if (imageUrlImageThumbnail.length == 1) {
                        imageUrlImageThumbnail = text.split("&");
                    }
                    try {
                        imageUrlOrigin = (imageUrlImageThumbnail.length > 3) ? imageUrlImageThumbnail[3] : imageUrlImageThumbnail[2];
                    } catch (Exception e) {
                        imageUrlOrigin = "";
                    }
                } else {
                    imageUrlOrigin = "";
                }
            } else {
                imageUrlOrigin = "";
            }
            this.imageUrl = imageUrlOrigin;
        }
    }


    /**
     * Returns null when the message has no sender. chatId is unboxed for the comparison, so it
     * must not be null. threadId and the sender id select the BLinkData row that supplies the
     * role, which is 0 when no row exists.
     */
    public static ChatMessage fromMessage(BMessage message, Long chatId, Long threadId, SimpleDateFormat sdfTime) {
        if (sdfTime == null) {
            // Age example: a message two days old gives 172800 seconds, which is above 86400 but
            // below 31536000, so the pattern is "MMM dd". Anything over 365 days uses "MM/yy", and
            // a day or less uses "HH:mm".
            long deltaInSeconds = (new Date().getTime() - message.getDate().getTime()) / 1000;
            if (deltaInSeconds > 24 * 60 * 60) {
                timeFormat.applyPattern(deltaInSeconds > 365 * 24 * 60 * 60 ? "MM/yy" : "MMM dd");
            } else {
                timeFormat.applyPattern("HH:mm");
            }
            sdfTime = timeFormat;
        }

        BUser sender = message.getSender();
        if (sender == null) {
            return null;
        }

        // Stays -1 for any message type not listed in the switch.
        int direction = -1;
        BLinkData linkData = DaoCore.fetchEntityWithProperties(BLinkData.class, new de.greenrobot.dao.Property[]{BLinkDataDao.Properties.ThreadId, BLinkDataDao.Properties.UserId}, threadId, sender.getId());
        long senderId = sender.getId();
        long ownId = chatId;
        // Own messages and messages of others get different layouts per type
        switch (message.getTypeSafely()) {
            case 0:
                direction = senderId == ownId ? 0 : 1;
                break;
            case 2:
                direction = senderId == ownId ? 2 : 3;
                break;
            case 1:
                direction = senderId == ownId ? 4 : 5;
                break;
            case 10:
            case 11:
            case 12:
                // Types 10 to 12 share one direction value whoever sent them.
                direction = 6;
                break;
        }


        return new ChatMessage(
                message.getId(),
                message.getEntityID(),
                message.getTypeSafely(),
                direction,
                sender.getId(),
                sender.getPictureThumbnail(),
                sdfTime.format(message.getDate()),
                message.getText(),
                sender.getMessageColor(),
                message.getSender().getEntityID(),
                message.getSender().getName(),
                message.getDate().getTime(),
                message.wasDelivered(),
                message.getResourcesPath(),
                message.getImageThumbnail(),
                linkData != null ? linkData.getRole() : 0,
                message.getLikeList(),
                message.getForumUserName(),
                message.getForumUid(),
                message.getImageAdultScore()
        );
    }


    /**
     * Built on the first call and then cached.
     */
    public String getDisplayName() {
        if (displayName == null) {
            StringBuilder name = new StringBuilder();
            if (StringUtils.notEmpty(senderName)) {
                // Names with the "tapasr_" prefix are shown as the localized unregistered label
                // instead of the raw name.
                name.append(senderName.startsWith("tapasr_")
                        ? TapatalkApp.getInstance().getApplicationContext().getString(R.string.unregistered)
                        : senderName);
                // A forum user name is appended in brackets, so sender "alice" with forum name
                // "bob" shows "alice (bob)".
                if (StringUtils.notEmpty(forumUserName)) {
                    name.append(" (");
                    name.append(forumUserName);
                    name.append(")");
                }
            } else {
                name.append(TapatalkApp.getInstance().getApplicationContext().getString(R.string.anonymous_user));
            }
            displayName = name.toString();
        }
        return displayName;
    }


    /**
     * Prefers the message text: it returns the first comma-separated piece when that starts with
     * "http", else the whole text. With empty text it builds a URI from resourcesPath instead. Any
     * exception, such as a null resourcesPath, is swallowed and the value built so far is
     * returned, which is "" if nothing was assigned.
     */
    public String getThumbnail() {
        String thumbUrl = "";
        try {
            if (StringUtils.notEmpty(text)){
                String[] imgUrlArray = text.split(",");

                if (imgUrlArray[0] != null && imgUrlArray[0].startsWith("http")) {
                    return imgUrlArray[0];
                } else if (text == null){
                    return thumbUrl;
                } else {
                    thumbUrl = text;
                }

            } else {
                if (resourcesPath.startsWith("content://com.google")) {
                    thumbUrl = resourcesPath.replaceAll("\\?w=(\\d+)&h=(\\d+)$", "");
                } else if (resourcesPath.startsWith("file://")) {
                    thumbUrl = resourcesPath;
                } else {
                    thumbUrl = "file://" + resourcesPath;
                }
            }
        } catch (Exception e) {
        }

        return thumbUrl;
    }

    /**
     * Looks the persisted message up again by entityId through DaoCore rather than holding a
     * reference to it.
     */
    public BMessage getMessage() {
        return DaoCore.fetchOrCreateEntity(BMessage.class, entityId);
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    public void setExtras(ChatRoomKey extras) {
        this.extras = extras;
    }

    public void setImageAdultScore(Integer imageAdultScore) {
        this.imageAdultScore = imageAdultScore;
    }


    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;

    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * Does not reset the cached displayName, so a name set after the first getDisplayName call
     * does not show there.
     */
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }


    public long getId() {
        return id;
    }

    public Integer getImageAdultScore() {
        return imageAdultScore;
    }

    public ChatRoomKey getExtras() {
        return extras;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getResourcesPath() {
        return resourcesPath;
    }

    public int getDirection() {
        return direction;
    }

    public Spannable getSpannable() {
        return spannable;
    }

    public String getSenderEntityId() {
        return senderEntityId;
    }

    public String getText() {
        return text;
    }

    public String getImageThumbnail() {
        return imageThumbnail;
    }

    public String getTimeText() {
        return timeText;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getRole() {
        return role;
    }

    public String getForumUid() {
        return forumUid;
    }

    /**
     * Cached after the first call, so the forumId passed to later calls is ignored; the text is ""
     * when the manager has no status for that forum.
     */
    public String getStatusText(int forumId) {
        if (statusText == null) {
            ForumStatus status = ForumStatusManager.getInstance().getForumStatus(forumId);
            statusText = status == null ? "" : ImageLoader.getStatusText(status, forumUid);
        }
        return statusText;
    }

    public String getForumUserName() {
        return forumUserName;
    }

    private ChatMessage() {
    }
}
