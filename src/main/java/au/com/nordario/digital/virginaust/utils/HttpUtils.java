package au.com.nordario.digital.virginaust.utils;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.net.HttpUrlConnectionFactory;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Utility functions for creating HttpURLConnections.
 */
@Singleton
public class HttpUtils {
    @Inject
    HttpUrlConnectionFactory _httpFactory;
    
    @Inject
    public HttpUtils() {
    }
    
    /**
     * Check if an HTTP status code indicates that an HTTP request was successful or not.
     * @param status    The HTTP status code to check.
     * @return  true if the status code indicates that the HTTP request was successful, false otherwise.
     */
    public static boolean isHttpSuccessful(int status) {
        // Accepts 200 to 299 inclusive.
        return status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE;
    }
    
    /**
     * Check if an HTTP status code indicates that there was an error on the client or server.
     * @param status    The HTTP status code to check.
     * @return  true if the status code indicates an error, false otherwise.
     */
    public static boolean isHttpError(int status) {
        // Accepts 400 to 599 inclusive, covering both client and server errors.
        return status >= HttpURLConnection.HTTP_BAD_REQUEST && status < 600;
    }
    
    /**
     * Check if an HTTP status code indicates 206 (Partial Content), which indicates whether server can support the Range requests.
     * @param status    The HTTP status code to check.
     * @return true if the server can support the Range requests, false otherwise.
     */
    public static boolean canSupportRange(final int status) {
        return status == HttpURLConnection.HTTP_PARTIAL;
    }
    
    /**
     * Create a new HTTP GET connection with the specified URL and query parameters, always requesting a byte range.
     * @param url   The URL to create the connection for.
     * @param queryParams    The query parameters to add to the URL.  Pass NULL (or an empty list) for none.
     * @param offset    The number of bytes the connection should skip.
     * @return  The newly created HTTP connection, or null if the connection could not be created.
     */
    public HttpURLConnection createConnection(final String url, final List<NameValuePair> queryParams, final long offset) {
        // requestPartialContent sends a Range header even at offset 0 ("bytes=0-"), so a server
        // supporting ranges answers 206, which canSupportRange checks.
        return createConnection(url, queryParams, null, null, null, HttpGet.METHOD_NAME, offset, true);
    }
    
    /**
     * Create a new HTTP GET connection with the specified URL and query parameters.
     * @param url   The URL to create the connection for.
     * @param queryParams    The query parameters to add to the URL.  Pass NULL (or an empty list) for none.
     * @return  The newly created HTTP connection, or null if the connection could not be created.
     */
    public HttpURLConnection createConnection(final String url, final List<NameValuePair> queryParams) {
        // Goes through the form overload with no form parameters, so no body is written.
        return createConnection(url, null, queryParams, HttpGet.METHOD_NAME);
    }
    
    /**
     * Create a connection with query and form parameters and headers.
     * @param url   The URL to connect to
     * @param queryParams   A list of query parameters, pass null or empty list for none
     * @param formParams    A list of form parameters, pass null or empty list for none
     * @param headers   A list of headers, pass null or empty list for none
     * @param method  the HTTP request method, e.g. "POST", "GET", "PUT", "DELETE", "OPTIONS"
     * @return  The newly created HTTP connection, or null if the connection could not be created.
     */
    public HttpURLConnection createConnection(final String url, final List<NameValuePair> queryParams, final List<NameValuePair> formParams, final List<Header> headers, final String method) {
        return createConnection(url, queryParams, formParams, headers, method, 0L);
    }
    
    /**
     * Create a connection with query and form parameters and headers.  
     * @param url   The URL to connect to
     * @param queryParams   A list of query parameters
     * @param formParams    A list of form parameters
     * @param method    One of HttpGet.METHOD_NAME, HttpPost.METHOD_NAME, etc.
     * @return  The newly created HTTP connection, or null if the connection could not be created.
     */
    public HttpURLConnection createConnection(final String url, final List<NameValuePair> queryParams, final List<NameValuePair> formParams, final String method) {
        return createConnection(url, queryParams, formParams, method, 0L);
    }
    
    /**
     * Create a connection with query and form parameters and headers.
     *
     * @param url         the url to connect to
     * @param queryParams a list of query parameters
     * @param formParams  a list of form parameters
     * @param method      the HTTP request method
     * @param offset      the number of bytes this connection should skip.
     * @return the newly created HTTP connection, or null if the connection could not be created.
     */
    public HttpURLConnection createConnection(final String url, final List<NameValuePair> queryParams, final List<NameValuePair> formParams, final String method, final long offset) {
        return createConnection(url, queryParams, formParams, null, method, offset);
    }
    
