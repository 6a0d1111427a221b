package chat.sdk.network.managers;

import android.content.Context;

import com.ralberia.chatsdk.dao.core.DaoCore;

import lib.chatsdk.core.prefs.PreferenceStore;

/**
 * Holds the network adapter the chat code talks to the chat server through.
 */
public class NetworkManager {

    private static final String PREFS_NAME = "chat_sdk_prefs";

    private static final NetworkManager instance = new NetworkManager();

    private NetworkAdapter networkAdapter;

    public static NetworkManager getInstance() {
        return instance;
    }

    /** Opens the chat database and the SDK preferences. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        PreferenceStore.preferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        DaoCore.init(app);
    }

    public NetworkAdapter getNetworkAdapter() {
        return networkAdapter;
    }

    public void setNetworkAdapter(NetworkAdapter networkAdapter) {
        this.networkAdapter = networkAdapter;
    }
}
