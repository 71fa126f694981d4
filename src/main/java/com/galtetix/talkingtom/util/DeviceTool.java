package com.galtetix.talkingtom.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备工具
 *
 */
public class DeviceTool {
	private static DeviceTool instance = new DeviceTool();

	private Context context;

	private DeviceTool() {
	}

	public static DeviceTool getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * Width and height of the activity's display, in pixels.
	 */
	public int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * Null where the phone gives none or refuses it.
	 */
	public String getImei() {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null where the wifi service gives none or refuses it.
	 */
	public String getMac() {
		try {
			return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
