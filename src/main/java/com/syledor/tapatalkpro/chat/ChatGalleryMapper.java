/*
 * Turns a list of image messages into gallery items, each holding a thumbnail and an original
 * photo URL, and wraps that list in an Observable that emits it once. While mapping, it records
 * the index of the message the gallery was opened from in a one-slot array shared with the caller.
 */
package com.syledor.tapatalkpro.chat;

import com.ralberia.chatsdk.dao.BMessage;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

class ChatGalleryMapper implements Func1 {
    final ChatMessage source;
    final int[] position;

    ChatGalleryMapper(ChatMessageAdapter owner, ChatMessage source, int[] position) {
        this.source = source;
        this.position = position;
    }

    public Object call(Object input) {
        List pairs = (List)input;
        ArrayList result = new ArrayList();

        // An empty or missing input list still yields an empty list, not an error.
        if (!StringUtils.isEmptyList(pairs)) {
            for(int i = 0; i < pairs.size(); ++i) {
                if(this.source.getEntityId().equalsIgnoreCase(((BMessage)pairs.get(i)).getEntityID())) {
                    // Written through the caller's array so the caller learns the start index;
                    // with duplicate IDs the last match wins, and with no match the slot keeps its
                    // earlier value.
                    this.position[0] = i;
                }

                ChatGalleryItem pair = new ChatGalleryItem();
                pair.setThumbnail(((BMessage)pairs.get(i)).getImageThumbnail());
                pair.setPhoto(((BMessage)pairs.get(i)).getOriginImageUrl());
                result.add(pair);
            }
        }

        // The list is wrapped in an Observable rather than returned directly.
        return Observable.just(result);
    }
}
