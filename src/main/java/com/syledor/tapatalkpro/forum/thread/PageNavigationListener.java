package com.syledor.tapatalkpro.forum.thread;

/**
 * Told which button of a thread's floating page bar was tapped; pages are counted from 0.
 */
public interface PageNavigationListener {

    void onFirstPostClick();

    void onPreviousPageClick(int currentPage);

    void onNextPageClick(int currentPage);

    void onLastPostClick();

    void onPageNumberClick(int currentPage);
}
