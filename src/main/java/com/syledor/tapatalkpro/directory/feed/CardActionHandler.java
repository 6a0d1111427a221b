package com.syledor.tapatalkpro.directory.feed;

/**
 * Receives the action a card reports, with the card's adapter position.
 */
public interface CardActionHandler {
    void onCardAction(CardActionName actionName, int position);

    /**
     * Same as {@link #onCardAction(CardActionName, int)}; the name some cards call it by.
     */
    default void handleCardAction(CardActionName actionName, int position) {
        onCardAction(actionName, position);
    }
}
