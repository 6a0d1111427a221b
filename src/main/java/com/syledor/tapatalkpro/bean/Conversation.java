/*
 * Turns forum conversation data, which arrives as loosely typed maps, into Conversation objects
 * and into cached inbox rows. fromMap is the single parser: it reads the header fields with
 * defaults, then the participants map and the message list when they are present.
 * createMessageList walks a get_conversations response, parses each entry through fromMap and
 * copies the result into a CachedMessage, tagging it with the current UserSession id and the given
 * forum. The getters return parsed values, and the participant map and message list are returned
 * by reference.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A forum conversation (a PM thread with several participants) as get_conversations lists it and
 * get_conversation returns it with its messages. Handed to the conversation screen as extra
 * "conversation".
 */
public class Conversation implements Serializable {

    /**
     * A fixed serialVersionUID keeps a serialized conversation readable by this class after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String conv_id;
    private String conv_subject;
    private boolean new_post;
    private String content;
    private int timestamp;
    private String last_conv_time;
    private String last_user_id;
    private int participant_count;
    private int reply_count;
    private boolean can_invite;
    /**
     * Replying defaults to allowed, both for a bare instance and as fromMap's default when the key
     * is missing.
     */
    private boolean can_reply = true;
    private boolean is_closed;
    private int total_message_num;
    private boolean selected;
    /**
     * Keyed by user id as text; a second participant with the same id replaces the first.
     */
    private HashMap<String, Participant> partcipated = new HashMap<>();
    private ArrayList<Message> messages = new ArrayList<>();

    /** One message of a conversation. */
    public static class Message implements Serializable {

        private static final long serialVersionUID = 1L;

        public String msgId;
        public String authorId;
        public String content;
        public int timestamp;
        public boolean unread;
    }

    /**
     * Reads a conversation from a get_conversations list entry or a get_conversation response:
     * header, participants (keyed by user id) and, when present, the messages.
     */
    public static Conversation fromMap(HashMap map) {
        // A null map gives an empty conversation rather than null, with can_reply still true, so
        // callers need no null check.
        Conversation conv = new Conversation();
        if (map == null) {
            return conv;
        }
        MapConfigReader reader = new MapConfigReader(map);
        conv.conv_id = reader.getString("conv_id", "");
        // The subject falls back to conv_title when conv_subject is missing, and then to an empty
        // string.
        conv.conv_subject = reader.getString("conv_subject", reader.getString("conv_title", ""));
        conv.new_post = reader.getBoolean("new_post", false);
        conv.content = reader.getString("short_content", "");
        conv.timestamp = reader.getInt("timestamp", 0);
        Object lastTime = map.get("last_conv_time");
        // A Date value becomes whole seconds as text, truncated: 90,500 ms gives "90". Any other
        // value is read as a string, and a missing key gives "".
        conv.last_conv_time = lastTime instanceof Date ? String.valueOf(((Date) lastTime).getTime() / 1000)
                : reader.getString("last_conv_time", "");
        conv.last_user_id = reader.getString("last_user_id", "");
        conv.participant_count = reader.getInt("participant_count", 0);
        conv.reply_count = reader.getInt("reply_count", 0);
        conv.can_invite = reader.getBoolean("can_invite", false);
        conv.can_reply = reader.getBoolean("can_reply", true);
        conv.is_closed = reader.getBoolean("is_closed", false);
        conv.total_message_num = reader.getInt("total_message_num", 0);
        // Anything but a HashMap under participants is ignored, as is each entry whose value is
        // not a map. The key becomes the user id through String.valueOf, so a numeric key 7
        // becomes "7".
        if (map.get("participants") instanceof HashMap) {
            HashMap participants = (HashMap) map.get("participants");
            for (Object key : participants.keySet()) {
                if (!(participants.get(key) instanceof HashMap)) {
                    continue;
                }
                MapConfigReader user = new MapConfigReader((HashMap) participants.get(key));
                Participant participant = new Participant();
                participant.setUserId(String.valueOf(key));
                participant.setUserName(user.getString("username", ""));
                participant.setIcon_url(user.getString("icon_url", ""));
                participant.setOnline(user.getBoolean("is_online", false));
                conv.partcipated.put(String.valueOf(key), participant);
            }
        }
        // Messages are read only from an Object[]; another list type leaves messages empty.
        // Non-map entries are skipped, and the rest keep their order.
        if (map.get("list") instanceof Object[]) {
            for (Object item : (Object[]) map.get("list")) {
                if (!(item instanceof HashMap)) {
                    continue;
                }
                MapConfigReader msgReader = new MapConfigReader((HashMap) item);
                Message message = new Message();
                message.msgId = msgReader.getString("msg_id", "");
                message.authorId = msgReader.getString("msg_author_id", "");
                message.content = msgReader.getString("msg_content", "");
                message.timestamp = msgReader.getInt("timestamp", 0);
                message.unread = msgReader.getBoolean("is_unread", false);
                conv.messages.add(message);
            }
        }
        return conv;
    }

