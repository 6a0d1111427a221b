// A stand-in for the AdMob mediation adapter class, which names the network that a bundle of
// network extras belongs to.
package com.google.ads.mediation.admob;

/**
 * Only its class is used, as the key of network extras.
 */
public final class AdMobAdapter {
}