    /**
     * Create a connection with query and form parameters and headers.
     * Form parameters are sent as the body for POST and appended to the query otherwise.
     *
     * @param url         the url to connect to
     * @param queryParams a list of query parameters
     * @param formParams  a list of form parameters
     * @param headers     a list of headers
     * @param method      the HTTP request method
     * @param offset      the number of bytes this connection should skip.
     * @return the newly created HTTP connection, or null if the connection could not be created.
     */
    public HttpURLConnection createConnection(final String url, final List<NameValuePair> queryParams, final List<NameValuePair> formParams, final List<Header> headers, final String method, final long offset) {
        HttpURLConnection result;
        // POST, or no form parameters: the form parameters become the body ("" when null). Other
        // methods move the form parameters into the URL and send an empty body. method must not be
        // null.
        if (method.equals(HttpPost.METHOD_NAME) || formParams == null || formParams.isEmpty()) {
            final String encodedFormParams = encodeUrlParameters(formParams);
            result = createConnection(url, queryParams, encodedFormParams, headers, method, offset);
        } else {
            // Form parameters come first, then any query parameters.
            final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.addAll(formParams);
            if (queryParams != null) {
                parameters.addAll(queryParams);
            }
            result = createConnection(url, parameters, "", headers, method, offset);
        }

        return result;
    }

    /**
     * Create a connection with query params, POST body and headers.
     * @param url   The URL to connect to.
     * @param queryParams   The query parameters to append to the URL.
     * @param body  The body to POST to the URL.
     * @param headers   The headers to add to the connection.
     * @return  The newly created HTTP connection, or null if the connection could not be created.
     */
    public HttpURLConnection createConnection(final String url , final List<NameValuePair> queryParams, final String body, final List<Header> headers, final String method, final long offset) {
        // Uses the form-urlencoded content type by default.
        return createConnection(url, queryParams, body, headers, "application/x-www-form-urlencoded", method, offset);
    }

    /**
     * Create a connection with query params, POST body and headers.
     * @param url   The URL to connect to.
     * @param queryParams   The query parameters to append to the URL.
     * @param body  The body to POST to the URL.
     * @param headers   The headers to add to the connection.
     * @param contentType   The Content-Type header to set, specifying the mime type of the POST body.
     * @return  The newly created HTTP connection, or null if the connection could not be created.
     */
    public HttpURLConnection createConnection(final String url , final List<NameValuePair> queryParams, final String body, final List<Header> headers, final String contentType, final String method, final long offset) {
        return createConnection(url, queryParams, body, headers, contentType, method, offset, false);
    }
        
    private HttpURLConnection createConnection(final String url , final List<NameValuePair> queryParams, final String body, final List<Header> headers, final String contentType, final String method, final long offset, final boolean requestPartialContent) {
        DpsLog.v(DpsLogCategory.NETWORK, "URL connect: %s", url);
        String urlWithQuery = url;
        // Add in the params to the string
        final String encodedQueryParams = encodeUrlParameters(queryParams);
        // The "?" and the query are appended only when the encoded parameters are non-empty.
        if (encodedQueryParams != null && !encodedQueryParams.isEmpty()) {
            urlWithQuery = url + "?" + encodedQueryParams;
        }
        // Build the connection with the desired method type and the timeouts
        HttpURLConnection connection = _httpFactory.createConnection(urlWithQuery);
        OutputStream out = null;
        if (connection != null) {
            try {
                // Connect timeout 10 s, read timeout 60 s.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(60000);
                connection.setRequestMethod(method);
                // Open-ended range from offset, e.g. offset 500 gives "bytes=500-".
                if (offset > 0 || requestPartialContent) {
                    connection.addRequestProperty("Range", "bytes=" + offset + "-");
                }
                // Add the headers
                if (headers != null) {
                    for (final Header header : headers) {
                        // addRequestProperty adds to existing values instead of replacing them, so
                        // repeated header names are all sent.
                        connection.addRequestProperty(header.getName(), header.getValue());
                    }
                }
                // getOutputStream connects, so the method, range, headers and content properties
                // must all be set before this point.
                if (!Strings.isNullOrEmpty(body)) {
                    // Set the content type. Defaults to form if it wasn't specified. 
                    String contentTypeActual = contentType;
                    if (Strings.isNullOrEmpty(contentType)) {
                        contentTypeActual = "application/x-www-form-urlencoded";
                    }
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentTypeActual);
                    // The length uses the same body.getBytes() call that is written below, so both
                    // use the default charset.
                    connection.setRequestProperty("Content-Length", "" + Integer.toString(body.getBytes().length));
                    out = connection.getOutputStream();
                    out.write(body.getBytes());
                    out.flush();
                }
            } catch (final IOException e) {
                DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException ioe) {
                        DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
                    }
                }
                connection.disconnect();
                connection = null;
            }
        }
        return connection;
    }

    /**
     * Form encode a list of query / form parameters.
     * @param params    The parameters to encode.  If passed null, this method will produce an empty string.
     * @return  The parameters, form encoded into a single string.
     */
    public String encodeUrlParameters(final List<NameValuePair> params) {
        String result = "";
        if (params != null) {
            // Encodes as UTF-8; null parameters give an empty string.
            result = URLEncodedUtils.format(params, "utf-8");
        }
        return result;
    }
}
