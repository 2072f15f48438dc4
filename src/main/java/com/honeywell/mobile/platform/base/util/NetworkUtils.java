/*
 * Reads connection facts from ConnectivityManager and WifiManager. These are whether Wi-Fi is
 * connected, the connected SSID, whether the active network is mobile, the Wi-Fi IP address as a
 * raw int, and the connected network's frequency. Each method fetches its system services from the
 * given Context on every call and keeps no state between calls.
 */
package com.honeywell.mobile.platform.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

public class NetworkUtils
{
	private static final String TAG = NetworkUtils.class.getCanonicalName();

	public static boolean isWifiConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifiState.isConnected();
	}

	public static String getWifiSsid(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// An empty string is the result when Wi-Fi is not connected.
		String ssid = "";
		if (!state.isConnected())
		{
			return ssid;
		}
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		if (wi != null)
		{
			ssid = wi.getSSID();
			if (!StringUtils.isEmpty(ssid))
			{
			    // Above Jelly Bean the SSID is treated as wrapped in one character at each end, so
			    // the first and last characters are removed; for example "\"Home\"" becomes
			    // "Home".
			    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
			}
		}
		// If the name contains "unknown ssid" (case-insensitive), the NetworkInfo extra info is
		// used instead and is trimmed of its first and last characters in the same way.
		if (!StringUtils.isEmpty(ssid) && ssid.toLowerCase().contains("unknown ssid"))
		{
			ssid = state.getExtraInfo();
			if (!StringUtils.isEmpty(ssid))
			{
				ssid = ssid.substring(1, ssid.length() - 1);
			}
		}

		return ssid;
	}

    public static boolean isMobileNetworkActive(Context context)
    {
        boolean isMobileNetwork = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

        // No active network gives false; otherwise the type name is compared to MOBILE, ignoring
        // case.
        if (activeNetInfo != null && "MOBILE".equalsIgnoreCase(activeNetInfo.getTypeName()))
        {
            isMobileNetwork = true;
        }

        return isMobileNetwork;
    }

	public static int getWifiIpAddress(Context context)
	{
		// Stays 0 when no connection info is available.
		int ipAddress = 0;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		if (wi != null)
		{
			ipAddress = wi.getIpAddress();
		}

		return ipAddress;

	}

	/**
	 * Get current Wifi SSID's frequency
	 * @param context
	 * @return Wifi SSID's frequency or -1 if SSID is not found
	 */
	public static String getWifiFrequency(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Lollipop and later read the frequency directly from WifiInfo. Older versions look it up
		// by matching the trimmed SSID against the latest scan results.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			return String.valueOf(wifiInfo.getFrequency());
		}
		else
		{
			String name = wifiInfo.getSSID();
			// A length over 2 leaves at least one character after stripping both ends, for example
			// "\"ab\"" becomes "ab".
			if (name != null && name.length() > 2)
			{
				name = name.substring(1, name.length() - 1);
				List<ScanResult> results = wifiManager.getScanResults();
				for (ScanResult result : results)
				{
					if (result.SSID.equals(name))
					{
						return String.valueOf(result.frequency);
					}
				}
			}
		}
		// The string "-1" is returned when no scan result matches or the SSID is too short.
		return String.valueOf(-1);
	}
}
