/*
 * Base class for host-based network accounts. The "address" column holds host:port with an
 * optional path, and the extra, extra2 and extra3 columns hold user, password and encoding.
 * loadFromCursor splits the address into fields, saveToValues joins them back through
 * formatAddress, and getAddress builds a scheme-prefixed string with the user and password encoded
 * in front of the host. toString gives a readable form without the password.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

public abstract class NetworkEntity extends NetworkAccount {
	public String host;
	/**
	 * Kept when the stored address has no port part.
	 */
	public int port = 22;
	public String path;
	public String user;
	public String password;
	public String encoding = "UTF-8";// default encoding.

	@Override
	public void loadFromCursor(Cursor cursor){
		super.loadFromCursor(cursor);
		
		host = cursor.getString(cursor.getColumnIndex("address"));
		// "host.local:2121/pub" gives host "host.local", port 2121 and path "/pub". Unless there
		// is exactly one colon, the whole string stays as the host and the port keeps its default.
		// A non-numeric port throws NumberFormatException.
		String[] arrays = host.split(":");
		if(arrays.length == 2){
			// host:port with optional path
			this.host = arrays[0].trim();
			int idx = arrays[1].indexOf("/");
			if(idx == -1){
				this.port = Integer.parseInt(arrays[1]);
			}else{
				this.port = Integer.parseInt(arrays[1].substring(0, idx));
				this.path = arrays[1].substring(idx);
			}
		}
						
		user = cursor.getString(cursor.getColumnIndex("extra"));
		password = cursor.getString(cursor.getColumnIndex("extra2"));
		// Replaces the UTF-8 default with the column value, which may be null.
		encoding = cursor.getString(cursor.getColumnIndex("extra3"));
	}
	
	@Override
	public void saveToValues(ContentValues values){
		super.saveToValues(values);

		values.put("address", formatAddress(host, path, port));
		values.put("extra", user);
		values.put("extra2", password);
		values.put("extra3", encoding);
	}
	
	@Override
	public final int getIconRes() {
		return R.drawable.ic_net_24dp;
	}

	@Override
	public String getAddress() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(getScheme());
		
		// User "u" and password "p" give scheme + "u%3Ap%40host:22", with the colon and @
		// percent-encoded. A blank user leaves out both.
		if(user != null && user.trim().length() > 0){
    		sb.append(user);
    		
    		if(password != null && password.length() > 0){
    			sb.append("%3A").append(password);
    		}
    		
    		sb.append("%40");
    	}
		
		sb.append(formatAddress(host, path, port));
		
		return sb.toString();
	}
	
	private String formatAddress(String host, String path, int port){
		StringBuilder sb = new StringBuilder();
		if(TextUtils.isEmpty(path)) {
			sb.append(host).append(":").append(port);
		} else {
			sb.append(host).append(":").append(port).append(path);
		}
		
		return sb.toString();
	}
	
	@Override
	public String toString(){
		// Uses a plain @ and never includes the password.
		if(user != null && user.trim().length() > 0){
			return getScheme() + user + "@" + formatAddress(host, path, port);
		}
		
		return getScheme() + formatAddress(host, path, port);
	}
}
