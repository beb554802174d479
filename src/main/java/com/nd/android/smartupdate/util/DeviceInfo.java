package com.nd.android.smartupdate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with update requests. The ids go into a query string, so they never throw and
 * give "" when there is none.
 */
public class DeviceInfo
{
	public static String getAndroidVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/** IMEI */
	public static String getDeviceId(Context context)
	{
		// A null telephony manager or a refused permission ends up in the catch and gives "".
		try
		{
			String id = getTelephonyManager(context).getDeviceId();
			return id == null ? "" : id;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** IMSI */
	public static String getSubscriberId(Context context)
	{
		try
		{
			String id = getTelephonyManager(context).getSubscriberId();
			return id == null ? "" : id;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static boolean isWifiConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// info is null when the device has no Wi-Fi network, which counts as not connected.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	private static TelephonyManager getTelephonyManager(Context context)
	{
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
