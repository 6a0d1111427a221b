package com.syledor.tapatalkpro.chat;

/**
 * Receives the results of the invite-mode search started by SearchTextWatcher.
 */
class SearchResultCallback implements UserSearchHelper.SearchListener {
    final SearchTextWatcher watcher;

    SearchResultCallback(SearchTextWatcher watcher) {
        this.watcher = watcher;
    }
}
