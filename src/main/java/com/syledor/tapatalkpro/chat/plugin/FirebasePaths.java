/*
 * Builds Realtime Database references for the chat tree under one fixed root URL:
 * rooms/<type>/<id> for threads and users/<id> for users. Every lookup passes through getRootRef,
 * which installs a FirebaseChatAdapter on NetworkManager when none is set yet.
 */
package com.syledor.tapatalkpro.chat.plugin;

import androidx.core.app.AppHelpers;

import chat.sdk.network.managers.NetworkManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.syledor.tapatalkpro.TapatalkApp;

public class FirebasePaths {

    /**
     * Joins the root URL and the path as plain text, then turns both %3A and %253A into colons
     * before resolving. A path containing "a%3Ab", for example, resolves as "a:b".
     */
    public static DatabaseReference buildPath(String path){
        StringBuilder builder = new StringBuilder();
        builder.setLength(0);
        String url = builder.append(getRootRef().toString())
                .append("/")
                .append(path)
                .toString()
                .replace("%3A", ":")
                .replace("%253A", ":");

        return FirebaseDatabase.getInstance().getReferenceFromUrl(url);
    }

    /**
     * The types public, group, invitegroup, blog and tag map to a node of the same name. Any other
     * value, including null, falls back to 1to1: type "direct", for example, gives
     * rooms/1to1/<threadId>.
     */
    public static DatabaseReference getThreadRef(String threadId, String type){
        DatabaseReference roomsRef;
        if ("public".equals(type))
            roomsRef = getRoomsRef().child("public").child(threadId);
        else if ("group".equals(type))
            roomsRef = getRoomsRef().child("group").child(threadId);
        else if ("invitegroup".equals(type))
            roomsRef = getRoomsRef().child("invitegroup").child(threadId);
        else if ("blog".equals(type))
            roomsRef = getRoomsRef().child("blog").child(threadId);
        else if ("tag".equals(type))
            roomsRef = getRoomsRef().child("tag").child(threadId);
        else
            roomsRef = getRoomsRef().child("1to1").child(threadId);

        return roomsRef;
    }


    /**
     * When NetworkManager has no adapter, one built from the application context is installed
     * before the reference is returned, so the first path lookup can create it.
     */
    public static DatabaseReference getRootRef(){
        if (AppHelpers.isEmpty("https://chat-backend.example/production/")) {
            throw new NullPointerException("Please set the server url in ChatDefines class");
        }

        if (NetworkManager.getInstance().getNetworkAdapter() == null) {
            FirebaseChatAdapter instance = new FirebaseChatAdapter(TapatalkApp.getInstance().getApplicationContext());
            NetworkManager.getInstance().setNetworkAdapter(instance);
        }

        return FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-backend.example/production/");
    }

    public static DatabaseReference getRoomsRef(){
        return buildPath("rooms");
    }

    /**
     * Yields users/<userId>. FirebaseChatManager extends this with rooms for the room index and
     * meta/roomsUpdated for metadata.
     */
    public static DatabaseReference getUserRef(String userId){
        return buildPath("users").child(userId);
    }

    /**
     * Same type rules as getThreadRef, one level down at the messages node.
     */
    public static DatabaseReference getMessagesRef(String threadId, String threadType){
        return getThreadRef(threadId, threadType).child("messages");
    }
}
