/*
 * Runs one blocking HTTP exchange over HttpURLConnection and returns its status code. executeSync
 * opens the connection through open, picks the request method, adds fixed headers and applies
 * timeouts, then connects through connect. For methods that carry a body, it also sends the body
 * through writeBody. The opened connection stays in httpURLConnection so the caller can read the
 * response through getConnection and later close it with disconnect. open, getConnection and
 * disconnect share one lock, so another thread can disconnect while an exchange is running.
 */
package app.http2;

import android.os.Build;


import gateway.WebGateway;
import app.log.Logger;
import app.util.HttpUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class HttpConnection {
    /**
     * Holds the connection from the most recent open; it is cleared by disconnect and at the start
     * of each open.
     */
    public HttpURLConnection httpURLConnection = null;
    /**
     * Set to 1 by connect on a connect timeout and to 2 by executeSync on a later socket timeout;
     * nothing resets it.
     */
    public int lastErrorResult = 0;
    /**
     * When set, its configure call replaces the default 60-second timeouts in executeSync.
     */
    public RequestConfigurer requestConfigurer = null;

    public HttpConnection(String str) {
    }

    /**
     * Clearing the field after disconnecting makes a second call do nothing, and getConnection
     * returns null until the next open.
     */
    public final synchronized void disconnect() {
        try {
            HttpURLConnection connection = this.httpURLConnection;
            if (connection != null) {
                connection.disconnect();
                this.httpURLConnection = null;
            }
        } catch (Exception e) {
            Logger.warn("" + e);
        }
    }

    public final synchronized HttpURLConnection getConnection() {
        return this.httpURLConnection;
    }

    /**
     * A null URL leaves the field null and returns null, which executeSync treats as a failure.
     */
    public final synchronized HttpURLConnection open(URL url) throws IOException {
        this.httpURLConnection = null;
        if (url != null) {
            this.httpURLConnection = (HttpURLConnection) url.openConnection();
        }
        return this.httpURLConnection;
    }

    /**
     * Only a SocketTimeoutException becomes false; any other IOException propagates to
     * executeSync, which logs it and returns -1.
     */
    public final boolean connect(HttpURLConnection httpURLConnection) throws IOException {
        boolean connected = true;
        try {
            httpURLConnection.connect();
        } catch (SocketTimeoutException e) {
            Logger.warn("CONNECT TIME OUT:" + e);
            this.lastErrorResult = 1;
            connected = false;
        }
        return connected;
    }

    /**
     * Null or empty bodies write nothing. Write errors are logged and not thrown, so executeSync
     * still goes on to read the response code.
     */
    public final void writeBody(HttpURLConnection httpURLConnection, byte[] body) {
        if (body != null && body.length > 0) {
            BufferedOutputStream stream = null;
            try {
                stream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                stream.write(body);
                stream.flush();
            } catch (Exception e) {
                Logger.error("" + e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e2) {
                        Logger.error("" + e2);
                    }
                }
            }
        }
    }

    /**
     * Returns the HTTP status code, or -1 when the request is null, no connection opens, connect
     * fails or any exception is thrown. The loop body runs at most once: success clears connecting
     * so the continue ends the loop, and every catch falls through to the break.
     */
    public final int executeSync(HttpRequest httpRequest) {
        int result = -1;
        if (httpRequest == null) {
            Logger.error("request is null");
            return -1;
        }
        boolean connecting = true;
        while (connecting) {
            try {
                URL url = httpRequest.getUrl();
                HttpURLConnection openedConnection = open(url);
                if (openedConnection == null) {
                    Logger.error("urlConnection is null");
                    return -1;
                }
                int methodCode = WebGateway.toMethodCode(httpRequest.method);
                String requestMethod = "GET";
                // Method codes 0, 1 and 2 map to POST, 3 keeps GET, and any other code sets null.
                if (methodCode == 0 || methodCode == 1 || methodCode == 2) {
                    requestMethod = "POST";
                } else if (methodCode != 3) {
                    requestMethod = null;
                }
                openedConnection.setRequestMethod(requestMethod);
                httpRequest.addHeader("Host", url.getHost());
                RequestConfigurer connectionConfigurer = this.requestConfigurer;
                if (connectionConfigurer != null) {
                    connectionConfigurer.configure(openedConnection);
                } else {
                    // These defaults are in milliseconds and apply only when no configurer is set.
                    openedConnection.setConnectTimeout(60000);
                    openedConnection.setReadTimeout(60000);
                }
                // Redirects are not followed, so a 3xx status comes back as the result and callers
                // that expect 200 treat it as a failure.
                openedConnection.setInstanceFollowRedirects(false);
                httpRequest.addHeader("User-Agent", String.format("%s%s", "", Build.MODEL));
                httpRequest.addHeader("Connection", "Keep-Alive");
                httpRequest.addHeader("Accept-Encoding", "identity");
                openedConnection.setUseCaches(false);
                int bodyMethodCode = WebGateway.toMethodCode(httpRequest.method);
                // Every setter, including setDoOutput, has to run before connect, because
                // HttpURLConnection rejects them once it is connected.
                if (bodyMethodCode == 0 || bodyMethodCode == 1 || bodyMethodCode == 2) {
                    int length = 0;
                    openedConnection.setDoOutput(true);
                    byte[] body = httpRequest.getBodyBytes();
                    if (body != null) {
                        length = body.length;
                    }
                    // A missing body still sends Content-Length 0; a 12-byte body sends 12.
                    httpRequest.addHeader("Content-Length", String.valueOf(length));
                    // By this point httpRequest.headers holds every header added above, including
                    // Host and User-Agent.
                    HttpUtils.addRequestHeaders(openedConnection, httpRequest.headers);
                    if (connect(openedConnection)) {
                        writeBody(openedConnection, body);
                    } else {
                        Logger.warn("CONNECT ERROR");
                        return -1;
                    }
                } else {
                    HttpUtils.addRequestHeaders(openedConnection, httpRequest.headers);
                    if (!connect(openedConnection)) {
                        Logger.warn("CONNECT ERROR");
                        return -1;
                    }
                }
                // getResponseCode returns -1 when the reply is not valid HTTP.
                result = openedConnection.getResponseCode();
                connecting = false;
                continue;
            } catch (SocketTimeoutException e) {
                Logger.warn("SOCKET TIME OUT:" + e);
                this.lastErrorResult = 2;
            } catch (Exception e2) {
                Logger.error("" + e2);
            }
            break;
        }
        return result;
    }
}
