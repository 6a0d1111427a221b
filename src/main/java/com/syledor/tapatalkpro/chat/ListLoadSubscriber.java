package com.syledor.tapatalkpro.chat;

import java.util.List;

import rx.Subscriber;

import com.syledor.tapatalkpro.util.StringUtils;

/**
 * Appends a loaded page of users and shows the list only while no search text is set, the page
 * is non-empty and allUsers exists. Otherwise the page is dropped. An error marks the adapter's
 * load as failed.
 */
class ListLoadSubscriber extends Subscriber {
    final ChatAddPeopleFragment presenter;

    ListLoadSubscriber(ChatAddPeopleFragment owner) {
        this.presenter = owner;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        presenter.adapter.onLoadFailed();
    }

    @Override
    public void onNext(Object o) {
        List users = (List) o;
        if (StringUtils.isBlank(presenter.searchText)) {
            if (!StringUtils.isListEmpty(users)) {
                if (presenter.allUsers != null) {
                    presenter.allUsers.addAll(users);
                    presenter.reloadUserList();
                }
            }
        }
    }
}
