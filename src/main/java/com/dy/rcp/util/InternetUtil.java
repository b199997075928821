package com.dy.rcp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dy.rcp.BaseApp;

public class InternetUtil {
	
	/**
	 * Connectivity is read through BaseApp's instance. Returns true only when an active network
	 * exists and is connected.
	 */
	public static boolean hasInternet(Context context) {
		boolean ret = false;
		ConnectivityManager conn = (ConnectivityManager) BaseApp
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			// Roaming counts as connected in both branches.
			if (info.isRoaming()) {
				// here is the roaming option you can change it if you want to
				// disable internet while roaming, just return false
				ret = true;
			} else {
				ret = true;
			}
		} else {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Same check as the overload above, without a Context argument.
	 */
	public static boolean hasInternet() {
		boolean ret = false;
		ConnectivityManager conn = (ConnectivityManager) BaseApp
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			if (info.isRoaming()) {
				// here is the roaming option you can change it if you want to
				// disable internet while roaming, just return false
				ret = true;
			} else {
				ret = true;
			}
		} else {
			ret = false;
		}

		return ret;
	}

}
