package fm.dian.hddata.util;

import android.util.Log;

/**
 * Logs under the tag "HDData". The two switches are static, so one instance turns them on or off
 * for every logger in the process: i() prints only while debugging is on, eNet() only while
 * network logging is on, and e() always.
 */
public final class HDLog {

	private static final String TAG = "HDData";

	private static boolean isDebugging = false;
	private static boolean isDebugNetwork = false;

	private final String prefix;

	public HDLog() {
		this.prefix = "[" + TAG + "] ";
	}

	public HDLog(Class<?> clazz) {
		// For HDCrashHandler this prefix is "[HDData] HDCrashHandler:", and the message follows it
		// with no space.
		this.prefix = "[" + TAG + "] " + clazz.getSimpleName() + ":";
	}

	public void debug(boolean isDebugging) {
		HDLog.isDebugging = isDebugging;
	}

	public void debugNetwork(boolean isDebugNetwork) {
		HDLog.isDebugNetwork = isDebugNetwork;
	}

	public boolean isDebugging() {
		return isDebugging;
	}

	public boolean isDebugNetwork() {
		return isDebugNetwork;
	}

	public void i(String msg) {
		if (isDebugging) {
			Log.i(TAG, prefix + msg);
		}
	}

	/**
	 * A message under its own tag, as HDData.debugLog calls it.
	 */
	public void i(String tag, String msg) {
		// Unlike the other overloads, this one logs under the caller's tag and adds no prefix.
		if (isDebugging) {
			Log.i(tag, msg);
		}
	}

	/**
	 * A call with exactly one String after the format resolves to i(tag, msg), not to this method.
	 * For example, i("count %s", "x") logs "x" under the tag "count %s".
	 */
	public void i(String format, Object... args) {
		if (isDebugging) {
			Log.i(TAG, prefix + format(format, args));
		}
	}

	public void e(String msg) {
		Log.e(TAG, prefix + msg);
	}

	public void e(String msg, Throwable t) {
		Log.e(TAG, prefix + msg, t);
	}

	public void e(Throwable t) {
		// The message is just the prefix, such as "[HDData] HDCrashHandler:", followed by the
		// stack trace.
		Log.e(TAG, prefix, t);
	}

	public void e(String format, Object... args) {
		Log.e(TAG, prefix + format(format, args));
	}

	public void eNet(String format, Object... args) {
		if (isDebugNetwork) {
			Log.e(TAG, prefix + format(format, args));
		}
	}

	private String format(String format, Object... args) {
		try {
			return String.format(format, args);
		} catch (Throwable e) {
			// A format that does not match its arguments still prints what it can.
			return format;
		}
	}
}
