/*
 * Fetches a URL as a raw InputStream and posts device registration data, each call blocking its
 * caller until the request ends. download runs this AsyncTask and waits on get(); HSAPICall calls
 * it from its own doInBackground. doInBackground delegates to loadDataFromNetwork, which sends a
 * POST and returns the response body stream. sendRegId and pairUserWithRegId instead send a
 * parameter map through HSDownloadXMLTask, reading the registration id held by HSMenuActivity.
 * Network failures come back as null rather than as exceptions.
 */
package au.com.calmerio.cafpg.download;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSDownloadXMLTask;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.HSSSLSocketFactory;
import au.com.calmerio.cafpg.plugins.HSUser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class HSDownloadData extends AsyncTask<String, Void, InputStream> {
	
	/**
	 * Blocks the calling thread until the task finishes; any failure, including an interrupted
	 * wait, comes back as null.
	 */
	public static InputStream download(String url){
		InputStream data = null;
        try {        	
      
                HSDownloadData downloadFile = new HSDownloadData();
                data = downloadFile.execute(url).get();
          
        }
        catch (Exception e) {              
        }       

		return data;
		
	}
	
	
	@Override
	protected InputStream doInBackground(String... urls) {
		InputStream data = null;
		try {
    	
			// Only the first URL is used, and an IOException from the fetch becomes a null result.
			data = loadDataFromNetwork(urls[0]); 
			 			
		} catch (Exception e) {   			  			
		}
			
				
		return data;

	}
	
	public static Object sendRegId() {
		Object newObj = null;
		HashMap<String,String> params=new HashMap<String,String>();
  	 	
  	 	// Sends whatever registration id HSMenuActivity holds at call time; this method does not
  	 	// obtain one.
  	 	params.put("gcm_regid", HSMenuActivity.regid);
  	 	params.put("devicename", android.os.Build.MODEL);
  	 	params.put("devicemodel", android.os.Build.MANUFACTURER);
  	 	params.put("deviceversion", String.valueOf(android.os.Build.VERSION.SDK_INT));
  	 	
  	 	params.put("apiKey", Constants.apiKey);
		
  	 	
		try {
			HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
			// Returns the raw reply text from the task, or null if the request threw.
			newObj=downloadXMLTask.execute(Constants.base_url+"PG_gc2dmRegister.php", params ).get();
			
		} catch (Exception e) {
			Log.d("hairstyler", String.valueOf(e.getMessage())); 
		}
		  
		
		return newObj; 
	}
	 
	public static Object pairUserWithRegId() {
		Object newObj = null;
		HSUser user = HSUser.decode(HSMenuActivity.getSingleton().getApplicationContext());
		// Parsing sits outside the try, so a non-numeric id throws NumberFormatException to the
		// caller; inside HSAPICall that becomes a null result.
		int user_id = Integer.valueOf(user.getUser_id());
		// Ids of zero or below send nothing and return null.
		if(user_id > 0){
			HashMap<String,String> params=new HashMap<String,String>();
		  	 	
		  	 	params.put("user_id", user.getUser_id());
		  	 	params.put("gcm_regid", HSMenuActivity.regid);
		  	 	
		  	 	params.put("apiKey", Constants.apiKey);
		 
			try {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				newObj=downloadXMLTask.execute(Constants.base_url+"PG_pairUserWithG2CDM.php", params ).get();
			} catch (Exception e) {
				Log.d("hairstyler", String.valueOf(e.getMessage()));
			}
		}
		  
		
		return newObj;
	}

	@Override
	protected void onPostExecute(InputStream result) {
		
	}
		
	private InputStream loadDataFromNetwork(String url) throws IOException {
		InputStream returnStream = null;
		// Only URLs containing one of the two scheme prefixes are fetched; any other string
		// returns null without a request.
		if (url.contains("https://")) {
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				// The https route goes through sslClient, which registers a TLS socket factory on
				// the client's connection manager.
				HttpClient sslClient = sslClient(client);

				HttpPost httpPost = new HttpPost(url);
				HttpResponse response = sslClient.execute(httpPost);
				// The body stream is returned whatever the HTTP status code is.
				returnStream = response.getEntity().getContent();

			} catch (Exception e) {
				// doInBackground turns this IOException into a null result.
				throw new IOException("Error connecting");
			}

		
		} else if (url.contains("http://")) {
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				HttpResponse response = client.execute(httpPost);
				returnStream = response.getEntity().getContent();
			} catch (Exception e) {
				throw new IOException("Error connecting");
			}

		
		}
		return returnStream;
	}

	/**
	 * Builds a client that shares the given client's connection manager and parameters, with https
	 * on port 443 bound to HSSSLSocketFactory. If setup throws it returns null, and the execute
	 * call in loadDataFromNetwork then fails and is rethrown as an IOException.
	 */
	public static HttpClient sslClient(HttpClient client) {
		DefaultHttpClient httpclient = null;
		try{
	        // default trust managers and hostname checks
	        SSLContext ctx = SSLContext.getInstance("TLS");
	        ctx.init(null, null, null);
	        SSLSocketFactory ssf = new HSSSLSocketFactory(ctx);
	        ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	        ClientConnectionManager ccm = client.getConnectionManager();
	        SchemeRegistry sr = ccm.getSchemeRegistry();
	        sr.register(new Scheme("https", ssf, 443));
	        httpclient = new DefaultHttpClient(ccm, client.getParams());
		}catch (Exception e) {
		}
		return httpclient;
	}
	
}
