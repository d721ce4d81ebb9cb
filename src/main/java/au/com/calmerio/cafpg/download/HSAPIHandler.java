/*
 * Single callback through which HSAPICall delivers each parsed, cached or empty result.
 */
package au.com.calmerio.cafpg.download;

public interface HSAPIHandler {
	public void handleAPIResponse(Object response);
}
