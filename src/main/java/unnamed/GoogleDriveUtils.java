/*
 * Sends authenticated HTTP calls to the Google Drive API through HttpUtils. Each request method
 * builds an Android Account of type com.google from the remote account name. It then fetches an
 * OAuth2 token for the drive scope with AuthTokenFetcher and adds it as a Bearer Authorization
 * header before the GET, stream open, PUT or POST. None of these methods declare checked
 * exceptions: an IOException is rethrown as it is, and anything else is wrapped in an IOException,
 * both through sneakyThrow.
 */
package unnamed;

import android.accounts.Account;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveUtils {

	/** The Drive API's scheme and host; property "google.drive.baseUrl" points it elsewhere. */
	public static String baseUrl = System.getProperty("google.drive.baseUrl", "https://www.googleapis.com");

	/**
	 * Returns null for a null or empty token without making a network call. Otherwise it reads the
	 * name field of the v2 about resource under baseUrl, and JSONException is thrown if the reply
	 * lacks that field.
	 */
	public static String getAccountName(String accessToken) throws IOException, JSONException {
		if(TextUtils.isEmpty(accessToken)) {
			return null;
		}
		Map<String, String> headers = new ArrayMap<String, String>();
		headers.put("Authorization", "Bearer " + accessToken);
		String url = baseUrl + "/drive/v2/about";

		// No query parameters are sent, and the Authorization header is the only header.
		String data = HttpUtils.httpGet(url, null, headers);

		if(data != null) {
			JSONObject json = new JSONObject(data);
			return json.getString("name");
		}
		return null;
	}

	public static String request(Context context, String remoteAccount, String url, Map<String, String> params,
                                       Map<String, String> headers) {
		try {
			Account account = new Account(remoteAccount, "com.google");
			String token = AuthTokenFetcher.getToken(context, account, "oauth2:https://www.googleapis.com/auth/drive");
			// A map supplied by the caller is written into, so an Authorization entry already in
			// it is replaced by this token.
			if (headers == null) {
				headers = new ArrayMap<String, String>();
			}
			headers.put("Authorization", "Bearer " + token);
			return HttpUtils.httpGet(url, params, headers);
		} catch (IOException e) {
			throw sneakyThrow(e);
		} catch (Exception e) {
			throw sneakyThrow(new IOException("Error from Google Drive: ", e));
		}
	}

	/**
	 * The returned stream stays open over the connection; closing it disconnects, as
	 * HttpUtils.openStream arranges.
	 */
	public static InputStream openStream(Context context, String remoteAccout, String url) {
		try {
			Account account = new Account(remoteAccout, "com.google");
			String token = AuthTokenFetcher.getToken(context, account, "oauth2:https://www.googleapis.com/auth/drive");
			Map<String, String> headers = new ArrayMap<String, String>();
			headers.put("Authorization", "Bearer " + token);
			InputStream stream = HttpUtils.openStream(url, headers);
			return stream;
		} catch (IOException e) {
			throw sneakyThrow(e);
		} catch (Exception e) {
			throw sneakyThrow(new IOException("Error from Google Drive: ", e));
		}
	}

	/**
	 * Returns the HTTP status code instead of throwing on a non-2xx reply; HttpUtils.httpPut
	 * closes the given stream when it finishes.
	 */
	public static int upload(Context context, String remoteAccount, String url, InputStream stream) {
		try {
			Account account = new Account(remoteAccount, "com.google");
			String token = AuthTokenFetcher.getToken(context, account, "oauth2:https://www.googleapis.com/auth/drive");

			Map<String, String> headers = new ArrayMap<String, String>();
			headers.put("Authorization", "Bearer " + token);

			return HttpUtils.httpPut(url, headers, stream);
		} catch (IOException e) {
			throw sneakyThrow(e);
		} catch (Exception e) {
			throw sneakyThrow(new IOException("Error from Google Drive: ", e));
		}
	}

	public static String post(Context context, String remoteAccount, String url, String json) {
		try {
			Account account = new Account(remoteAccount, "com.google");
			String token = AuthTokenFetcher.getToken(context, account, "oauth2:https://www.googleapis.com/auth/drive");

			Map<String, String> headers = new ArrayMap<String, String>();
			headers.put("Authorization", "Bearer " + token);
			// Set after Authorization in the same map, and HttpUtils.httpPost applies these
			// headers before writing the body.
			headers.put("Content-Type", "application/json");

			return HttpUtils.httpPost(url, headers, json);
		} catch (IOException e) {
			throw sneakyThrow(e);
		} catch (Exception e) {
			throw sneakyThrow(new IOException("Error from Google Drive: ", e));
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
