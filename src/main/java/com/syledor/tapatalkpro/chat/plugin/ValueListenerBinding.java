package com.syledor.tapatalkpro.chat.plugin;

import com.google.firebase.database.o;

public class ValueListenerBinding{

    private ListenerToken listener;
    private String path;

    public ValueListenerBinding(ListenerToken listener,String path){
        this.listener=listener;
        this.path=path;
    }

    /**
     * The listener is disabled before it is registered. Id 1 and id 0 choose the registration
     * call, and any other id is never attached.
     */
    public void attach(){
        o dbReference = com.google.firebase.database.g.d().a(path);
        listener.disable();
        if(listener.getId()==1){
            dbReference.b((com.google.firebase.database.a_2) listener);
        }else if(listener.getId()==0){
            dbReference.c(listener);
        }
    }

    public ListenerToken getListener(){
        return listener;
    }


}
