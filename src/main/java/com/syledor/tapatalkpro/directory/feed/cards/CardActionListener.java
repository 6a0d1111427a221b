/*
 * Callback that reports a named card action with the card's adapter position.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import com.syledor.tapatalkpro.directory.feed.CardActionName;

public interface CardActionListener {
  void onCardAction(CardActionName actionName, int position);
}