    /**
     * Builds one inbox row (msg_type 0) for each conversation of a get_conversations response,
     * keyed to the signed-in user, the forum and the forum account as MessageTask stores them.
     * The participants are kept as a serialized map of user id to "username" and "icon_url".
     */
    public static ArrayList<CachedMessage> createMessageList(EngineResponse response, TapatalkForum forum) {
        ArrayList<CachedMessage> messages = new ArrayList<>();
        Object responseMap = response == null ? null : response.getResponse();
        // A null response, a non-map payload, or a missing or non-array list all give an empty
        // list rather than null.
        if (!(responseMap instanceof HashMap) || !(((HashMap) responseMap).get("list") instanceof Object[])) {
            return messages;
        }
        for (Object item : (Object[]) ((HashMap) responseMap).get("list")) {
            if (!(item instanceof HashMap)) {
                continue;
            }
            Conversation conv = fromMap((HashMap) item);
            CachedMessage message = new CachedMessage();
            message.setMsgType(0);
            // The user id is read from the session at call time, so every row of one call carries
            // the same id.
            message.setTid(String.valueOf(UserSession.getInstance().getTapatalkId()));
            // forum is dereferenced for each entry, so it must be non-null whenever the list holds
            // a map entry.
            message.setFid(String.valueOf(forum.getId()));
            message.setFuid(forum.getUserId());
            message.setForumName(forum.getName());
            message.setMsgId(conv.conv_id);
            message.setTitle(conv.conv_subject);
            message.setShortContent(conv.content);
            // Both content fields take the same text, because fromMap reads only short_content
            // into content.
            message.setContent(conv.content);
            message.setConvReplyCount(conv.reply_count);
            message.setConvParticipantCount(conv.participant_count);
            message.setConvLastUid(conv.last_user_id);
            message.setConvNewPost(conv.new_post);
            message.setConvCanInvite(conv.can_invite);
            message.setConvIsClose(conv.is_closed);
            HashMap<String, Object> users = new HashMap<>();
            for (Participant participant : conv.partcipated.values()) {
                HashMap<String, Object> details = new HashMap<>();
                details.put("username", participant.getUserName());
                details.put("icon_url", participant.getIcon_url());
                users.put(participant.getUserId(), details);
            }
            // If serialization fails, the row keeps no participants but is still added below.
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(users);
                // Closing flushes the object stream's buffer; reading the bytes before that could
                // give a truncated stream.
                out.close();
                message.setConvParticipants(bytes.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Seconds in the Date, as the inbox keeps and reads its chat rows.
            message.setTimeStamp(new Date(conv.timestamp));
            messages.add(message);
        }
        return messages;
    }

    public String getConv_id() {
        return conv_id;
    }

    public void setConv_id(String conv_id) {
        this.conv_id = conv_id;
    }

    public String getConv_subject() {
        return conv_subject;
    }

    public void setConv_subject(String conv_subject) {
        this.conv_subject = conv_subject;
    }

    public boolean isNew_post() {
        return new_post;
    }

    public void setNew_post(boolean new_post) {
        this.new_post = new_post;
    }

    public String getContent() {
        return content;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getLast_conv_time() {
        return last_conv_time;
    }

    public String getLast_user_id() {
        return last_user_id;
    }

    public HashMap<String, Participant> getPartcipated() {
        return partcipated;
    }

    public int getParticipant_count() {
        return participant_count;
    }

    public boolean isCan_invite() {
        return can_invite;
    }

    /**
     * A closed conversation never allows a reply: can_reply true with is_closed true gives false.
     */
    public boolean isCan_reply() {
        return can_reply && !is_closed;
    }

    public int getTotal_message_num() {
        return total_message_num;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    /**
     * selected is not read by fromMap; only setSelected changes it.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
