// Stand-in for com.google.android.gms.common.api.Api (Google Play services).
package com.google.android.gms.common.api;

/** A Play services API a GoogleApiClient is built with, named for logs; O is its options type. */
public class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
