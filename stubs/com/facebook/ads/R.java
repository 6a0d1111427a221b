// A stand-in for the Facebook Audience Network library's R class. In a full build every library's
// R holds the ids of the merged resources; here the ids the app names through it point at the
// app's own R.
package com.facebook.ads;

public final class R {

    public static final class id {
        public static final int toolbar = com.tapatalk.kontrolkalemicomforum.R.id.toolbar;
    }
}
