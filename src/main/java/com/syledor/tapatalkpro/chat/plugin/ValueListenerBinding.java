/*
 * Pairs a listener token with a database URL. attach disables the token and removes it from the
 * query found at that URL. The token's id decides the cast: 1 for a child listener, 0 for a value
 * listener. Any other id only disables the token.
 */
package com.syledor.tapatalkpro.chat.plugin;

import com.google.firebase.database.Query;

public class ValueListenerBinding{

    private ListenerToken listener;
    private String path;

    public ValueListenerBinding(ListenerToken listener,String path){
        this.listener=listener;
        this.path=path;
    }

    public void attach(){
        Query dbReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReferenceFromUrl(path);
        listener.disable();
        if(listener.getId()==1){
            dbReference.removeEventListener((com.google.firebase.database.ChildEventListener) listener);
        }else if(listener.getId()==0){
            dbReference.removeEventListener((com.google.firebase.database.ValueEventListener) listener);
        }
    }

    public ListenerToken getListener(){
        return listener;
    }


}
