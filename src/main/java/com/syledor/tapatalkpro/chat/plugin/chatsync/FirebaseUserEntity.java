/*
 * Wraps a local BUser, either found or created by id or passed in, to copy Firebase auth data into
 * it and to start or stop that user's event-manager listeners. Instances come only from fromId or
 * of, because the constructor is private.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.ralberia.chatsdk.dao.entities.Entity;
import com.google.firebase.auth.FirebaseUser;
import com.syledor.tapatalkpro.bean.UserSession;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class FirebaseUserEntity extends FirebaseEntity<BUser> {
  public static FirebaseUserEntity fromId(String userId){
    BUser user = DaoCore.fetchOrCreateEntity(BUser.class, userId);
    return new FirebaseUserEntity(user);
  }
  
  private FirebaseUserEntity(BUser localUser)
  {
    this.entity = localUser;
    this.entityId = localUser.getEntityID();
  }

  public static FirebaseUserEntity of(BUser localUser) {
    return new FirebaseUserEntity(localUser);
  }

  /**
   * Replaces the local entity id with the Firebase uid and fills a blank name from the current
   * session's username. It then saves the user and keeps the entity that updateEntity returns.
   */
  public void updateFromFirebase(FirebaseUser firebaseUser) {
    this.entity.setEntityID(firebaseUser.getUid());

    String name = firebaseUser.getDisplayName();
    String email = firebaseUser.getEmail();

    if (androidx.core.app.AppHelpers.isBlank(this.entity.getName())) {
      this.entity.setName(UserSession.getInstance().getUsername());
    }

    this.entity = ((BUser)DaoCore.updateEntity((Entity) this.entity));
  }

  public void removeRemote() {
    getChatApi().getEventManager().removeUserMetaListener(this.entityId);
  }

  public Promise<Void, Void, Void> registerRemote() {
    DeferredObject deferred = new DeferredObject();
    getChatApi().getEventManager().observeRoomsUpdated(this.entityId, deferred);
    return deferred;
  }

  public String getPushChannel() {
    return this.entity.pushChannel();
  }
}
