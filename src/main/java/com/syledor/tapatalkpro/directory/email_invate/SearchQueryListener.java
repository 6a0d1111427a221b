/*
 * Sends each search-text change to the stream for the visible page: searchSubject for page 0 and
 * friendSearchSubject for page 1. It also hides the snackbar while the user types.
 */
package com.syledor.tapatalkpro.directory.email_invate;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final EmailContactActivity activity;

    @Override
    public boolean onQueryTextChange(String s) {
        int index = activity.viewPager.getCurrentItem();
        if (index == 0) {
            activity.searchSubject.onNext(s);
        } else if (index == 1) {
            activity.friendSearchSubject.onNext(s);
        }
        activity.dismissSnackbar();
        // Returning false leaves the SearchView's default handling in place. Submit does nothing
        // extra, because every change is already streamed.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    SearchQueryListener(EmailContactActivity activity) { this.activity = activity; }
}
