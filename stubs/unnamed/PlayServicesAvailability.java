// Stand-in for Google Play services' availability check (GoogleApiAvailability in
// play-services-base), which is not served here. The stand-in services are always present.
package unnamed;

import android.content.Context;

public class PlayServicesAvailability {

    /**
     * The result code meaning the services are installed and usable (ConnectionResult.SUCCESS).
     */
    public static final int SUCCESS = 0;

    private static final PlayServicesAvailability INSTANCE = new PlayServicesAvailability();

    public static PlayServicesAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Returns SUCCESS: the services this stand-in replaces need no installed package.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
