/*
 * Marker subtype of Ad for video ads; it adds no methods.
 */
package rentebex.sdk;

public interface VideoAd extends Ad {
}
