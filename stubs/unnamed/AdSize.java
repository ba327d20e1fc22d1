// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdSize, under the names the code
// uses (the SDK is not available here).
package unnamed;

/**
 * Ad sizes in dp; FULL_WIDTH and AUTO_HEIGHT adapt to the screen.
 */
public class AdSize {

    private static final int FULL_WIDTH = -1;
    private static final int AUTO_HEIGHT = -2;

    /**
     * Screen wide, height chosen by the screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    /**
     * MEDIUM_RECTANGLE: 300 x 250.
     */
    public static final AdSize RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
