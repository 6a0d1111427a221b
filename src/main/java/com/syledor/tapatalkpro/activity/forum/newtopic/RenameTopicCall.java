/*
 * Emitter body that issues the m_rename_topic engine call for EditTitlePrefixActivity. The
 * parameters are the topic id, the new title as bytes and, when the forum status allows prefix
 * editing, the prefix. RenameEngineCallback passes the reply to the subscriber.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

import rx.Emitter;
import rx.functions.Action1;

class RenameTopicCall implements Action1 {
    final EditTitlePrefixActivity activity;
    final String newTitle;
    final String topicId;
    final Object prefix;
    RenameTopicCall(EditTitlePrefixActivity activity,String topicId,String newTitle,Object prefix){
        this.activity=activity;
        this.topicId=topicId;
        this.newTitle=newTitle;
        this.prefix=prefix;
    }

    @Override
    public void call(Object o) {
        Emitter emitter= (Emitter) o;
        TapatalkEngine engine=new TapatalkEngine(new RenameEngineCallback(this,emitter),activity.getStatus(),activity,null);
        ArrayList<Object> paramList = new ArrayList<Object>();
        paramList.add(topicId);
        // The title is sent as raw bytes in the platform's default charset.
        paramList.add(newTitle.getBytes());
        // Any non-null prefix, an empty byte array included, becomes the third parameter. A null
        // prefix, or a status without prefix rights, sends only two.
        if (activity.getStatus().getCanEditPrefix()) {
            if (prefix instanceof byte[]&& ((byte[]) prefix).length > 0) {
                paramList.add(prefix);
            }else if(prefix!=null){
                paramList.add(prefix);
            }
        }
        engine.call("m_rename_topic", paramList);
    }
}
