/*
 * Hosts a slide-out side menu next to a content pane inside an HSHorizontalScrollView. The content
 * pane is swapped by calling one of this class's build methods, chosen by name through reflection.
 * onCreate records any push-message flag, checks Play services, obtains or resends a GCM
 * registration id and requests getGlobalColours. handleAPIResponse then chains the replies: a
 * float[] colour triple requests getAppBanner, the banner reply inflates the menu and app views
 * and requests getMenuItems, and the item list fills the menu table. activityStack holds
 * build-method names for the back key, and cellList holds the menu cells whose highlight follows
 * the screen shown.
 */
package au.com.calmerio.cafpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;
import au.com.calmerio.cafpg.gcm.GcmBroadcastReceiver;
import au.com.calmerio.cafpg.menu.MenuItem;
import au.com.calmerio.cafpg.plugins.HSAboutUsContact;
import au.com.calmerio.cafpg.plugins.HSAboutUsHome;
import au.com.calmerio.cafpg.plugins.HSCustomWebView;
import au.com.calmerio.cafpg.plugins.HSGalleries;
import au.com.calmerio.cafpg.plugins.HSGallerySelectedBack;
import au.com.calmerio.cafpg.plugins.HSGetAnApp;
import au.com.calmerio.cafpg.plugins.HSLoggedIn;
import au.com.calmerio.cafpg.plugins.HSNewsAndSpecials;
import au.com.calmerio.cafpg.plugins.HSOurPeople;
import au.com.calmerio.cafpg.plugins.HSProductGallery;
import au.com.calmerio.cafpg.plugins.HSProductGallerySelected;
import au.com.calmerio.cafpg.plugins.HSProperties;
import au.com.calmerio.cafpg.plugins.HSRegister;
import au.com.calmerio.cafpg.plugins.HSRequestABooking;
import au.com.calmerio.cafpg.plugins.HSServices;
import au.com.calmerio.cafpg.plugins.HSUser;
import au.com.calmerio.cafpg.plugins.HSYourBookings;
import au.com.calmerio.cafpg.plugins.HSYourRewards;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Passed as the handler to HSAPICall for getGlobalColours, getAppBanner and getMenuItems, whose
 * replies all arrive in handleAPIResponse.
 */
public class HSMenuActivity extends Activity implements HSAPIHandler
{
	/**
	 * Set in handleAPIResponse to the title view of the "users" menu item, which shows the decoded
	 * user's first and last name when one exists.
	 */
	public static TextView registerTextView;
	/**
	 * The tab-bar button found after the banner reply; its click toggles the menu and its measured
	 * width sizes the menu.
	 */
	ImageView btnSlide;
	int btnWidth;
	TextView mDisplay;

	/**
	 * Inflated only when the banner reply arrives, so toggleMenu and the menu-item step both need
	 * that reply to have come first.
	 */
	static View menu;
	/**
	 * Inflated in onCreate; scrolling it to x=0 reveals the menu and scrolling to the menu's width
	 * shows the app pane.
	 */
	static HSHorizontalScrollView scrollView;
	
	/**
	 * Request code given to the Play services error dialog; onActivityResult ignores it because it
	 * only handles code 1000.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static GoogleCloudMessaging gcm;
	public static String regid;

	/**
	 * Key under which storeRegistrationId saves the GCM id; PROPERTY_APP_VERSION stores the
	 * versionCode saved with it.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Intent extra read in onCreate; when present, the launch came from a push message.
	 */
	public static final String EXTRA_MESSAGE = "message";
	public static SharedPreferences prefs;
	/**
	 * Copied from the tab bar's layout-param height during the banner step, before any layout pass
	 * has run.
	 */
	public static int tabBarHeight;

	static final String TAG = "hairstyler";
	/**
	 * Filled from the clicked item's "custom_web_url" param just before buildCustomWebView reads
	 * it.
	 */
	public static String customWebViewUrl;

	public static void setRegid(String regid) {
		HSMenuActivity.regid = regid;
	}
	
	/**
	 * Returns the installed versionCode, and turns the checked NameNotFoundException into a
	 * RuntimeException so callers need no handler.
	 */
	private static int getAppVersion(Context context) {
		try 
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{   
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Concatenates the IMEI, a digit string from Build field lengths, ANDROID_ID, the Wi-Fi MAC
	 * and the Bluetooth MAC, hashes the result with MD5 and returns 32 upper-case hex characters.
	 * onCreate sends it as device_id for updateDownloadStatistics.
	 */
	public String getDeviceID()
	{
		final TelephonyManager TelephonyMgr = (TelephonyManager)getApplicationContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE); 
		String m_szImei = TelephonyMgr.getDeviceId();

		// Because the expression starts with a String, each length % 10 is appended as one digit
		// rather than summed; a BOARD length of 13 adds "3".
		String m_szDevIDShort = "35" + 
		Build.BOARD.length()%10+ Build.BRAND.length()%10 + 
		Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
		Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
		Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
		Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
		Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
		Build.USER.length()%10; 

		String m_szAndroidID = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

		BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Stays empty when the device has no Bluetooth adapter, so that part adds nothing to the
		// id.
		String m_szBTMAC = "";
		if(m_BluetoothAdapter!=null){
			m_szBTMAC = m_BluetoothAdapter.getAddress();
		}
		System.out.println("m_szBTMAC "+m_szBTMAC);



		// Java string concatenation turns any null part into the text "null", so a missing IMEI or
		// MAC still yields a hashable string.
		String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID+ m_szWLANMAC + m_szBTMAC ;

		System.out.println("m_szLongID "+m_szLongID);
		
		MessageDigest m=null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(m_szLongID.getBytes(),0,m_szLongID.length());
		byte p_md5Data[] = m.digest();

		String m_szUniqueID = new String();
		// Writes two hex digits per digest byte; bytes up to 0xF get a leading "0", so 0x0A gives
		// "0a", which becomes "0A" after upper-casing, and 16 bytes give 32 characters.
		for (int i=0;i<p_md5Data.length;i++) {
		    int b =  (0xFF & p_md5Data[i]);
		    if (b <= 0xF)
		    {
		        m_szUniqueID+="0";
		    } 
		    m_szUniqueID+=Integer.toHexString(b);
		}
		m_szUniqueID = m_szUniqueID.toUpperCase();

		Log.i("-------------DeviceID------------",m_szUniqueID);
		Log.d("DeviceIdCheck", "DeviceId that generated MPreferenceActivity:"+m_szUniqueID);
		
		return m_szUniqueID;
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Saves the id together with the current versionCode so that getRegistrationId can reject
		// it after an app upgrade.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {

	    // Registers off the main thread. On success it sends the id to the backend and then stores
	    // it. On IOException only the message is built and nothing is stored, so the next onCreate
	    // finds no id and tries again.
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                // Creates the GCM instance here if onCreate or setGCM has not set one.
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
	                }
	                regid = gcm.register(Constants.SENDER_ID);
	                msg = "Device registered, registration ID=" + regid;
	                sendRegistrationIdToBackend();
	                storeRegistrationId(getApplicationContext(), regid);
	            } catch (IOException ex) {
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }

