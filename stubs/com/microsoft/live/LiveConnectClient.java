// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which is not served and
// whose service is retired. Sends the Live REST (v5.0) requests over HttpURLConnection to baseUrl,
// which the system property "com.microsoft.live.baseUrl" can point at a local stand-in server;
// the default is the real Live API address. Requests block: call them off the main thread.
package com.microsoft.live;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveConnectClient {

    /**
     * The address REST paths are resolved against; ends with a slash.
     */
    public static String baseUrl = System.getProperty("com.microsoft.live.baseUrl", "https://apis.live.net/v5.0/");

    private final LiveConnectSession session;

    public LiveConnectClient(LiveConnectSession session) {
        this.session = session;
    }

    public LiveConnectSession getSession() {
        return session;
    }

    /**
     * GET of a REST path such as "me" or "folder.123/files".
     */
    public LiveOperation get(String path) throws LiveOperationException {
        HttpURLConnection conn = null;
        try {
            conn = open(toUrl(path), "GET");
            return new LiveOperation(readResult(conn));
        } catch (IOException e) {
            throw new LiveOperationException("Error when get " + path, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * PUT of length bytes from input as file name into the folder at path; path may carry a query
     * ("folder.1?downsize_photo_uploads=false"), to which the overwrite parameter is added.
     */
    public LiveOperation upload(String path, String filename, long length, InputStream input, OverwriteOption option)
            throws LiveOperationException {
        String folder = path;
        String query = null;
        int queryStart = path.indexOf('?');
        if (queryStart >= 0) {
            folder = path.substring(0, queryStart);
            query = path.substring(queryStart + 1);
        }
        String url = toUrl(folder + "/files/" + Uri.encode(filename)) + "?"
                + (query == null || query.length() == 0 ? "" : query + "&") + "overwrite=" + option.queryValue;

        HttpURLConnection conn = null;
        try {
            conn = open(url, "PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(length);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
            return new LiveOperation(readResult(conn));
        } catch (IOException e) {
            throw new LiveOperationException("Error when upload " + filename + " to " + path, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String toUrl(String path) {
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        conn.setRequestProperty("Authorization", "bearer " + session.getAccessToken());
        return conn;
    }

    /**
     * The body as JSON; an error status still has a JSON body ({"error":{..}}), read from the
     * error stream.
     */
    private JSONObject readResult(HttpURLConnection conn) throws IOException, LiveOperationException {
        int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + status + " with no body");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                body.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        String text = body.toString("UTF-8");
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new LiveOperationException("Response is not JSON (HTTP " + status + "): " + text, e);
        }
    }
}
