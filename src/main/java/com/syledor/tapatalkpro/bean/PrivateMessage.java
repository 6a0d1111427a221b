/*
 * Turns forum private-message maps into objects in two ways. fromMap fills a PrivateMessage from
 * one map, takes the box id and inbox flag from the caller, and defaults missing keys to "" or 0.
 * createMessageList walks the "list" array of a get_box response and builds one CachedMessage per
 * map entry. It stamps each row with the current UserSession's Tapatalk id and the given forum's
 * id, user id and name, and in the send box it swaps the sender name for the recipients. The
 * setters let a screen change the id, state, box or sender after parsing.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.forum.pm.MessageTask.BoxType;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;

/**
 * A forum private message as handed to the message screen (extra "PrivateMessage"): its id, read
 * state, box, subject and sender. createMessageList turns a get_box response into inbox rows.
 */
public class PrivateMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgid;
    private int msgState;
    private boolean inbox;
    private String msgSubject;
    private String msgFrom;
    private String msgFromId;
    private String iconUrl;
    private String shortContent;
    private String textBody;
    private String boxId;
    private String msgTo;
    /**
     * Seconds, as read from "timestamp"; 0 when the key is missing.
     */
    private int timestamp;

    /**
     * Reads a message from a get_box list entry or a get_message response. msg_state 1 is
     * unread; the recipients are joined by ", ".
     */
    public static PrivateMessage fromMap(HashMap map, String boxId, boolean inbox) {
        MapConfigReader reader = new MapConfigReader(map);
        PrivateMessage pm = new PrivateMessage();
        pm.msgid = reader.getString("msg_id", "");
        pm.msgState = reader.getInt("msg_state", 0);
        pm.inbox = inbox;
        pm.boxId = boxId;
        pm.msgSubject = reader.getString("msg_subject", "");
        pm.msgFrom = reader.getString("msg_from", "");
        pm.msgFromId = reader.getString("msg_from_id", "");
        pm.iconUrl = reader.getString("icon_url", "");
        pm.shortContent = reader.getString("short_content", "");
        pm.textBody = reader.getString("text_body", "");
        pm.timestamp = reader.getInt("timestamp", 0);
        // Only map entries count, and a separator goes before every name but the first, so
        // [{username:"ann"},{username:"bob"}] gives "ann, bob"; a first entry without a username
        // adds "" and no separator, so the next name still starts the string.
        StringBuilder names = new StringBuilder();
        if (map.get("msg_to") instanceof Object[]) {
            for (Object to : (Object[]) map.get("msg_to")) {
                if (to instanceof HashMap) {
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    names.append(new MapConfigReader((HashMap) to).getString("username", ""));
                }
            }
        }
        // "" when msg_to is absent or not an array.
        pm.msgTo = names.toString();
        return pm;
    }

    public String getMsgid() {
        return msgid;
    }

    public int getMsgState() {
        return msgState;
    }

    public boolean isInbox() {
        return inbox;
    }

    public String getMsgSubject() {
        return msgSubject;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public String getMsgFromId() {
        return msgFromId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getTextBody() {
        return textBody;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public void setInbox(boolean inbox) {
        this.inbox = inbox;
    }

    public void setMsgSubject(String msgSubject) {
        this.msgSubject = msgSubject;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public void setMsgFromId(String msgFromId) {
        this.msgFromId = msgFromId;
    }

    /**
     * Builds one inbox row (msg_type 1) for each entry of the response's "list", keyed to the
     * signed-in user, the forum and the forum account as MessageTask stores and clears them. Sent
     * messages show their recipients' names. The time is sent_date when it arrives as a date, else
     * the "timestamp"; the Date holds seconds, as the inbox reads it. Returns an empty list when
     * the response holds no list.
     */
    public static ArrayList<CachedMessage> createMessageList(EngineResponse response, TapatalkForum forum,
            BoxType boxType, String boxId) {
        ArrayList<CachedMessage> messages = new ArrayList<>();
        // A null response, a non-map body or a missing "list" all give the empty list instead of
        // failing.
        Object responseMap = response == null ? null : response.getResponse();
        if (!(responseMap instanceof HashMap)) {
            return messages;
        }
        Object list = ((HashMap) responseMap).get("list");
        if (!(list instanceof Object[])) {
            return messages;
        }
        // Entries that are not maps are skipped, so the result can be shorter than the list.
        for (Object item : (Object[]) list) {
            if (!(item instanceof HashMap)) {
                continue;
            }
            HashMap map = (HashMap) item;
            MapConfigReader reader = new MapConfigReader(map);
            CachedMessage message = new CachedMessage();
            message.setMsgType(1);
            message.setTid(String.valueOf(UserSession.getInstance().getTapatalkId()));
            message.setFid(String.valueOf(forum.getId()));
            message.setFuid(forum.getUserId());
            message.setForumName(forum.getName());
            message.setPmInboxId(boxId);
            message.setMsgId(reader.getString("msg_id"));
            message.setPmState(reader.getInt("msg_state"));
            message.setTitle(reader.getString("msg_subject"));
            message.setShortContent(reader.getString("short_content"));
            // The list entry's short_content serves as both the preview and the content of the
            // row.
            message.setContent(reader.getString("short_content"));
            message.setPmFromUserName(reader.getString("msg_from"));
            String displayName = reader.getString("msg_from_display_name");
            // An empty msg_from_display_name falls back to msg_from: a display name "" with
            // msg_from "ann" stores "ann".
            message.setPmFromDisplayName(displayName.length() > 0 ? displayName : reader.getString("msg_from"));
            message.setPmFromUid(reader.getString("msg_from_id"));
            message.setPmSenderAvatar(reader.getString("icon_url"));
            // Runs after the sender name is set, so in the send box the recipients overwrite it; a
            // send-box entry without a msg_to array keeps the sender name.
            if (boxType == BoxType.SendBox && map.get("msg_to") instanceof Object[]) {
                // A sent message is listed under its recipients.
                StringBuilder names = new StringBuilder();
                for (Object to : (Object[]) map.get("msg_to")) {
                    if (to instanceof HashMap) {
                        MapConfigReader toReader = new MapConfigReader((HashMap) to);
                        String name = toReader.getString("display_name");
                        if (names.length() > 0) {
                            names.append(", ");
                        }
                        // Each recipient uses display_name, or username when that is empty, so
                        // [{display_name:"Ann"},{display_name:"", username:"bob"}] gives "Ann,
                        // bob".
                        names.append(name.length() > 0 ? name : toReader.getString("username"));
                    }
                }
                message.setPmFromDisplayName(names.toString());
            }
            Object sentDate = map.get("sent_date");
            if (sentDate instanceof Date) {
                // The Date's milliseconds are divided by 1000, so a sent_date of 1,700,000,000,000
                // ms is stored as a Date holding 1,700,000,000; readers must treat getTime() as
                // seconds.
                message.setTimeStamp(new Date(((Date) sentDate).getTime() / 1000));
            } else {
                // The int timestamp is already in seconds and goes in unscaled, which matches the
                // sent_date branch.
                message.setTimeStamp(new Date(reader.getInt("timestamp")));
            }
            messages.add(message);
        }
        return messages;
    }
}
