/*
 * Declares a callback that reports which card action was picked for a given topic.
 */
package com.syledor.tapatalkpro.forum.search;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionName;

interface CardActionListener {
    void onCardAction(CardActionName name, Topic topic);
}
