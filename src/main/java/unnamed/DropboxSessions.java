/*
 * Keeps one Dropbox API client per account user string, creating it on first request and reusing
 * it afterwards. initSessions starts the SDK's OAuth2 sign-in with APP_KEY. getSession builds a
 * DbxClientV2 for the given string and sends its requests to apiBaseUrl when that property is set.
 * It stores the client with its key in a SessionEntry.
 */
package unnamed;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;

import java.util.HashMap;
import java.util.Map;

public class DropboxSessions {

	public static String APP_KEY = "YOUR_DROPBOX_APP_KEY";

	/** When set (property "dropbox.baseUrl"), every SDK request goes to this address instead of Dropbox's hosts. */
	public static String apiBaseUrl = System.getProperty("dropbox.baseUrl");

	private static Map<String, SessionEntry> sessions = new HashMap<String, SessionEntry>();
	
	public static void initSessions(Context context) {
		Auth.startOAuth2Authentication(context, APP_KEY);
	}

	/**
	 * Synchronized because the shared map is read and filled here, so concurrent first calls for
	 * the same user end up with one entry.
	 */
	public static synchronized SessionEntry getSession(String accountUser) {
		SessionEntry entry = sessions.get(accountUser);
		if(entry == null) {
			DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("QuickEdit Text Editor");
			// With apiBaseUrl null the builder's default requestor is kept; otherwise a requestor
			// bound to that address is installed.
			DbxRequestConfig config = (apiBaseUrl == null ? builder : builder.withHttpRequestor(new standin.StandInHttpRequestor(apiBaseUrl))).build();
			// accountUser is passed as the client's access token, so the same string is both the
			// credential and the map key.
			DbxClientV2 session = new DbxClientV2(config, accountUser);
			entry = new SessionEntry(session, accountUser);
			sessions.put(accountUser, entry);
		}
		return entry;
	}
	
	public static class SessionEntry {
		private DbxClientV2 session;
		private String key;
		
		private SessionEntry(DbxClientV2 session, String key) {
			this.session = session;
			this.key = key;
		}
		
		public DbxClientV2 getSession() {
			return session;
		}
		
		public String getKey() {
			return key;
		}
	}
}
