package com.syledor.tapatalkpro.chat.plugin;

// Marks network adapters that are backed by Firebase.
public interface FirebaseAdapterMarker {

}
