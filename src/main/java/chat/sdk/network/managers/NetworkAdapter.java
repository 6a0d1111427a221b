package chat.sdk.network.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import chat.sdk.core.error.DeferredFailure;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.network.events.AbstractEventManager;

import lib.chatsdk.core.prefs.PreferenceStore;

import org.jdeferred.Promise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat server as the app sees it: sign in, the current user, sending messages, creating and
 * leaving rooms, and the event manager that watches the server.
 */
public abstract class NetworkAdapter {

    /** Told about the user that signs out, before the sign-out. */
    public interface LogoutHandler {
        void onLogout(BUser user);
    }

    protected final Context context;

    private AbstractEventManager eventManager;

    /** By default a sign-out drops everything the event manager watches for the user. */
    private LogoutHandler logoutHandler = new LogoutHandler() {
        @Override
        public void onLogout(BUser user) {
            if (eventManager != null) {
                eventManager.onUserChanged(user);
            }
        }
    };

    public NetworkAdapter(Context context) {
        this.context = context;
    }

    /** A map of keys[i] to values[i]. */
    public static Map<String, Object> getMap(String[] keys, Object... values) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    public AbstractEventManager getEventManager() {
        return eventManager;
    }

    public void setChatManager(AbstractEventManager eventManager) {
        this.eventManager = eventManager;
    }

    public LogoutHandler getLogoutHandler() {
        return logoutHandler;
    }

    public void setLogoutHandler(LogoutHandler logoutHandler) {
        this.logoutHandler = logoutHandler;
    }

    /** Stores each value of data as a string preference under its key. */
    protected void saveAuthData(Map<String, Object> data) {
        SharedPreferences prefs = PreferenceStore.preferences;
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            editor.putString(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        editor.apply();
    }

    /** Signs in with the data (it holds the sign-in "token"). */
    public abstract Promise<Object, DeferredFailure, Void> authenticateWithMap(Map<String, Object> data);

    public abstract Promise<BMessage, DeferredFailure, BMessage> sendMessage(BMessage message);

    public abstract void logout(Activity activity);

    public abstract Promise<Void, DeferredFailure, Void> leaveRoom(BThread thread);

    public abstract BUser getCurrentUser();

    public abstract BUser getUser(String id);

    public abstract Promise<BThread, DeferredFailure, Void> createRoom(Context context, List<BUser> users);

    /** Creates the room with one other user. */
    public Promise<BThread, DeferredFailure, Void> createRoom(Context context, BUser user) {
        List<BUser> users = new ArrayList<>();
        users.add(user);
        return createRoom(context, users);
    }
}
