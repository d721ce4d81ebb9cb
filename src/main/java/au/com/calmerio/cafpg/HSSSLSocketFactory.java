/*
 * Apache HttpClient socket factory built from a caller-supplied SSLContext, so https connections
 * use that context's settings.
 */
package au.com.calmerio.cafpg;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Makes the https sockets from the given SSL context.
 */
public class HSSSLSocketFactory extends SSLSocketFactory {

	public HSSSLSocketFactory(SSLContext context) {
		super(context);
	}
}