	        // The result message is discarded; nothing on the UI reflects success or failure.
	        @Override
	        protected void onPostExecute(String msg) {
	        }
	    }.execute(null, null, null);
	}
	
	/**
	 * Sends the registration ID to the backend and pairs it with the current user.
	 */
	private void sendRegistrationIdToBackend() {
		// Both calls pass null as the handler, so no reply reaches handleAPIResponse; the id
		// itself is not passed here and comes from state the calls read.
		HSAPICall call = new HSAPICall();
		call.execute("sendRegId",null);
		HSAPICall call2 = new HSAPICall();
		call2.execute("pairUserWithRegId",null);
	}
	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// One private preferences file named after this class's simple name holds both the id and
		// its versionCode.
		return getSharedPreferences(HSMenuActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * An empty result means a new registration is needed. The stored version defaults to
	 * Integer.MIN_VALUE, so an id saved without a version is treated as changed.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) 
		{
			Log.i(TAG, "Registration not found.");
			return "";
		}
		else
		{
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) 
			{
				Log.i(TAG, "App version changed.");
				return "";
			}
			else
			{
				return registrationId;
			}
		}
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.	 
	 */
	private boolean checkPlayServices() {
		// Returns true only on SUCCESS. A recoverable error shows Google's resolution dialog, an
		// unrecoverable one finishes this activity, and both return false so onCreate skips GCM
		// setup.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} 
			else 
			{
				Log.d(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Recycles and removes every bitmap in allocatedBitmaps, then requests a GC. Removal is by
	 * value of element 0, which is always the first match, so the list shrinks on every pass, null
	 * entries included.
	 */
	public void clearBitmaps()
	{
		while(allocatedBitmaps.size()>0)
		{
			Bitmap b = allocatedBitmaps.get(0);
			if(b!=null)
			{
				b.recycle();
			}
			allocatedBitmaps.remove(b);
		}
		System.gc();
	}
	
	
	@Override 
    public boolean onKeyDown(int keycode, KeyEvent e) { 
        // Menu always toggles the side menu and consumes the key. Other keys, and Back once
        // handled without an early return, fall through to return false.
        switch(keycode) { 
        case KeyEvent.KEYCODE_MENU: 
            toggleMenu(); 
                return true; 
        case KeyEvent.KEYCODE_BACK:
        		// With more than one screen stacked, Back closes an open menu or else pops the
        		// current screen and rebuilds the one beneath it.
        		if(activityStack.size()>1) 
        				{
        					if(menuOut)
        					{
        						toggleMenu();
        					}
        					else
        					{
        						String plugin = activityStack.pop();
        						Log.d(TAG,plugin); 
        						try {
        							// The entry below the popped one must name a no-argument build
        							// method of this class, because it is looked up by reflection;
        							// failures are only logged.
        							invokeMethodWithName(activityStack.peek());
        						} catch (Exception e1) {
        							Log.d(TAG, String.valueOf(e1.getMessage()));
        						}
        					}
        				}
        				else
        				{
        					// With a single screen left, an open menu either leaves through the
        					// default Back handling when About Us is already shown, or returns to
        					// About Us. A closed menu is opened.
        					if(menuOut)
        					{
        						if(activityStack.peek().equals("buildAboutUs"))
        						{
        							return super.onKeyDown(keycode, e);
        						}
        						else
        						{
        							buildAboutUs();
        							
        							for(RelativeLayout cell : cellList)
        							{
        								if(cell.getTag().equals("about_us"))
        								{
        									// Highlight colour is the project colour at alpha 51
        									// of 255; each stored component is 0..1 and is scaled
        									// by 255, so 0.5 becomes 127.
        									cell.setBackgroundColor(Color.argb(51, (int) (Constants.globalColoursRGB[0]*255), (int) (Constants.globalColoursRGB[1]*255),(int) (Constants.globalColoursRGB[2]*255)));
        								}
        								else
        								{
        									cell.setBackgroundColor(Color.WHITE);
        								}
        							}
        	        				
            						toggleMenu();
            						// Resets the stack to only About Us so the next Back takes the
            						// single-screen branch.
            						activityStack.clear();
        							activityStack.push("buildAboutUs");
        						}
        					}
        					else
        					{
        						toggleMenu();
        					}
        				}
                break;
        } 
        return false; 
    } 
	
	/**
	 * Flips menuOut and smooth-scrolls the container: to 0 to show the menu, or to the menu's
	 * measured width to hide it. The menu is made visible first in case it was hidden.
	 */
	public static void toggleMenu() 
	{
		int menuWidth = menu.getMeasuredWidth();
		menu.setVisibility(View.VISIBLE);
		int[] location = new int[2];
		menu.getLocationOnScreen(location);
		if(!menuOut) 
		{
			// Scroll to 0 to reveal menu
			int left = 0;
			scrollView.smoothScrollTo(left, 0);
			menuOut = true;
		} 
		else 
		{ // Scroll to menuWidth so menu isn't on screen.
			int left = menuWidth;
			scrollView.smoothScrollTo(left, 0);
			menuOut = false;
		}
	}
	
	/**
	 * Each build method hands the app pane's menuBanner container and the current activity to a
	 * plugin's static builder, which fills the content area. These names are called by reflection
	 * from plugin_map and activityStack, so renaming one breaks those lookups.
	 */
	public void buildAboutUs()
	{
		HSAboutUsHome.buildAboutUs((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildOurPeople()
	{
		HSOurPeople.buildOurPeople(app_global.getCurrentActivity(), (ViewGroup) app.findViewById(R.id.menuBanner));
	}
	
	public void buildGalleries()
	{
		HSGalleries.buildGalleries((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildGallerySelected()
	{
		// The gallery to show comes from Constants.gallerySelectedId, which the gallery screens
		// must set before this runs.
		HSGallerySelectedBack.buildGallerySelected((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity(),Constants.gallerySelectedId);
	}
	
	public void buildSelectedProductGallery()
	{
		HSProductGallerySelected.buildSelectedProductGallery((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildNewsAndSpecials()
	{
		HSNewsAndSpecials.buildNewsAndSpecials((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildServices()
	{
		HSServices.buildServices((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildContact()
	{
		HSAboutUsContact.buildContact((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildRewards()
	{
		HSYourRewards.buildRewards((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildRegister()
	{
		HSRegister.buildRegister((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildLoggedIn()
	{
		HSLoggedIn.buildLoggedIn((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildRequestABooking()
	{
		HSRequestABooking.buildRequestABooking((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildProductGallery()
	{
		HSProductGallery.buildProductGallery((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildYourBookings()
	{
		HSYourBookings.buildYourBookings((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildCustomWebView()
	{
		HSCustomWebView.buildCustomWebView((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity(),customWebViewUrl);
	}
	
	public void buildGetAnApp()
	{
		HSGetAnApp.buildGetAnApp((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	public void buildProperties()
	{
		HSProperties.buildProperties((ViewGroup) app.findViewById(R.id.menuBanner),app_global.getCurrentActivity());
	}
	
	/**
	 * getDeclaredMethod with no parameter types finds only no-argument methods declared here. A
	 * name like "HSVirtualHairstyler" has no method and throws NoSuchMethodException, which every
	 * caller catches and logs.
	 */
	private void invokeMethodWithName(String name) throws Exception {
	    Method thisMethod = HSMenuActivity.class.getDeclaredMethod(name);
	    thisMethod.invoke(this);
	}
	
	public void qrReader()
	{
		// Request code 1000 is the only one onActivityResult acts on.
		Intent intent = new Intent(this, ZBarScannerActivity.class);
	    this.startActivityForResult(intent, 1000);
	}
	
	protected CalmeRio app_global;
		
	/**
	 * Stack of build-method names for the screens shown. onCreate seeds it with buildAboutUs, menu
	 * clicks clear it and push one name, and Back pops it.
	 */
	public static HSStack activityStack = new HSStack();
	
	/**
	 * Set in onCreate; openLoadingScreen shows no dialog during the first 10,000 ms after it.
	 */
	public long timestamp = 0;
	/**
	 * True while the menu is on screen; only toggleMenu changes it.
	 */
	static boolean menuOut = false;
	Handler handler = new Handler();
	/**
	 * Runs one task that builds the About Us screen and then cancels itself.
	 */
	private Timer myTimer;
	
	/**
	 * Holds the first instance created; a later onCreate does not replace it while it is non-null.
	 */
	static HSMenuActivity singleton = null;
	public static HSMenuActivity getSingleton()
	{
		return singleton;
	}
	
	private ProgressDialog dialog = null;
	/**
	 * Count of outstanding API calls that want the loading dialog; decreaseAPICall keeps it at
	 * zero or above.
	 */
	private int num_api_calls = 0;
	
	public void increaseAPICall()
	{
		num_api_calls++;
	}
	
	public void decreaseAPICall()
	{
		num_api_calls--;
		if(num_api_calls < 0)
		{
			num_api_calls = 0;
		}
	}
	
	public boolean canCloseLoading()
	{
		return num_api_calls<=0;
	}
	
	/**
	 * The dialog is dismissed only once the count reaches zero. After two increases, the first
	 * close leaves 1 and keeps the dialog, and the second reaches 0 and dismisses it.
	 */
	public void closeLoadingScreen() 
	{
		decreaseAPICall();
		if(canCloseLoading())
		{
			if (dialog!=null)
			{
				dialog.dismiss();		
				dialog = null;
			}
		}
	}
	
	/**
	 * Does not change the call count. An existing dialog only gets its message updated. Otherwise
	 * no dialog is shown within 10 s of onCreate (for example at 4 s), and later (for example at
	 * 12 s) a new one appears with the given message or "Loading".
	 */
	public void openLoadingScreen(String message)
	{	
		if(dialog==null)
		{
			if (System.currentTimeMillis() - timestamp < 10000L) 
			{
				dialog = null;
			}
			else
			{
				if(message == null)
				{
					dialog = ProgressDialog.show(this, "", "Loading", true);
				}
				else
				{
					dialog = ProgressDialog.show(this, "", message, true);
				}
				// Not cancelable, so only closeLoadingScreen removes it.
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		else
		{
			if(message!=null)
			{
				dialog.setMessage(message);
			}
		}
	}
	
	/**
	 * The inflated content pane holding tabBar and menuBanner; null until the banner reply, and
	 * every build method reads menuBanner from it.
	 */
	public View app;
	/**
	 * Menu row ids are indexes into this list, including the skipped items.
	 */
	public ArrayList<MenuItem> menuItems = null;
	/**
	 * Maps a server plug name to the build-method name invoked on click; filled in onCreate.
	 */
	private HashMap<String,String> plugin_map = new HashMap<String,String>();
	public ArrayList<Bitmap> allocatedBitmaps = new ArrayList<Bitmap>();
	public ArrayList<MenuItem> getMenuItems() 
	{
		return menuItems;
	}

	public void setMenuItems(ArrayList<MenuItem> menuItems) 
	{
		this.menuItems = menuItems;
	}

	public static void setGCM(GoogleCloudMessaging instance)
	{
		gcm = instance;
	}
	
	/**
	 * Ends the whole process after the normal teardown, so static state such as singleton,
	 * activityStack and cellList starts fresh on the next launch.
	 */
	@Override 
	public void onDestroy() 
	{
	    super.onDestroy();
	    android.os.Process.killProcess(android.os.Process.myPid());  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// only the scanner's result (request 1000) is read here; Play services' own has no data
		if (requestCode == 1000 && resultCode == RESULT_OK) 
		{
			// Only the exact text "ca_qr_code_your_rewards_program" adds a stamp to the rewards
			// screen in menuBanner; any other scan shows an error dialog.
			String result = data.getStringExtra("SCAN_RESULT");
			if(result.equals("ca_qr_code_your_rewards_program"))
			{
				ViewGroup parent = (ViewGroup) app.findViewById(R.id.menuBanner);
				HSYourRewards.addStamp(parent);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);    
			    builder.setMessage("The QR code you scanned was incorrect")
			    		   .setTitle("Error!");
			    // Add the buttons
			    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			    {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			               dialog.dismiss();		  
			           }
			       });
			    // Create the AlertDialog
			    AlertDialog dialog = builder.create();
			    dialog.show();
			}
			
	    }
	    else if (requestCode == 1000 && resultCode == RESULT_CANCELED) 
	    {
	    	// The scanner returning RESULT_CANCELED is reported as the camera being unavailable.
	    	Toast.makeText(this, "Camera unavailable", Toast.LENGTH_SHORT).show();
	    }
	}
	
	public static AtomicInteger msgId = new AtomicInteger();
	public static GcmBroadcastReceiver gcmbr = new GcmBroadcastReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i = this.getIntent();
		Bundle extras = i.getExtras();
		// only a push message's intent carries the message
		if(extras != null && extras.getString(EXTRA_MESSAGE) != null)
		{
			String message = extras.getString(EXTRA_MESSAGE);
			Constants.pushNoteMessage = message;
			
			// Matching is case-insensitive, and booking is tested first, so a message with both
			// "booking" and "reward" sets only openedByBookingNote. These flags choose which menu
			// cell starts highlighted.
			if(message.toLowerCase().contains("booking"))
			{
				Constants.openedByBookingNote = true;
			}
			else if(message.toLowerCase().contains("reward"))
			{
				Constants.openedByRewardNote = true;
			}
			else
			{
				Constants.openedByNewsNote = true;
			}
			
		}
		timestamp = System.currentTimeMillis();
		if (singleton==null)
		{
			singleton = this;
		}

				
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		app_global = (CalmeRio) getApplicationContext();
		// The build methods pass app_global.getCurrentActivity() to plugins, so it is set here
		// before any screen is built.
		app_global.setCurrentActivity(this);
		
		// About Us is the base screen; Timer_Tick builds it once the banner step has created the
		// app pane.
		activityStack.push("buildAboutUs");
		
		HSUser.decode(this.getApplicationContext());
		
		if (checkPlayServices()) {
		    gcm = GoogleCloudMessaging.getInstance(this);
		    regid = getRegistrationId(this.getApplicationContext());
		    
		    // An empty id means none was stored or the app version changed, so a fresh
		    // registration runs. Otherwise the stored id is resent and paired again on every
		    // launch.
		    if (regid.length() == 0) 
		    {
		        registerInBackground();
		    }
		    else
		    {
		    	// regID found in local storage
		    	HSAPICall call = new HSAPICall();
		    	call.execute("sendRegId",null);
				HSAPICall call2 = new HSAPICall();
				call2.execute("pairUserWithRegId",null);
		    }
		} else 
		{
		    Log.i(TAG, "No valid Google Play Services APK found.");
		}
		
		// "virtual_hairstyler" and "share_with_friends" map to names with no method here, but
		// handleAPIResponse never creates rows for them.
		plugin_map.put("about_us", "buildAboutUs");
		plugin_map.put("request_booking", "buildRequestABooking");
		plugin_map.put("your_bookings", "buildYourBookings");
		plugin_map.put("qr_rewards", "buildRewards");
		plugin_map.put("virtual_hairstyler", "HSVirtualHairstyler");
		plugin_map.put("custom_web_view", "buildCustomWebView");
		plugin_map.put("our_people", "buildOurPeople");
		plugin_map.put("share_with_friends", "HSShareWithFriends");
		plugin_map.put("gallery", "buildGalleries");
		plugin_map.put("users", "buildRegister");
		plugin_map.put("logged_in", "buildLoggedIn");
		plugin_map.put("contact_us", "buildContact");
		plugin_map.put("services", "buildServices");
		plugin_map.put("news_feed", "buildNewsAndSpecials");
		plugin_map.put("prod_gallery", "buildProductGallery");
		plugin_map.put("company_promo", "buildGetAnApp");
		plugin_map.put("gallerySelected", "buildGallerySelected");
		plugin_map.put("productGallerySelected", "buildSelectedProductGallery");
		plugin_map.put("property", "buildProperties");
		
		LayoutInflater inflater = LayoutInflater.from(this);
        // The container is set as the content view now, while its menu and app children are only
        // added by initViews in the banner step.
        scrollView = (HSHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_with_list_menu, null);
        setContentView(scrollView);
        
        HashMap<String, String> params2 = new HashMap<String, String>();
        params2.put("apiKey", Constants.apiKey);
        params2.put("device_id", this.getDeviceID());
        
        HSAPICall call = new HSAPICall(); 
        // Passing this as the handler starts the reply chain of colours, banner and menu items.
        call.execute("getGlobalColours",this);
        
        HSAPICall call2 = new HSAPICall(); 
        // Reports download statistics with the API key and hashed device id; the reply is not
        // handled here.
        call2.execute("updateDownloadStatistics",null,params2);
	}
	
	public static int screenWidth;
	/**
	 * Only real menu cells are added, each tagged with its plug name, so click handlers and Back
	 * can highlight one and whiten the rest.
	 */
	public static ArrayList<RelativeLayout> cellList = new ArrayList<RelativeLayout>();
	
	/**
	 * Branches on the reply type: an ArrayList is the menu items, a float[] is the colour triple,
	 * and anything else is the banner (an InputStream or "").
	 */
	@Override
	public void handleAPIResponse(Object result) 
	{
		// An exact class comparison, so only a plain ArrayList reaches the menu branch; a subclass
		// would be treated as a banner.
		if(result.getClass() == ArrayList.class)
		{
  		  	ArrayList<MenuItem> list = ((ArrayList<MenuItem>) result);
  		  	setMenuItems(list);
  		  	
  		  	HSUser user = HSUser.decode(this);
  		  	
  		  	
  		  	TableLayout menuView = (TableLayout) menu.findViewById(R.id.menu);
  		  	menuView.setBackgroundColor(Color.WHITE);

			// i tracks the index into the list, including skipped items, and gives row, cell and
			// icon ids; itemsAdded counts only the rows built.
			int i = 0;
			int itemsAdded = 0;

  		  	for(MenuItem item : list)
  		  	{
  		  		if(item.getPlug_name().equals("virtual_hairstyler") || item.getPlug_name().equals("share_with_friends"))
  		  		{
  		  			// skipped items still take an id so row ids keep matching menuItems indices
  		  			i++;
  		  		}
  		  		else
  		  		{
  		  			final TableRow tr = new TableRow(this); 
  		  			// The row id is the item's list index, which the click handler uses to read
  		  			// menuItems and to find the matching cell.
  		  			tr.setId(i);
  		  			tr.setClickable(true);
	  		  		
	  		  	 	tr.setOnClickListener(new View.OnClickListener() {
	  		  	 		@Override
	  		  	 		public void onClick(View v) 
	  	            	{
	  		  	 			String clickedPlugin = plugin_map.get(menuItems.get(v.getId()).getPlug_name());
	  		  	 			// a plugin that this app has no screen for does nothing
	  		  	 			if(clickedPlugin == null)
	  		  	 			{
	  		  	 				return;
	  		  	 			}
	  		  	 			MenuItem clickedItem = menuItems.get(v.getId());
	  		  	 			if(clickedPlugin.equals("buildCustomWebView"))
	  		  	 			{
	  		  	 				customWebViewUrl  = clickedItem.getParams().get("custom_web_url");
	  		  	 			}
	  		  	 			// "users" opens the logged-in screen instead of registration whenever
	  		  	 			// a stored user decodes.
	  		  	 			if(clickedPlugin.equals("buildRegister"))
	  		  	 			{
	  		  	 				HSUser user = HSUser.decode(getApplicationContext());
	  		  	 				if(user!=null)
	  		  	 				{
	  		  	 					clickedPlugin = "buildLoggedIn";
	  		  	 				}
	  		  	 			}	            	         
	  		  	 			// Re-clicking the screen already shown only closes the menu. The
	  		  	 			// custom web view always rebuilds, so another custom item with a
	  		  	 			// different URL still loads.
	  		  	 			if(!activityStack.peek().equals(clickedPlugin) || clickedPlugin.equals("buildCustomWebView"))
	  		  	 			{
	  		  	 				for(RelativeLayout cell : cellList)	
	  		  	 				{
	  		  	 					if(cell.getId()==tr.getId())
	  		  	 					{
	  		  	 						cell.setBackgroundColor(Color.argb(51, (int) (Constants.globalColoursRGB[0]*255), (int) (Constants.globalColoursRGB[1]*255),(int) (Constants.globalColoursRGB[2]*255)));
	  		  	 					}
	  		  	 					else
	  		  	 					{
	  		  	 						cell.setBackgroundColor(Color.WHITE);
	  		  	 					}
	  		  	 				}
	  		  	 				
	  		  	 				try 
		  		  	 				{
	  		  	 					// Clearing before the push leaves one entry, so Back from a
	  		  	 					// menu-chosen screen opens the menu rather than popping.
	  		  	 					activityStack.clear();
	  		  	 					activityStack.push(clickedPlugin);
	  		  	 					invokeMethodWithName(clickedPlugin);
	        						// Runs only when the invoke succeeds; on an exception the menu
	        						// stays open and the error is logged.
	        						toggleMenu();
	  		  	 				}
	  		  	 				catch(Exception e)
	  		  	 				{
	  		  	 					Log.d(TAG,e.toString());
	  		  	 				}
	  		  	 			}
	  		  	 			else
	  		  	 			{
	  		  	 				toggleMenu();
	  		  	 			}
	  		  	 		}
	  		  	    });
	  		  	 	
	  		  	 	TableRow.LayoutParams llp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	  		  	 	RelativeLayout cell = new RelativeLayout(this);
	  		  	 	cell.setBackgroundColor(Color.WHITE);
	  		  	 	cell.setLayoutParams(llp);
	  		  		cell.setId(i);
	  		  		cell.setTag(item.getPlug_name());
	  		  		
	  		  	 	// The first list index starts highlighted unless a booking or news push opened
	  		  	 	// the app, in which case that plug's cell is highlighted instead; a reward
	  		  	 	// push keeps the default.
	  		  	 	if(i==0 && !Constants.openedByBookingNote && !Constants.openedByNewsNote)
	  		    	{
	  		  	 		cell.setBackgroundColor(Color.argb(51, (int) (Constants.globalColoursRGB[0]*255), (int) (Constants.globalColoursRGB[1]*255),(int) (Constants.globalColoursRGB[2]*255)));
	  		    	}
	  		  	 	else if(Constants.openedByNewsNote && cell.getTag().equals("news_feed"))
	  		  	 	{
	  		  	 		cell.setBackgroundColor(Color.argb(51, (int) (Constants.globalColoursRGB[0]*255), (int) (Constants.globalColoursRGB[1]*255),(int) (Constants.globalColoursRGB[2]*255)));
	  		  	 	}
	  		  	 	else if(Constants.openedByBookingNote && cell.getTag().equals("your_bookings"))
	  		  	 	{
	  		  	 		cell.setBackgroundColor(Color.argb(51, (int) (Constants.globalColoursRGB[0]*255), (int) (Constants.globalColoursRGB[1]*255),(int) (Constants.globalColoursRGB[2]*255)));
	  		  	 	}
	  		  	 	
	  		  	 	cellList.add(cell);
	  		  	 	
	  		  		RelativeLayout.LayoutParams rightAlign = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			  		rightAlign.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	  		  	 	
			  		// The icon box is 45 units passed through Constants.convertToPx, the same size
			  		// used for the shadow image.
			  		int iconDimensions = 45;
			  		
			  		iconDimensions = Constants.convertToPx(iconDimensions);
			  		
			  		LinearLayout iconHold = new LinearLayout(this);
			  		LinearLayout.LayoutParams layoutParams =
						new LinearLayout.LayoutParams(iconDimensions, iconDimensions);
			  		
			  		iconHold.setLayoutParams(layoutParams);
			  		iconHold.setPadding(Constants.convertToPx(2), Constants.convertToPx(6), 0, Constants.convertToPx(6));
			  		
			  		LinearLayout.LayoutParams wvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			  		WebView icon = new WebView(this);
			  		
		  			icon.setId(i);
		  			// i advances only after the row, cell and icon ids are set, so all three carry
		  			// the same list index.
		  			i++;
		  			itemsAdded++;
		  			
		  			// The icon WebView is disabled, non-clickable and consumes long presses, so it
		  			// only displays the icon.
		  			icon.setOnTouchListener(null);
		  			icon.setOnLongClickListener(new View.OnLongClickListener() { public boolean onLongClick(View v) { return true; } });
		  			icon.setEnabled(false);
		  			icon.setClickable(false);
		  	  	 	
		  			icon.setWebViewClient(new Callback());
		  			icon.getSettings().setJavaScriptEnabled(true);
		            icon.getSettings().setDomStorageEnabled(true);
		            	icon.setWebChromeClient(new WebChromeClient());
		            // Constants.data is an HTML template whose "replaceUrlString" marker is
		            // replaced by the HTML-encoded icon URL; the asset base URL lets a bare file
		            // name resolve to a bundled asset.
		            icon.loadDataWithBaseURL ("file:///android_asset/", 
		            Constants.data.replace("replaceUrlString", TextUtils.htmlEncode(item.getIcon_url())), "text/html", "UTF-8", "");
		            icon.setLayoutParams(wvlp);
		  			icon.setVerticalScrollBarEnabled(false);
		  		
		  			icon.setBackgroundColor(Color.TRANSPARENT);
		  			iconHold.addView(icon);
		  			cell.addView(iconHold);
		  			
	  				View line = new View(this);
	  				line.setLayoutParams(
	  				        new ViewGroup.LayoutParams(
	  				            ViewGroup.LayoutParams.MATCH_PARENT,
	  				            Constants.convertToPx(1)
	  				        )
	  				    );
	  				line.setBackgroundColor(Color.rgb(51, 51, 51));
	  				menuView.addView(line);
	  				
	  				
	  				Bitmap shadowImage = BitmapFactory.decodeResource(getResources(), R.drawable.shadow);
	  				shadowImage = Bitmap.createScaledBitmap(shadowImage, Constants.convertToPx(45), Constants.convertToPx(45), true);
	    			
	  				ImageView shadow = new ImageView(this);
	  				LinearLayout.LayoutParams shadowParams =
	    					new LinearLayout.LayoutParams(Constants.convertToPx(45), Constants.convertToPx(45));
	    			shadow.setLayoutParams(shadowParams);
	        		shadow.setImageBitmap(shadowImage);
	  		  	 	
	  		  	 	TextView tv = new TextView(this);
	  		  	 	tv.setText(item.getTitle());
	  		  	 	tv.setTextColor(Color.BLACK);
	  		  		tv.setTextSize(20);
	  		  		
	  		  	 	// Keeps a reference to this label and shows the user's name instead of the
	  		  	 	// title when a user is stored.
	  		  	 	if(item.getPlug_name().equals("users"))
	  		  	 	{
	  		  	 		registerTextView = tv;
	  		  	 		if(user!=null)
	  		  	 		{
	  		  	 			tv.setText(user.getFirst_name()+" "+user.getLast_name());
	  		  	 		}
	  		  	 	}
	  		  	 	
	  		  	 	tv.setPadding(Constants.convertToPx(75), Constants.convertToPx(9), 0, 0);
	  		  	 	
	  		  		cell.addView(tv);
	  		  		cell.addView(shadow, rightAlign);
	  	 	
	  		  	 	tr.addView(cell);
	  		  	 	
	  		  	 	menuView.addView(tr);
  		  		}
  		  	} 
  		  	
                // With 9 real items, 4 padding rows are added; with more than 13 the count is
                // negative and the loop adds none.
                int itemsLeft = 13-itemsAdded; // pad the menu with empty rows up to 13
                for(int r = 0; r < itemsLeft; r++)
                {
    		  	 	TableRow tr = new TableRow(this);
    		  	 	tr.setPadding(0, 0, 0, 0);
    		  	 	
    		  	 	// All padding rows share the id i reached after the last item and have no
    		  	 	// click listener and no cellList entry.
    		  	 	tr.setId(i);
    		  	 	
	  		  	 	TableRow.LayoutParams llp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	  		  		llp.setMargins(0, 0, 0,  0);
	  		  	 	RelativeLayout cell = new RelativeLayout(this);
	  		  	 	cell.setBackgroundColor(Color.WHITE);
	  		  	 	cell.setLayoutParams(llp);
	  		  		cell.setId(i);
	  		  		
	  		  	 	RelativeLayout.LayoutParams rightAlign = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			  		rightAlign.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	  		  	 	
			  		View line = new View(this);
	  				line.setLayoutParams(
	  				        new ViewGroup.LayoutParams(
	  				            ViewGroup.LayoutParams.MATCH_PARENT,
	  				            1
	  				        )
	  				    );
	  				line.setBackgroundColor(Color.rgb(51, 51, 51));
	  				menuView.addView(line);
	  				
			  		Bitmap shadowImage = BitmapFactory.decodeResource(getResources(), R.drawable.shadow);
	  				shadowImage = Bitmap.createScaledBitmap(shadowImage, Constants.convertToPx(45), Constants.convertToPx(45), true);
	    			
	  				ImageView shadow = new ImageView(this);
	  				LinearLayout.LayoutParams shadowParams =
	    					new LinearLayout.LayoutParams(Constants.convertToPx(45), Constants.convertToPx(45));
	    			shadow.setLayoutParams(shadowParams);
	        		shadow.setImageBitmap(shadowImage);
	  		  	 	
	        		cell.addView(shadow, rightAlign);
	    				
	  		  	 	tr.addView(cell);
	  		  	 	
	  		  	 	menuView.addView(tr);
    		  	}
  	}
  	else
  	{
		if(result instanceof float[])
		{
  			// Stores components in 0..1 that are later scaled by 255; {0.2, 0.4, 0.6} gives
  			// rgb(51, 102, 153) as projectColor.
  			Constants.globalColoursRGB = (float[]) result;
  			
  			int red = (int) (Constants.globalColoursRGB[0] * 255); 
  	  		int green = (int) (Constants.globalColoursRGB[1] * 255);
  	  		int blue = (int) (Constants.globalColoursRGB[2] * 255);
  	  		
  	  		Constants.projectColor = Color.rgb(red,green,blue);
  			
  			HSAPICall call = new HSAPICall(); 
  	        // The colours must exist before this step because the banner and tab bar are painted
  	        // with projectColor.
  	        call.execute("getAppBanner",this);
		}
  		else
  		{
  		
  			LinearLayout banner = new LinearLayout(this);
  			// A tap anywhere on the banner toggles the menu.
  			banner.setClickable(true);
  			banner.setOnClickListener(new View.OnClickListener() {
  		  	 		@Override
  		  	 		public void onClick(View v) 
  	            	{
  		  	 			toggleMenu();
  		  	 		}
  		  	    });
  			
  			banner.setBackgroundColor(Constants.projectColor);
  			
  			ImageView appBanner = new ImageView(this);
  	  		
  			// "" means there is no banner image, so the ImageView stays empty. Otherwise the
  			// stream is read fully and decoded; any failure, including a non-stream reply, is
  			// logged and leaves it empty.
  			if(!result.equals(""))
  	  		{	
  				  try
  				  {
		  	    		  byte[] image = HSCachedDocument.isToByteArray((InputStream) result);
		  	    		  Bitmap bannerBitmap = BitmapFactory.decodeByteArray(image,0,image.length,null);
		  	    		  if(bannerBitmap!=null)
		  	    		  {
		  	    			  // A bitmap that decodes is scaled to 150 by 45 converted units; a
		  	    			  // null decode is set as-is and shows nothing.
		  	    			  bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, Constants.convertToPx(150),Constants.convertToPx(45), true);
		  	    		  }
		  	    		  appBanner.setImageBitmap(bannerBitmap);
	  				  }
		  	    	catch(Exception e)
		  	    	{
		  	    		Log.d("hair", String.valueOf(e.getMessage()));
		  	    	}
  	  		}
  			appBanner.setPadding(Constants.convertToPx(30), 0, 0, 0);
  			banner.addView(appBanner);
  			
  			LayoutInflater inflater = LayoutInflater.from(this);
	        // Menu and app panes are created only here, so anything that uses menu or app must run
	        // after the banner reply.
	        menu = inflater.inflate(R.layout.horz_scroll_menu, null);
	        menu.setBackgroundColor(Color.WHITE);
	        app = inflater.inflate(R.layout.horz_scroll_app, null);
	        
	        ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
	        tabBar.setBackgroundColor(Constants.projectColor);
	        tabBar.addView(banner);
	        
	        LinearLayout.LayoutParams wbw = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        wbw.setMargins(Constants.convertToPx(70), Constants.convertToPx(10), 0, 0);
	        
	        LinearLayout marqueHold = new LinearLayout(this);
	        marqueHold.setLayoutParams(wbw);
	        
	        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(Constants.convertToPx(30),Constants.convertToPx(30));
	        
	        TapAwareRelativeLayout caLogo = new TapAwareRelativeLayout(this);
	        caLogo.setLayoutParams(rllp);
	        caLogo.setClickable(true);
	        // Tapping the logo opens the company promo screen, highlights the "company_promo" cell
	        // and resets the stack to that screen, without toggling the menu.
	        caLogo.setOnClickListener(new View.OnClickListener() {
		  	 		@Override
		  	 		public void onClick(View v) 
	            	{
	    	 			for(RelativeLayout cell : cellList)	
 	 					{
 	 					 	if(cell.getTag().equals("company_promo"))
 	 						{
 	 					 		cell.setBackgroundColor(Color.argb(51, (int) (Constants.globalColoursRGB[0]*255), (int) (Constants.globalColoursRGB[1]*255),(int) (Constants.globalColoursRGB[2]*255)));
 	 					 	}
 	 					 	else
 	 					 	{
 	 					 		cell.setBackgroundColor(Color.WHITE);
 	 					 	}
 	 					}
	    	 			
		  	 			buildGetAnApp();
		  	 			
		  	 			activityStack.clear();
		  	 			activityStack.push("buildGetAnApp");
		  	 		}
		  	    });
		  	    
		  		LinearLayout.LayoutParams wvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		  		wvlp.setMargins(0, Constants.convertToPx(10), Constants.convertToPx(20), 0);
		  		WebView caIcon = new WebView(this);
		  		
		  		caIcon.setOnTouchListener(null);
		  		caIcon.setOnLongClickListener(new View.OnLongClickListener() { public boolean onLongClick(View v) { return true; } });
		  		caIcon.setEnabled(false);
		  		caIcon.setClickable(false);
	  	  	 	
		  		caIcon.setWebViewClient(new Callback());
		  		caIcon.getSettings().setJavaScriptEnabled(true);
		  		caIcon.getSettings().setDomStorageEnabled(true);
		  		caIcon.setWebChromeClient(new WebChromeClient());
		  		// Loads the bundled marque_white.png through the same HTML template, resolved
		  		// against the asset base URL.
		  		caIcon.loadDataWithBaseURL ("file:///android_asset/", 
		  		Constants.data.replace("replaceUrlString", "marque_white.png"), "text/html", "UTF-8", "");
		  		
		  		caIcon.setLayoutParams(wvlp);
		  		caIcon.setBackgroundColor(Color.TRANSPARENT);
		  		caIcon.setVerticalScrollBarEnabled(false);
		  		
		  		caLogo.addView(caIcon);
		  		marqueHold.addView(caLogo);
		  		tabBar.addView(marqueHold);
  	  		
		  		// the bar's set height, as it is not laid out yet
		  		tabBarHeight = tabBar.getLayoutParams().height;
		  		
	    			btnSlide = (ImageView) tabBar.findViewById(R.id.BtnSlide);
  	  		
		  			// The listener keeps the views but calls the static toggleMenu, which acts on
		  			// the static menu and scrollView.
		  			btnSlide.setOnClickListener(new ClickListenerForScrolling(scrollView, menu));
		  			
		  			Bitmap menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon);
		  		
		  			menuIcon = Bitmap.createScaledBitmap(menuIcon, Constants.convertToPx(30), Constants.convertToPx(30), true);
		  			
	  				btnSlide.setImageBitmap(menuIcon);
	  				btnSlide.setPadding(Constants.convertToPx(10), Constants.convertToPx(5), 0, Constants.convertToPx(5));
				
  	  			// Child order matters: index 0 is the menu and index 1 the app, which
  	  			// SizeCallbackForMenu and the initial scroll rely on.
  	  			View[] children = new View[] { menu, app };
  	  			// Scroll to app (view[1]) when layout finished.
  	  			int scrollToViewIdx = 1;
  	  				scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(btnSlide));
  			
  				// Scheduled with no delay and a 1000 ms period, but the first run increments
  				// timesRan above 0 and cancels, so About Us is built once.
  				myTimer = new Timer();
  				myTimer.schedule(new TimerTask() 
  				{
  					@Override
  					public void run()
  					{
  						runOnUiThread(Timer_Tick);
  						timesRan++;
  						if(timesRan>0)
  						{
  							myTimer.cancel();
  							myTimer = null;
  						}
  					}
  				}, 0, 1000);
     
  				HSAPICall call = new HSAPICall(); 
  				// The menu items are requested last, once menu exists for the list branch to fill.
  				call.execute("getMenuItems",this);
  		
  		}
  	}
	}
	
	public static int timesRan = 0;
	/**
	 * Posted with runOnUiThread from the timer thread, because building views must happen on the
	 * UI thread.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			buildAboutUs();
		}
	};

	/**
	 * Click listener for the slide button that opens or closes the menu.
	 */
	static class ClickListenerForScrolling implements View.OnClickListener 
	{
		HorizontalScrollView scrollView;
		View menu;

    public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) 
    	{
      super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

    @Override
		public void onClick(View v) 
    	{
			  toggleMenu(); 
		}
	}
	
	/**
	 * Sizes the scroll view's children. The menu is narrowed by the slide button's width, so with
	 * w=720 and btnWidth=60 the menu is 660 wide and 60 pixels of the app pane stay visible beside
	 * it. If onGlobalLayout has not run yet, btnWidth is 0 and the menu takes the full width.
	 */
	static class SizeCallbackForMenu implements HSHorizontalScrollView.SizeCallback 
	{
    	int btnWidth;
    	View btnSlide;

      public SizeCallbackForMenu(View btnSlide) 
      {
        super();
        this.btnSlide = btnSlide;
      }

      @Override
    	public void onGlobalLayout() 
    	{
      	btnWidth = btnSlide.getMeasuredWidth();
        System.out.println("btnWidth=" + btnWidth);
      }

      @Override
      public void getViewSize(int idx, int w, int h, int[] dims) 
      {
        dims[0] = w;
        dims[1] = h;
        final int menuIdx = 0;
        if (idx == menuIdx) 
        {
        	// Only index 0, the menu, is narrowed; the app pane keeps the full width and height.
        	dims[0] = w - btnWidth;
        }
      }
  }
}
