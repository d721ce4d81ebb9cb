/*
 * Runs a named backend request off the UI thread and hands the outcome to an HSAPIHandler on the
 * UI thread. The caller passes the call name, the handler and an optional request parameter to
 * execute. doInBackground maps the name to a URL, downloads through HSDownloadXMLTask or
 * HSDownloadData, and parses the reply with HSDownloader. onPreExecute opens the shared loading
 * screen and onPostExecute closes it again. A null result, from a failure or from a name no branch
 * matches, makes onPostExecute fall back to a copy stored by HSCachedDocument under the call name,
 * while a downloaded app banner is written to that cache before being passed on.
 */
package au.com.calmerio.cafpg.download;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSCachedDocument;
import au.com.calmerio.cafpg.HSDownloadXMLTask;
import au.com.calmerio.cafpg.HSDownloader;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.plugins.HSUser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fields are set in doInBackground and read back in onPostExecute, so each instance serves one
 * execution, as AsyncTask allows only one.
 */
public class HSAPICall extends AsyncTask<Object, Void,  Object> {
	
	/**
	 * Receives the result; when the caller passes null, results are dropped but the loading screen
	 * still closes.
	 */
	private HSAPIHandler returnObject = null;
	/**
	 * Selects the download branch, the parser applied to a cached copy, and the cache key.
	 */
	String apiCall = "";
	HashMap<String,Boolean> allowedCaches= new HashMap<String,Boolean>();
	/**
	 * Optional third execute argument, forwarded unchanged as the second argument of each
	 * HSDownloadXMLTask request.
	 */
	Object param = null;
	
	@Override
	protected Object doInBackground(Object... params) {	
		//Calls to the API
		apiCall = (String)params[0];
		
		// These casts run outside the try, so a missing or wrongly typed name or handler makes the
		// task itself fail.
		returnObject = (HSAPIHandler)params[1];
		
		if(params.length > 2){
			param = params[2]; // optional request parameter
		}
		// Stays null when no branch matches or any step throws, and null is what sends
		// onPostExecute to the cache.
		Object responseObject = null;
		
		try {			
			// Each branch blocks on get() for a nested task, so this background thread waits for
			// the download before parsing.
			if(apiCall.equals("getLocations")){
				responseObject = HSDownloader.getContactLocations();
			} else if(apiCall.equals("PG_verifyUser")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getResponse(downloadXMLTask.execute(Constants.base_url+"PG_verifyUser.php", param ).get());								
			} else if(apiCall.equals("getMenuItems")) {				
				responseObject = HSDownloader.getMenuItems();
			} else if(apiCall.equals("getGlobalColours")) {				
				responseObject = HSDownloader.getGlobalColours();
			} else if(apiCall.equals("getAppBanner")) {
				// The banner file name embeds the api key; the raw stream is returned here and
				// read only in onPostExecute.
				responseObject = HSDownloadData.download(Constants.base_url+"current_framework/app/img/app_banner_"+Constants.apiKey+".png");
			} else if(apiCall.equals("PG_updateUser")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getResponse( downloadXMLTask.execute(Constants.base_url+"PG_updateUser.php", param).get());								
			} else if(apiCall.equals("getGalleries")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				String galleryXML = downloadXMLTask.execute(Constants.base_url+"getGalleries.php?apiKey="+Constants.apiKey, param).get();
				responseObject = HSDownloader.getGalleries(galleryXML);
			} else if(apiCall.equals("PG_login")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				String res = downloadXMLTask.execute(Constants.base_url+"PG_login.php", param).get();
				
				HSUser tmpUser = HSDownloader.getResponse(res);	
				String tmpRes = HSDownloader.getRecoverResponse(res);
				// Login yields a two-item list: index 0 is the parsed HSUser and index 1 the
				// message string, both parsed from the same reply text.
				List<Object> tmpObj = new ArrayList<Object>();		
				tmpObj.add(tmpUser);
				tmpObj.add(tmpRes);
				responseObject = tmpObj;	
			} else if(apiCall.equals("PG_recoverPassword")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getRecoverResponse(downloadXMLTask.execute(Constants.base_url+"PG_recoverPassword.php", param).get() );								
			} else if(apiCall.equals("getNewsFeed")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getNewsItems(downloadXMLTask.execute(Constants.base_url+"PG_newsfeed.php?apiKey="+Constants.apiKey, param).get() );								
			} else if(apiCall.equals("getOurPeople")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getSpecialists(downloadXMLTask.execute(Constants.base_url+"getPeopleForBookings.php?apiKey="+Constants.apiKey, param).get() );
			} else if(apiCall.equals("getRedeemedRewards")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getRewards(downloadXMLTask.execute(Constants.base_url+"PG_getValidatedRewards.php", param).get() );
			} else if(apiCall.equals("PG_redeemValidatedReward")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getRedeemedResponse(downloadXMLTask.execute(Constants.base_url+"PG_redeemValidatedReward.php", param).get() );
			} else if(apiCall.equals("PG_registerUser")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getResponse(downloadXMLTask.execute(Constants.base_url+"PG_registerUser.php", param).get() );
			} else if(apiCall.equals("getServices")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getServices(downloadXMLTask.execute(Constants.base_url+"getServicesXML.php?apiKey="+Constants.apiKey, param).get() );
			} else if(apiCall.equals("requestBooking")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getRecoverResponse(downloadXMLTask.execute(Constants.base_url+"requestBooking.php", param).get());								
			} else if(apiCall.equals("getBookings")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getBookings(downloadXMLTask.execute(Constants.base_url+"PG_getBookings.php?apiKey="+Constants.apiKey, param).get());								
			} else if(apiCall.equals("getUserProgress")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getUserProgress(downloadXMLTask.execute(Constants.base_url+"PG_getUserRewardProgress.php?apiKey="+Constants.apiKey, param).get());								
			} else if(apiCall.equals("getRewards")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getRewards(downloadXMLTask.execute(Constants.base_url+"PG_getRewards.php?apiKey="+Constants.apiKey, param).get() );
				
				
			} else if(apiCall.equals("validateReward")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getRedeemedResponse(downloadXMLTask.execute(Constants.base_url+"PG_validateReward.php", param).get());								
			} else if(apiCall.equals("getProducts")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				responseObject = HSDownloader.getProductGallery(downloadXMLTask.execute(Constants.base_url+"PG_getProducts.php", param).get() );
			} else if(apiCall.equals("sendRegId")) {
				// Both registration calls build their own parameters and ignore param.
				responseObject = HSDownloadData.sendRegId();
			} else if(apiCall.equals("pairUserWithRegId")) {
				responseObject = HSDownloadData.pairUserWithRegId();
			} else if(apiCall.equals("getProperties")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				// Resolving an absolute path against base_url keeps only its scheme, host and
				// port, so this endpoint sits at the server root whatever path base_url carries.
				responseObject = HSDownloader.getProperties(downloadXMLTask.execute(new java.net.URL(new java.net.URL(Constants.base_url), "/api/property/get.php").toString(), param).get());								
			} else if(apiCall.equals("updateDownloadStatistics")) {
				HSDownloadXMLTask downloadXMLTask = new HSDownloadXMLTask();
				// The reply is discarded, so this call always yields null and onPostExecute then
				// looks for a cached copy under this name.
				downloadXMLTask.execute(Constants.base_url+"updateDownloadStatistics.php", param).get();
			}
				
			
		} catch (Exception e) {
		}	
			
		return responseObject;		
	}
	@Override
	protected void onProgressUpdate(Void... async) {
		
	}

