/*
 * Holds a local chat entity of type E and its id for the message, thread and user wrappers. It
 * gives them the network adapter and one shared way to turn a DatabaseError into a
 * DeferredFailure.
 */
package com.syledor.tapatalkpro.chat.plugin.chatsync;

import chat.sdk.core.error.DeferredFailure;
import chat.sdk.network.managers.NetworkAdapter;
import chat.sdk.network.managers.NetworkManager;

import com.google.firebase.database.DatabaseError;
import com.syledor.tapatalkpro.chat.plugin.BFirebaseNetworkAdapter;

public class FirebaseEntity<E>
{
  protected E entity;
  protected String entityId;

  protected DeferredFailure toAuthError(DatabaseError firebaseError)
  {
    return BFirebaseNetworkAdapter.toAuthError(firebaseError);
  }

  public E getEntity() {
    return this.entity;
  }

  protected NetworkAdapter getChatApi() {
    return NetworkManager.getInstance().getNetworkAdapter();
  }
}
