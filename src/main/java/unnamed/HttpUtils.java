/*
 * Provides HTTP helpers for the cloud-storage classes. httpGet, httpPost, httpPut and openStream
 * go through HttpURLConnection, while httpGetStream uses a shared Apache HttpClient built on first
 * use with a thread-safe pooled connection manager. readStream reads each response body whole as
 * UTF-8. When AppLog.debugMode is on, a failed GET or POST logs its status and error body before
 * the exception is rethrown. parseDate turns ISO-8601-style timestamps into epoch milliseconds,
 * using SimpleDateFormat instances cached per pattern and guarded by its synchronized lock.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtils {

	/**
	 * Created on first use by getHttpClient, then shared by every httpGetStream call.
	 */
	private static HttpClient httpClient;
	
	/**
	 * Maps a pattern string to its formatter. It is used only through parseDate, whose lock keeps
	 * these formatters, which are not thread-safe, from running concurrently.
	 */
	private static final Map<String, SimpleDateFormat> dateFormats = new ArrayMap<String, SimpleDateFormat>();
	
	/**
	 * Sets 20 s connect and read timeouts, an 8 KB socket buffer, up to 100 pooled connections,
	 * HTTP/1.1, and the default plain and SSL socket factories on ports 80 and 443.
	 */
	private static HttpClient getHttpClient() {
	    if (httpClient == null) {
	        HttpParams params = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(params, 20000);
	        HttpConnectionParams.setSoTimeout(params, 20000);
	        HttpConnectionParams.setSocketBufferSize(params, 8192);
	        ConnManagerParams.setMaxTotalConnections(params, 100);
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        SchemeRegistry schemeRegistry = new SchemeRegistry();
	        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
	        httpClient = new DefaultHttpClient(manager, params);
	    }
	    return httpClient;
	}

	/**
	 * params becomes a query string appended after '?', or after '&' when the url already has a
	 * query. Values are URL-encoded as UTF-8, but keys are appended as given. Example: url a?x=1
	 * with {y: "b c"} becomes a?x=1&y=b+c.
	 */
	public static String httpGet(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = null;
		try {
			if (params != null && !params.isEmpty()) {
				StringBuilder buf = new StringBuilder(url);
				if(url.contains("?")) {
					buf.append('&');
				} else {
					buf.append('?');
				}
				Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
				// The first pair is written before the loop, so only the later pairs get a leading
				// '&'.
				Entry<String, String> entry = iterator.next();
				buf.append(entry.getKey());
				buf.append('=');
				buf.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

				while(iterator.hasNext()) {
					entry = iterator.next();
					buf.append('&');
					buf.append(entry.getKey());
					buf.append('=');
					buf.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
				url = buf.toString();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			if (headers != null && !headers.isEmpty()) {
				for (Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// getInputStream throws IOException for error statuses such as 404, which sends
			// control to the catch below.
			String data = readStream(new BufferedInputStream(conn.getInputStream()));
			return data;
		} catch (IOException e) {
			if(AppLog.debugMode) {
				if (conn != null) {
					try {
						// getResponseCode can itself throw when no response arrived; that case
						// falls to the shorter log message.
						int statusCode = conn.getResponseCode();
						String errorData = "";
						if (!isSuccessCode(statusCode)) {
							errorData = "\n" + readStream(new BufferedInputStream(conn.getErrorStream()));
						}
						AppLog.logError(
								"Error when execute get method on uri {0}, status code [{1}], response message [{2}], error message: {3}",
								url, statusCode, conn.getResponseMessage(), errorData);
					} catch (IOException e1) {
						AppLog.logError("Error when execute get method on uri {0}: {1}", url, e.getMessage());
					}
				} else {
					AppLog.logError("Error when execute get method on uri {0}: {1}", url, e.getMessage());
				}
			}
			// The original exception is rethrown whether or not it was logged.
			throw e;
		} finally {
			if (conn != null) {
				// Runs after the body has been read into a String, so the returned value no longer
				// depends on the connection.
				conn.disconnect();
			}
		}
	}

	/**
	 * Streams all of data as the body in 8 KB chunks and returns the status code without reading
	 * the response body. The finally block closes both data and the request stream, so the
	 * caller's stream is consumed and closed.
	 */
	public static int httpPut(String url, Map<String, String> headers, InputStream data) throws IOException {
		HttpURLConnection conn = null;
		OutputStream outputStream = null;

		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("PUT");
			// Set before the caller's headers, so a Content-Type in headers replaces it.
			conn.setRequestProperty("Content-Type", "application/octet-stream");

			if (headers != null && !headers.isEmpty()) {
				for (Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			outputStream = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			int readCount = -1;
			while ((readCount = data.read(buffer)) > 0) {
				outputStream.write(buffer, 0, readCount);
			}
			outputStream.flush();
			return conn.getResponseCode();
		} finally {
			TextFileIo.closeAll(data, outputStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Headers are applied before the body is opened, so a Content-Type from the caller takes
	 * effect; a null json sends a POST with no body. Error handling and log text match httpGet.
	 */
	public static String httpPost(String url, Map<String, String> headers, String json) throws IOException {
		HttpURLConnection conn = null;
		OutputStreamWriter outputStream = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();

			conn.setRequestMethod("POST");
			if (headers != null && !headers.isEmpty()) {
				for (Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			if(json != null) {
				outputStream = new OutputStreamWriter(conn.getOutputStream());
				outputStream.write(json);
				outputStream.flush();
			}
			String data = readStream(new BufferedInputStream(conn.getInputStream()));
			return data;
		} catch (IOException e) {
			if(AppLog.debugMode) {
				if (conn != null) {
					try {
						int statusCode = conn.getResponseCode();
						String errorData = "";
						if (!isSuccessCode(statusCode)) {
							errorData = "\n" + readStream(new BufferedInputStream(conn.getErrorStream()));
						}
						AppLog.logError(
								"Error when execute get method on uri {0}, status code [{1}], response message [{2}], error message: {3}",
								url, statusCode, conn.getResponseMessage(), errorData);
					} catch (IOException e1) {
						AppLog.logError("Error when execute get method on uri {0}: {1}", url, e.getMessage());
					}
				} else {
					AppLog.logError("Error when execute get method on uri {0}: {1}", url, e.getMessage());
				}
			}
			throw e;
		} finally {
			TextFileIo.closeAll(outputStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Uses the shared Apache client rather than HttpURLConnection. On a 2xx reply the entity
	 * stream is returned, and its pooled connection stays leased until the caller reads the stream
	 * to the end or closes it.
	 */
	public static InputStream httpGetStream(String url, Map<String, String> headers) {
		try {
			String uri = url;
			HttpGet get = new HttpGet(uri);
			if (headers != null) {
				for (Entry<String, String> entry : headers.entrySet()) {
					get.addHeader(entry.getKey(), entry.getValue());
				}
			}
			HttpResponse rsp = getHttpClient().execute(get);
			if (!isSuccessCode(rsp.getStatusLine().getStatusCode())) {
				get.abort(); // the unread error body would hold its pooled connection
				throw new IOException("Error when open " + url + ": " + rsp.getStatusLine());
			}
			return rsp.getEntity().getContent();
		} catch (IOException e) {
			throw sneakyThrow(e);
		} catch (Throwable e) {
			// Failures other than IO, such as an invalid URI rejected by HttpGet, are wrapped so
			// callers only ever see an IOException.
			throw sneakyThrow(new IOException("Error when open " + url, e));
		}
	}

	/**
	 * Returns 0 for any input it cannot parse, null included. A trailing Z is read as UTC;
	 * otherwise a numeric offset is expected. Example: 2015-03-04T05:06:07.123456+02:00 is cut to
	 * .123, then split at '+' into 2015-03-04T05:06:07.123 and +02:00. The offset becomes +0200;
	 * the plain-seconds pattern fails at '.', so the fractional pattern parses it.
	 */
	public static synchronized long parseDate(String strDate) {
		try {
			// S reads the whole fraction as milliseconds, so digits past the third are dropped
			strDate = strDate.replaceFirst("(\\.\\d{3})\\d+", "$1");
			String dateFormat = null;
			Date date = null;
			
			if(strDate.endsWith("Z")) {
				try {
					dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
					date = getDateFormat(dateFormat).parse(strDate);
				} catch (ParseException e) {
					dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";
					SimpleDateFormat format = getDateFormat(dateFormat);
					format.setLenient(true);
					date = format.parse(strDate);
				}
			} else {
				// the zone offset starts at its sign; its colon is dropped so the Z pattern can parse it
				int zoneStart = Math.max(strDate.lastIndexOf('+'), strDate.lastIndexOf('-'));
				String mainPart = strDate.substring(0, zoneStart);
				String timeZone = strDate.substring(zoneStart);
				// Example: +05:30 becomes +0530. An offset without a colon makes indexOf return
				// -1, the substring call throws, and the method returns 0.
				timeZone = timeZone.substring(0, timeZone.indexOf(':')) + timeZone.substring(timeZone.indexOf(':') + 1);

				String dateToParse = mainPart + timeZone;
				try {
					dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
					date = getDateFormat(dateFormat).parse(dateToParse);
				} catch (ParseException e) {
					dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";
					SimpleDateFormat format = getDateFormat(dateFormat);
					format.setLenient(true);
					date = format.parse(dateToParse);
				}
			}

			return date.getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat getDateFormat(String format) {
		SimpleDateFormat dateFormat = dateFormats.get(format);
		if(dateFormat == null) {
			dateFormat = new SimpleDateFormat(format);
			// a 'Z' ending is UTC; an offset in the text takes the place of this zone
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			dateFormats.put(format, dateFormat);
		}
		return dateFormat;
	}

	/**
	 * Decodes the whole stream as UTF-8 into a String, 8 KB of chars at a time. Closing the reader
	 * in finally also closes the wrapped stream, and an error from that close is ignored.
	 */
	private static String readStream(InputStream inputStream) throws IOException {
		StringBuilderWriter writer = null;
		InputStreamReader reader = null;
		try {
			writer = new StringBuilderWriter();
			reader = new InputStreamReader(inputStream, "UTF-8");
			int bytesRead = -1;
			char[] chars = new char[8192];
			while (-1 != (bytesRead = reader.read(chars))) {
				writer.write(chars, 0, bytesRead);
			}
			return writer.toString();
		} finally {
			if (writer != null) {
				writer.close();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Here params are request headers, not query parameters. The returned stream disconnects its
	 * connection when closed, so callers must close it. A status that makes getInputStream fail is
	 * rethrown without being declared.
	 */
	public static InputStream openStream(String url, Map<String, String> params) {
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (params != null) {
				for (Entry<String, String> entry : params.entrySet()) {
					conn.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			BufferedInputStream is = new BufferedInputStream(conn.getInputStream()) {
				@Override
				public void close() throws IOException {
					super.close();
					conn.disconnect();
				}
			};
			return is;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Any Throwable raised here is reported through AppLog and does not reach the caller.
	 */
	public static void clearCookies(Context context) {
		try {
			CookieSyncManager.createInstance(context);
			CookieManager cm = CookieManager.getInstance();
			cm.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Throwable e) {
			AppLog.reportException(e);
		}
	}

	/**
	 * Only 200 through 299 count as success, so 1xx and 3xx replies are treated as failures.
	 */
	public static boolean isSuccessCode(int statusCode) {
		return statusCode >= 200 && statusCode <= 299;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
