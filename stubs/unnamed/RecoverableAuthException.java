// Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth), which is
// not served here: a token request the user has to approve first, carrying the Intent to ask with.
package unnamed;

import android.content.Intent;

public class RecoverableAuthException extends Exception {

    private final Intent intent;

    public RecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /**
     * The activity to start for the user's consent; a copy, so callers cannot change the original.
     */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
