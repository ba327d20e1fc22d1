// Client side of the Dropbox stand-in: the Dropbox SDK (3.2.0) always builds
// "https://<api|content host>/2/..." addresses, so this requestor sends them to the local
// CloudStandInServer instead, keeping the path and query and doing the HTTP through the SDK's own
// StandardHttpRequestor.
package standin;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;

/**
 * An HttpRequestor for DbxRequestConfig.Builder.withHttpRequestor that replaces the scheme and
 * host of every SDK request with a base URL such as "http://127.0.0.1:port".
 */
public class StandInHttpRequestor extends HttpRequestor {

    private final String baseUrl;
    private final HttpRequestor delegate = StandardHttpRequestor.INSTANCE;

    public StandInHttpRequestor(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /** "https://api.dropboxapi.com/2/files/list_folder" becomes baseUrl + "/2/files/list_folder". */
    private String redirect(String url) {
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
        return path < 0 ? baseUrl + "/" : baseUrl + url.substring(path);
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return delegate.doGet(redirect(url), headers);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
        return delegate.startPost(redirect(url), headers);
    }

    @Override
    public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
        return delegate.startPostInStreamingMode(redirect(url), headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return delegate.startPut(redirect(url), headers);
    }
}
