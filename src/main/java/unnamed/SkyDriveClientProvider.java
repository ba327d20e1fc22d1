/*
 * Supplies a Live Connect client for a OneDrive account, caching one per user id in a static
 * synchronized map shared by all instances. On a cache miss it starts the auth client and blocks
 * the calling thread until either auth callback fires. It then returns whatever the cache holds
 * for that user: the new client after a CONNECTED status, otherwise null.
 */
package unnamed;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class SkyDriveClientProvider {
	
	public SkyDriveClientProvider(Context context, OneDriveAccount settings) {
		this.settings = settings;
		this.context = context;
	}
	
	/**
	 * Static, so a client created through one provider is reused by every provider for the same
	 * user id.
	 */
	private static Map<String, LiveConnectClient> clientCache = Collections.synchronizedMap(new ArrayMap<String, LiveConnectClient>());
	private OneDriveAccount settings;
	private Context context;
	
	public OneDriveAccount getSettings() {
		return this.settings;
	}
	
	public LiveConnectClient getLiveClient() {
		// Without an account there is nothing to authenticate, so null is returned with no auth
		// attempt.
		if (this.settings == null) return null;
		String userId = this.settings.userId;
		LiveConnectClient client = clientCache.get(userId);
		if (client != null) return client;
		
		OneDriveAuthClient authClient = new OneDriveAuthClient(this.context, OneDriveAuthClient.CLIENT_ID, this.settings);
		// Counted down by either callback; a callback made before the wait below is not lost.
		final CountDownLatch authDone = new CountDownLatch(1);
		authClient.initialize(Arrays.asList(OneDriveAccount.scopes), new LiveAuthListener() {
		    @Override
		    public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
		        if (status == LiveStatus.CONNECTED) {
		            LiveConnectClient newClient = new LiveConnectClient(session);
		            // The client is stored here rather than returned, because the waiting caller
		            // reads it back from the cache after the latch opens.
		            clientCache.put(userId, newClient);
		        } else {
		            AppLog.logError("SkyDrive login did not connect. Status is " + status + ".");
		        }
		        // Both outcomes count down, so the waiting caller wakes whether or not a client was
		        // cached.
		        authDone.countDown();
		    }

		    @Override
		    public void onAuthError(LiveAuthException exception, Object userState) {
		        AppLog.logException("Error when auth with SkyDrive: ", exception);
		        authDone.countDown();
		    }        
		});
		
		// blocks until the auth listener signals completion
		try {
			authDone.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can see it. The lookup below then returns
			// null unless a callback has already cached a client.
			Thread.currentThread().interrupt();
		}
			
		
		// Null after an auth error, a non-connected status, or an interrupted wait.
		return clientCache.get(userId);
	}
}
