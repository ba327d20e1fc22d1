// Stand-in for Google Play services' GoogleAuthUtil.getToken (play-services-auth), which is not
// served here. The token comes from the framework's AccountManager, from the authenticator that
// holds the account.
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class AuthTokenFetcher {

    /**
     * Returns an auth token of the given scope ("oauth2:..." for Google) for the account. Blocks, so
     * it must not run on the main thread. When the authenticator needs the user's consent first,
     * throws RecoverableAuthException with the Intent that asks for it.
     */
    public static String getToken(Context context, Account account, String scope)
            throws IOException, RecoverableAuthException, AuthenticatorException, OperationCanceledException {
        Bundle result = AccountManager.get(context).getAuthToken(account, scope, null, false, null, null).getResult();
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        if (intent != null) {
            throw new RecoverableAuthException("User approval needed for " + scope, intent);
        }
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (token == null) {
            throw new AuthenticatorException("No auth token for " + account.name);
        }
        return token;
    }
}
