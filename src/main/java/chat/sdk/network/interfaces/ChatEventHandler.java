package chat.sdk.network.interfaces;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;

import org.jdeferred.Deferred;

/**
 * Watches the chat server for one user's rooms and each room's details, members and messages,
 * and stops watching again. Each observe call registers at most once per id.
 */
public interface ChatEventHandler {

    /** Drops everything watched for the user that signs out. */
    void onUserChanged(BUser user);

    /** Watches the user's "rooms updated" mark; deferred resolves after the first read. */
    void observeRoomsUpdated(String userId, Deferred<Void, Void, Void> deferred);

    void removeUserMetaListener(String userId);

    /** Watches the members of the thread threadId of the given type. */
    void observeUser(String threadId, String threadType);

    void removeUserListener(String threadId);

    /** Watches the thread's details; deferred resolves with the thread after the first read. */
    void observeThread(String threadId, String threadType, Deferred<BThread, Void, Void> deferred);

    void removeThreadListener(String threadId);

    /** Loads the thread's latest messages, then watches for new ones. */
    void observeMessages(String threadId, String threadType, Deferred<BThread, Void, Void> deferred);

    void removeMessageListener(String threadId);
}
