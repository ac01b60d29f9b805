package fm.dian.hddata.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

import fm.dian.hddata.cache.HDCache;

/**
 * Device facts: a stable device id, and the Wi-Fi address.
 */
public class RootUtil {

	private static final String KEY_UDID = "KEY_HDDeviceUDID";

	/**
	 * ANDROID_ID where the system has one; otherwise an id made once and kept in HDCache.
	 */
	public String getDeviceUDID(Context context) {
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls through to the cached id.
		if (udid != null && udid.length() > 0) {
			return udid;
		}

		HDCache cache = new HDCache();
		udid = cache.getString(KEY_UDID);
		// The new id is stored, so later calls on the same device return the same one.
		if (udid == null || udid.length() == 0) {
			udid = UUID.randomUUID().toString();
			cache.setString(udid, KEY_UDID);
		}
		return udid;
	}

	public String getWifiIp() {
		WifiManager wifiManager = (WifiManager) HDContext.getInstance().getContext()
				.getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		// The address comes in network byte order, lowest byte first.
		return String.format(Locale.CHINA, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff,
				(ip >> 24) & 0xff);
	}
}
