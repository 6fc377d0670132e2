/*
 * Marker subtype of Ad for interstitials; it adds no methods.
 */
package rentebex.sdk;

public interface InterstitialAd extends Ad {
}
