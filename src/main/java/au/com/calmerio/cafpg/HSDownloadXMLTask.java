/*
 * Background task that builds a form-encoded UTF-8 POST from an optional field map, runs it on a
 * fresh client and hands the reply body to onPostExecute as text. Any failure is turned into a
 * message string rather than thrown.
 */
package au.com.calmerio.cafpg;

import android.os.AsyncTask;

import au.com.calmerio.cafpg.download.HSDownloadData;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * POSTs the fields of the map (second parameter, may be null) to the URL (first parameter) and
 * returns the reply's text.
 */
public class HSDownloadXMLTask extends AsyncTask<Object, Void, String> {

	@Override
	protected String doInBackground(Object... params) {
		try {
			String url = (String) params[0];
			HttpPost httpPost = new HttpPost(url);
			// A missing or null map sends a POST with no body.
			if (params.length > 1 && params[1] != null) {
				ArrayList<NameValuePair> fields = new ArrayList<NameValuePair>();
				for (Map.Entry<?, ?> field : ((Map<?, ?>) params[1]).entrySet()) {
					// Keys and values pass through String.valueOf, so a null value is sent as the
					// text null.
					fields.add(new BasicNameValuePair(String.valueOf(field.getKey()), String.valueOf(field.getValue())));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
			}
			HttpClient client = new DefaultHttpClient();
			if (url.contains("https://")) {
				client = HSDownloadData.sslClient(client);
			}
			return EntityUtils.toString(client.execute(httpPost).getEntity(), "UTF-8");
		} catch (Exception e) {
			// Callers can tell a failure from a real reply only by this prefix, which the account
			// tests check.
			return "There was a connection error: " + e;
		}
	}
}
