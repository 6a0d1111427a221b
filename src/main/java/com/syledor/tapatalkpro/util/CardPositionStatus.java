package com.syledor.tapatalkpro.util;

/**
 * Where a card list puts the gap between its cards: above each card or below it.
 */
public enum CardPositionStatus {
    margin_top,
    margin_bottom
}
