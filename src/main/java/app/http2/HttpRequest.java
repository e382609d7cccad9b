/*
 * Holds one outgoing HTTP call that callers can change: an int method code, a URL string, a string
 * body and a header map. It has helpers that turn the body into UTF-8 bytes and the string into a
 * java.net.URL.
 */
package app.http2;

import android.net.Uri;
import android.text.TextUtils;

import app.log.Logger;

import java.net.URL;
import java.util.HashMap;

public final class HttpRequest {
    public HashMap headers;
    public int     method;
    public String  url;
    public String  body;


    public HttpRequest() {
        this.url     = "";
        this.body    = null;
        this.headers = new HashMap();
    }

    public HttpRequest(
        final int    method,
        final String url) {
        this();

        this.method = method;
        this.url    = url;
    }

    public HttpRequest(
        final String url) {
        this();

        // The single-argument form always sets the method code to 4.
        this.method = 4;
        this.url    = url;

        this.headers.clear();
    }


    public final void addHeader(
        final String name,
        final String value) {
        if (this.headers == null) {
            this.headers = new HashMap();
        }

        // Null or empty names and values are dropped without any error, not stored.
        if (TextUtils.isEmpty(name) ||
            TextUtils.isEmpty(value)) {
            return;
        }

        this.headers.put(name, value);
    }


    public final byte[] getBodyBytes() {
        if (!TextUtils.isEmpty(this.body)) {
            try {
                return this.body.getBytes("UTF-8");
            } catch (final Exception e) {
                Logger.error("" + e);
            }
        }

        // A null or empty body, or an encoding failure, gives null.
        return null;
    }


    public final URL getUrl() {
        URL newUrl = null;

        try {
            // Percent-encode everything except the URL structure characters
            newUrl = new URL(Uri.encode(this.url, "/?&:="));
        } catch (final Exception e) {
            // A bad URL is only logged, so the caller gets null instead of an exception. For
            // example, a space becomes %20, while ? and = stay as they are.
            Logger.error("" + e);
        }

        return newUrl;
    }
}
