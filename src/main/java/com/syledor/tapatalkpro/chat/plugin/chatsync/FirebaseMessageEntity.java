/*
 * Converts between a Firebase message snapshot and a local BMessage, and sends a BMessage back to
 * the database. The snapshot constructor first picks the local row to fill: the given key, else
 * the map's msgid, else a match on time and text. It then copies each known field onto that row.
 * The BMessage constructor only wraps an existing message. sendToServer writes toPayload() under
 * the thread's messages path and hands completion to SendCompletionListener, which settles the
 * returned promise.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import org.jdeferred.android.AndroidExecutionScope;

import chat.sdk.core.error.DeferredFailure;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BMessageDao;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.chat.plugin.ScopedDeferredObject;
import com.syledor.tapatalkpro.util.StringUtils;

import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;

public class FirebaseMessageEntity extends FirebaseEntity<BMessage> {
  /**
   * Id resolution order: a non-null entityID wins, then a non-empty msgid, then the time value.
   * With neither msgid nor time the constructor returns early with entity and entityId still null,
   * which FirstLoginLoader checks before using the message.
   */
  public FirebaseMessageEntity(DataSnapshot snapshot, String entityID) {
    if (entityID != null) {
      this.entity = DaoCore.fetchOrCreateEntity(BMessage.class, entityID);
      this.entityId = entityID;
    }

    // A snapshot whose value is not a map (for example a bare string) fills no fields; only the id
    // set above, if any, remains.
    if ((snapshot.getValue() instanceof Map)) {
      Map map = (Map) snapshot.getValue();
      Integer deletedStatus = 1;
      if (this.entityId == null) {
        if ((map.containsKey("msgid")) && (!map.get("msgid").equals(""))) {
          entityID = (String) map.get("msgid");
          this.entity = DaoCore.fetchOrCreateEntity(BMessage.class, entityID);
        } else {
          if ((!map.containsKey("time")) || (map.get("time").equals(""))) {
            return;
          }
          // The time value itself becomes the id: time 1500000000000 gives id "1500000000000".
          entityID = new StringBuilder().append("").append(((Number) map.get("time")).longValue()).toString();
          String text = "";
            // A missing text key gives null, and a non-String value throws on the cast and is
            // swallowed, leaving the empty string for the lookup below.
            try {
                text = (String) map.get("text");
            }catch (Exception e){
            }
          // Before creating a row keyed by time, this looks for an existing local message with the
          // same date and text, so that row is reused instead of a second one being made. The
          // first match's own id then replaces the time-based id.
          List list = DaoCore.fetchEntitiesWithProperties(BMessage.class,
              new Property[] { BMessageDao.Properties.Date, BMessageDao.Properties.Text }, new Date(((Number) map.get("time")).longValue()), text);

          if (list.size() > 0) {
            this.entity = ((BMessage) list.get(0));
            entityID = this.entity.getEntityID();
          } else {
            this.entity = (DaoCore.fetchOrCreateEntity(BMessage.class, entityID));
          }

        }

        this.entityId = entityID;
      }

      if ((map.containsKey("text")) && (androidx.core.app.AppHelpers.isNotEmpty((CharSequence) map.get("text")))) {
        this.entity.setText((String) map.get("text"));
      }

      // Firebase returns whole numbers as Long, so that branch narrows the value to int. Any other
      // value type leaves the message type unchanged.
      if ((map.containsKey("type")) && (!map.get("type").equals(""))) {
        if ((map.get("type") instanceof Integer)) {
          this.entity.setType((Integer) map.get("type"));
        } else if ((map.get("type") instanceof Long)) {
          int i = ((int) ((Long) map.get("type")).longValue());
          this.entity.setType(i);
        }
      }

      // A missing or empty time sets the date to the epoch (0 ms) instead of leaving it null, so
      // the loader's getDate().getTime() comparisons still work.
      if ((map.containsKey("time")) && (!map.get("time").equals(""))) {
        this.entity.setDate(new Date(((Number) map.get("time")).longValue()));
      } else {
        this.entity.setDate(new Date(0L));
      }

      if ((map.containsKey("thumbnail")) && (androidx.core.app.AppHelpers.isNotEmpty((CharSequence) map.get("thumbnail")))) {
        this.entity.setImageThumbnail((String) map.get("thumbnail"));
      }

      // The sender is fetched or created by uid. A present userName overwrites the name on that
      // shared BUser object, not only on this message.
      if ((map.containsKey("uid")) && (androidx.core.app.AppHelpers.isNotEmpty((CharSequence) map.get("uid")))) {
        BUser user = DaoCore.fetchOrCreateEntity(BUser.class, (String) map.get("uid"));

        this.entity.setSender(user);
        if ((map.containsKey("userName")) && (!map.get("userName").equals(""))) {
          this.entity.getSender().setName((String) map.get("userName"));
        }
      }

      // Status 1 marks a deleted message. Any deleted key, whatever its value, sets it. A message
      // already at 1 locally stays at 1 even when a later snapshot lacks the key; otherwise the
      // status resets to 0.
      if ((map.containsKey("deleted")) || (this.entity.getStatus() == deletedStatus)) {
        this.entity.setStatus(deletedStatus);
      } else {
        this.entity.setStatus(0);
      }

      // The value is stored as received, cast to String. The original_* and room_name keys below
      // go into metadata strings rather than columns.
      if (map.containsKey("likes")) {
        this.entity.setLikeList((String) map.get("likes"));
      }

      if (map.containsKey("original_mid")) {
        this.entity.setMetadataString("original_mid", (String) map.get("original_mid"));
      }

      if (map.containsKey("original_rid")) {
        this.entity.setMetadataString("original_rid", (String) map.get("original_rid"));
      }

      if (map.containsKey("original_type")) {
        this.entity.setMetadataString("original_type", (String) map.get("original_type"));
      }

      if (map.containsKey("original_type")) {
        this.entity.setMetadataString("original_type", (String) map.get("original_type"));
      }

      if (map.containsKey("room_name")) {
        this.entity.setMetadataString("room_name", (String) map.get("room_name"));
      }
      if (map.containsKey("fuid")) {
        this.entity.setForumUid((String) map.get("fuid"));
      }
      if (map.containsKey("fname")) {
        this.entity.setForumUserName((String) map.get("fname"));
      }
      // adult_score is expected as a Long. Any other type throws on the cast, and the score is
      // left unchanged.
      try {
        if (map.containsKey("adult_score")) {
          this.entity.setImageAdultScore(((Long) map.get("adult_score")).intValue());
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Rejects with null when the message has no thread, because the path needs the thread's id and
   * type. A message with an entity id writes to that child key, so a resend overwrites the same
   * node; without an id a new push() key is generated.
   */
  public Promise<BMessage, DeferredFailure, BMessage> sendToServer() {
    Deferred dif = new ScopedDeferredObject<>(AndroidExecutionScope.UI);
    if (this.entity.getThread() == null) {
      dif.reject(null);
      return dif.promise();
    }
    DatabaseReference ref;
    if (androidx.core.app.AppHelpers.isNotEmpty(this.entity.getEntityID()))
    {
      ref = FirebasePaths.getMessagesRef(this.entity.getThread().getEntityID(), this.entity.getThread().getType()).child(this.entity.getEntityID());
    }
    else
    {
        ref = FirebasePaths.getMessagesRef(this.entity.getThread().getEntityID(), this.entity.getThread().getType()).push();
    }
    try {
        // ServerValue.TIMESTAMP is passed as the node's priority, which FirstLoginLoader's
        // orderByPriority().startAt query filters on. If setValue throws, the stored copy is
        // marked delivered 2 and the promise is rejected with null.
        ref.setValue(toPayload(), ServerValue.TIMESTAMP, new SendCompletionListener(this, dif));
    }catch (Exception e) {
        try {
            BMessage message = null;
            message = DaoCore.fetchEntity(BMessage.class, this.entity.getEntityID());
            message.setDelivered(2);
            DaoCore.updateEntity(message);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        dif.reject(null);
    }
    return dif.promise();
  }

  /**
   * Wraps an existing message without reading Firebase; pushLastMessage uses it to build its
   * payload.
   */
  public FirebaseMessageEntity(BMessage message) {
    this.entity = message;
    this.entityId = message.getEntityID();
  }

  /**
   * Builds the map written to Firebase, with time left as the server timestamp placeholder. The
   * sender, thread and type are dereferenced, so all three must be set. thumbnail is added only
   * for type 2, and fuid, fname and adult_score only when present. userName comes from the
   * message's own senderName, or else from the sender's name.
   */
  Map<String, Object> toPayload() {
    Map map = new HashMap<>();
    map.put("text", this.entity.getText());
    map.put("time", ServerValue.TIMESTAMP);
    map.put("type", this.entity.getTypeSafely());
    map.put("uid", this.entity.getSender().getEntityID());
    map.put("rid", this.entity.getThread().getEntityID());
    if (2 == this.entity.getType().intValue()) {
      map.put("thumbnail", this.entity.getImageThumbnail());
    }
    String senderName;
    if(!StringUtils.isEmpty(this.entity.getSenderName())) {
        senderName = this.entity.getSenderName();
        map.put("userName", senderName);
    }else{
        if(this.entity.getSender() != null) {
            senderName = this.entity.getSender().getName();
            map.put("userName", senderName);
        }
    }

      if(StringUtils.notEmpty(this.entity.getForumUid())){
          map.put("fuid", this.entity.getForumUid());
      }
      if(StringUtils.notEmpty(this.entity.getForumUserName())){
          map.put("fname", this.entity.getForumUserName());
      }
      if(this.entity.getImageAdultScore() != null){
          map.put("adult_score", this.entity.getImageAdultScore());
      }
    return map;
  }
}
