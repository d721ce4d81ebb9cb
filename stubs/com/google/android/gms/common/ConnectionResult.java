package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (the Play services app is not on this
 * host): only the result code that the app checks.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
