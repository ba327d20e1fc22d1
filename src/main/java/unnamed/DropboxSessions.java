package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DropboxSessions {

	public static String APP_KEY = "YOUR_DROPBOX_APP_KEY";

	private static Map<String, SessionEntry> sessions = new HashMap<String, SessionEntry>();
	
	public static void initSessions(Context context) {
		DropboxInitializer.init(context, APP_KEY);
	}

	public static synchronized SessionEntry getSession(String accountUser) {
		SessionEntry entry = sessions.get(accountUser);
		if(entry == null) {
			SessionBuilder config = SessionBuilder.newBuilder("QuickEdit Text Editor").withAccessType(AccessType.DEFAULT).build();
			DropboxSession session = new DropboxSession(config, accountUser);
			entry = new SessionEntry(session, accountUser);
			sessions.put(accountUser, entry);
		}
		return entry;
	}
	
	public static class SessionEntry {
		private DropboxSession session;
		private String key;
		
		private SessionEntry(DropboxSession session, String key) {
			this.session = session;
			this.key = key;
		}
		
		public DropboxSession getSession() {
			return session;
		}
		
		public String getKey() {
			return key;
		}
	}
}
