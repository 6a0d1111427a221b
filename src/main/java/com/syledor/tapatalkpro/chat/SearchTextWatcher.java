/*
 * Reacts to edits in the invite screen's search box by updating the fragment's searchText and
 * clear button, then choosing what the list shows. In open type 2 an empty box restores the
 * deduplicated follow users and the Done item, while any text hides check boxes and Done and
 * starts a server search that SearchResultCallback answers. In other modes an empty box shows
 * remoteUsers, and text is filtered locally only when the whole room is loaded; otherwise it is
 * searched through loadUsers. Only onTextChanged does any work.
 */
package com.syledor.tapatalkpro.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.HashSet;

class SearchTextWatcher implements TextWatcher {
    final ChatInviteFragment fragment;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.searchText = s.toString();
        fragment.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        if (fragment.openType == 2) {
            if (s.length() == 0) {
                fragment.userAdapter.setHideCheckBox(false);
                // Follow users are shown only once both follow requests have finished; until then
                // the list is left as it is.
                if (!fragment.followersRequested && !fragment.followingRequested) {
                    fragment.userList.clear();
                    // The HashSet removes duplicate users but does not keep their order.
                    HashSet hashSet = new HashSet();
                    hashSet.addAll(fragment.fetchedUsers);
                    fragment.fetchedUsers.clear();
                    fragment.fetchedUsers.addAll(hashSet);
                    fragment.userList.addAll(fragment.fetchedUsers);
                    fragment.removeLoadingHeader();
                    fragment.userAdapter.notifyDataSetChanged();
                }
                if (fragment.doneMenuItem != null) fragment.doneMenuItem.setVisible(true);
                fragment.updateDoneTitle(fragment.selectedUsers.size());
            } else {
                fragment.userAdapter.setHideCheckBox(true);
                if (fragment.doneMenuItem != null) fragment.doneMenuItem.setVisible(false);
                // The loading header is added only when the list has no header, so it never
                // appears twice.
                if (fragment.listView.getHeaderViewsCount() == 0) fragment.addLoadingHeader();
                fragment.userList.clear();
                fragment.userAdapter.notifyDataSetChanged();
                fragment.searchHelper.searchUsers(fragment.searchText,
                        new SearchResultCallback(this));
            }
        } else {
            if (fragment.searchText.length() == 0) {
                fragment.removeLoadingHeader();
                fragment.userList.clear();
                fragment.userList.addAll(fragment.remoteUsers);
                fragment.userAdapter.notifyDataSetChanged();
            } else if (fragment.remoteUsers.size() < fragment.thread.getRoomMemberCount() ||
                    fragment.thread.getRoomMemberCount() > 200) {
                // Not all room members are loaded locally, so search on the server
                if (fragment.listView.getHeaderViewsCount() == 0)
                    fragment.addLoadingHeader();
                fragment.userList.clear();
                fragment.userAdapter.notifyDataSetChanged();
                fragment.loadUsers(fragment.searchText, 200);
            } else {
                fragment.userAdapter.getFilter().filter(fragment.searchText, null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    SearchTextWatcher(ChatInviteFragment fragment) {
        this.fragment = fragment;
    }
}
