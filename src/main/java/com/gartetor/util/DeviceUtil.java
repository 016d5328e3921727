/*
 * Builds name-value lists describing the device, ready to add to a form request: screen size and
 * density, OS name and version, model and brand, and the active network type. Each getter returns
 * a new list, so callers can join them freely. getLocalIpAddress walks the network interfaces on
 * its own.
 */
package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The device facts reported with the statistics at start.
 */
public class DeviceUtil {

	public static List<NameValuePair> getDisplayParams(Context context) {
		DisplayMetrics dm = DisplayUtil.getDisplayMetrics(context);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("width", String.valueOf(dm.widthPixels)));
		params.add(new BasicNameValuePair("height", String.valueOf(dm.heightPixels)));
		params.add(new BasicNameValuePair("dpi", String.valueOf(dm.densityDpi)));
		return params;
	}

	public static List<NameValuePair> getOSParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("os", "android"));
		params.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("sdk", String.valueOf(Build.VERSION.SDK_INT)));
		return params;
	}

	public static List<NameValuePair> getHardwareParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("brand", Build.BRAND));
		return params;
	}

	public static List<NameValuePair> getNetworkParams(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both report network as "none";
		// otherwise the type name, such as WIFI or MOBILE, is sent.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("network", info == null ? "none" : info.getTypeName()));
		return params;
	}

	/**
	 * The first IPv4 address of an interface other than loopback, or null.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address.getAddress().length == 4)
						return address.getHostAddress();
				}
			}
		} catch (SocketException e) {
			// An error listing interfaces is logged and the method returns null, the same as
			// finding no address.
			e.printStackTrace();
		}
		return null;
	}
}
