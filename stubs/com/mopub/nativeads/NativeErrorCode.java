// A stand-in for the MoPub SDK's NativeErrorCode: why a native request brought no ad.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    CONNECTION_ERROR
}