	@Override
	protected void onPreExecute() {		
		// Runs on the UI thread before doInBackground starts.
		HSMenuActivity.getSingleton().openLoadingScreen(null);
	}

	@Override
	protected void onPostExecute(Object result) {		
		//Cache the app banner, then pass the result on to the handler
		
		if(result != null){
			
			if(apiCall.equals("getAppBanner")){
				// Only this call returns an InputStream, so the cast holds for it alone.
				InputStream d = (InputStream)result;
				
				try {
					// The network stream can be read only once, so it is buffered to bytes and the
					// handler gets a fresh stream over them.
					byte[] result_array = HSCachedDocument.isToByteArray(d);
					 
					result = new  ByteArrayInputStream(result_array);
					
					// Base64 text lets the binary image go into the string-based cache.
					String imageToCache = Base64.encodeToString(result_array, Base64.DEFAULT);
					
					// An empty download writes nothing to the cache.
					if(imageToCache.length() > 0){
						// Stored under the same name and folder the failure branch looks up, so a
						// later failed banner download reads this copy back.
						HSCachedDocument.cacheDocumentWithNamePath("getAppBanner", "/cached/", imageToCache);
					}
				} catch (Exception e) {
					Log.d("haistyler", String.valueOf(e.getMessage()));
					// a stream that failed partway is not passed on: the handler gets no banner
					result = "";
				}
				
				
			}
			
			if(returnObject != null)
				returnObject.handleAPIResponse(result);	
			
			// Closed only after the handler returns, so the handler runs while the loading screen
			// is still shown.
			HSMenuActivity.getSingleton().closeLoadingScreen();
			
		} else {
			//Download failed. load the cached file if exists. if not, only the banner call gets an empty response.
			String cachedFile = HSCachedDocument.getDocumentWithNamePath(apiCall,"/cached/");
			
			if(cachedFile != null){
				//process the data for loading
				try {
					// Any call without a parser below hands its handler the raw cached text.
					result = cachedFile;
					if(apiCall.equals("getLocations")){
						result = HSDownloader.parseLocations(cachedFile);				
					} else if(apiCall.equals("getMenuItems")){
						result = HSDownloader.parseMenuItems(cachedFile);
					} else if(apiCall.equals("getGlobalColours")) {				
						result = HSDownloader.parseGlobalColours(cachedFile);
					} else if(apiCall.equals("getGalleries")){
						result = HSDownloader.getGalleries(cachedFile);
					} else if(apiCall.equals("getNewsFeed")){
						result = HSDownloader.getNewsItems(cachedFile);
					} else if(apiCall.equals("getOurPeople")){
						result = HSDownloader.getSpecialists(cachedFile);
					} else if(apiCall.equals("getServices")){
						result = HSDownloader.getServices(cachedFile);
					}  else if(apiCall.equals("getAppBanner")){
						
						// Reverses the Base64 encoding applied when the banner was cached.
						byte[] result_array = Base64.decode(cachedFile, Base64.DEFAULT);
						result = new ByteArrayInputStream(result_array);	
					}  else if(apiCall.equals("getProducts")){
						result  =  HSDownloader.getProductGallery(cachedFile);
					}
					
					if(returnObject != null)
						returnObject.handleAPIResponse(result);	
					
					
				} catch (Exception e) {
					// If parsing throws, the handler is skipped and the error is only logged.
					Log.d("hair", String.valueOf(e.getMessage()));
				}
				
				
			} else {
				// With no cached copy, only the banner handler is called, and with an empty String
				// rather than a stream. No other call reaches its handler, as each handler casts
				// its result.
				if(apiCall.equals("getAppBanner")){
					if(returnObject != null)
						returnObject.handleAPIResponse("");	
				}
			}
			
			// This closes whatever the cache held, even when parsing threw and the handler was
			// never called.
			HSMenuActivity.getSingleton().closeLoadingScreen();
		}
		
	}
}
