/*
 * Callback that passes a card action name and a position to its receiver.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import com.syledor.tapatalkpro.directory.feed.CardActionName;

public interface CardMoreActionListener {
  void onCardMoreAction(CardActionName actionName, int position);
}
