/*
 * Callback that reports a named card action, an untyped data payload and the card's position.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import com.syledor.tapatalkpro.directory.feed.CardActionName;

public interface CardActionWithDataListener {
  void onCardActionWithData(CardActionName actionName, Object data, int position);
}
