/*
 * Builds the inbox list's header row. It sets an upper-cased title and wires the button to the
 * listener's refresh request.
 */
package com.syledor.tapatalkpro.inbox;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tapatalk.kontrolkalemicomforum.R;

class MarkReadHeaderHolder extends RecyclerView.ViewHolder {
    MarkReadHeaderHolder(View view, final InboxListener inboxListener) {
        super(view);
        ((TextView)view.findViewById(R.id.tv_title)).setText((CharSequence)view.getContext().getString(R.string.PMAdapter_message).toUpperCase());
        view.findViewById(R.id.mark_non_forum_chat_messages_read).setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                inboxListener.onRefreshRequested();
            }
        });
    }
}
