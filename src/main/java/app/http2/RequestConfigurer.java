/*
 * A callback that lets callers adjust the HttpURLConnection passed to configure.
 */
package app.http2;

import java.net.HttpURLConnection;

public interface RequestConfigurer {
	void configure(HttpURLConnection conn);
}
