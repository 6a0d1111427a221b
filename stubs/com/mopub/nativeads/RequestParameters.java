// A stand-in for the MoPub SDK's RequestParameters: the targeting of a native request. The app
// sends none.
package com.mopub.nativeads;

public class RequestParameters {
}
