package fm.dian.hddata.cache;

import android.content.Context;
import android.content.SharedPreferences;

import fm.dian.hddata.util.HDContext;

/**
 * A string key-value store over SharedPreferences. Each instance opens the file anew, so a value
 * that the other process wrote is seen; values come first, keys second.
 */
public class HDCache {

	private static final String NAME = "hddata_cache";

	@SuppressWarnings("deprecation")
	private SharedPreferences preferences() {
		// MODE_MULTI_PROCESS makes each open reload the file if another process changed it. The
		// mode is deprecated, hence the suppression.
		return HDContext.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
	}

	public boolean setString(String value, String key) {
		// commit writes synchronously and returns whether the write succeeded. Note the order:
		// value first, then key.
		return preferences().edit().putString(key, value).commit();
	}

	/**
	 * @return null when nothing is stored under the key.
	 */
	public String getString(String key) {
		return preferences().getString(key, null);
	}

	public boolean remove(String key) {
		return preferences().edit().remove(key).commit();
	}
}
