/*
 * Adds nothing to CardActionHandler and only gives it another name.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import com.syledor.tapatalkpro.directory.feed.CardActionHandler;

public interface DirectoryFeedCallbacksAlias extends CardActionHandler { }
