// Stand-in for Google Mobile Ads: com.google.android.gms.ads.VideoController, under the name the
// code uses (the SDK is not available here).
package unnamed;

/**
 * The video part of a loaded native ad.
 */
public abstract class AdMediaContent {

    public abstract boolean hasVideoContent();
}
