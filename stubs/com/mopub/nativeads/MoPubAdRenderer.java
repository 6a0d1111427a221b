// A stand-in for the MoPub SDK's MoPubAdRenderer: draws one network's native ad through a
// ViewBinder.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
