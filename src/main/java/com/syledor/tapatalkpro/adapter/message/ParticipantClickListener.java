/*
 * Opens the forum profile of a tapped participant row. The tapped position is shifted by the
 * list's header count to index the adapter's participants list. The participant's name and id go
 * to a profile launcher with the header hidden. Any failure is logged instead of thrown, such as
 * the negative index a header row produces.
 */
package com.syledor.tapatalkpro.adapter.message;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.syledor.tapatalkpro.bean.UserInfo;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;

class ParticipantClickListener implements AdapterView.OnItemClickListener {
   final  ParticipatesAdapter adapter;

    ParticipantClickListener(ParticipatesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            UserInfo info = new UserInfo();
            // The header count must be subtracted because positions include header views; with one
            // header view, tapping position 3 reads participant 2.
            info.setUsername(adapter.participants.get(position
                    - adapter.listView.getHeaderViewsCount()).getUserName());
            info.setUserid(adapter.participants.get(position
                    - adapter.listView.getHeaderViewsCount()).getUserId());
            OpenForumProfileBuilder builder = new OpenForumProfileBuilder((Activity)adapter.context,adapter.forumStatus.tapatalkForum.getId());
            builder.setUserName(info.getUsername());
            builder.setUserId(info.getUserid());
            builder.setForum(adapter.forumStatus.tapatalkForum);
            builder.setShowHeader(false);
            builder.launch();
        }catch (Exception e){
            Log.e("ParticipantClickListener", "Could not open participant profile", e);
        }

    }
}
