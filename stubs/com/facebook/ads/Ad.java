// A stand-in for the Facebook Audience Network's Ad: any ad of the network, as given to listeners.
package com.facebook.ads;

public interface Ad {
}
