/*
 * Lifecycle contract for a banner placed in a LinearLayout: create it, rebuild it on configuration
 * change, and resume, pause or destroy it.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

public interface BannerAdController {

    void createBanner(Context context, LinearLayout parent);

    void onConfigurationChanged(Configuration newConfig, LinearLayout parent);

    void resume();

    void pause();

    void destroy();
}
