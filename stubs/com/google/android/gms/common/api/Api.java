// Stand-in for com.google.android.gms.common.api.Api (Google Play services).
package com.google.android.gms.common.api;

/** A Play services API a GoogleApiClient is built with, named for logs; O is its options type. */
public class Api<O> {

    /** The options type of an API that takes none. */
    public static final class NoOptions {
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
