// A stand-in for the Facebook SDK library's R class. In a full build every library's R holds the
// ids of the merged resources; here the ids the app names through it point at the app's own R.
package com.facebook;

public final class R {

    public static final class id {
        public static final int image = com.tapatalk.kontrolkalemicomforum.R.id.image;
        public static final int scrollView = com.tapatalk.kontrolkalemicomforum.R.id.scrollView;
        public static final int search_button = com.tapatalk.kontrolkalemicomforum.R.id.search_button;
        public static final int search_close_btn = com.tapatalk.kontrolkalemicomforum.R.id.search_close_btn;
        public static final int search_src_text = com.tapatalk.kontrolkalemicomforum.R.id.search_src_text;
        public static final int text = com.tapatalk.kontrolkalemicomforum.R.id.text;
        public static final int time = com.tapatalk.kontrolkalemicomforum.R.id.time;
        public static final int title = com.tapatalk.kontrolkalemicomforum.R.id.title;
    }
}
