package fm.dian.hddata.business.service.core.user;

import com.google.gson.Gson;

import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.cache.HDCache;
import fm.dian.hddata.util.HDLog;

import java.util.Locale;

/**
 * Stores each user as Gson JSON under a key derived from its id, and the login user under a fixed
 * key; ids below 1 are never read or written.
 */
public final class HDUserCache {

	private static final String KEY_LOGIN_USER = "KEY_HDLoginUser";

	private HDLog log = new HDLog(HDUserCache.class);
	private HDCache cache = new HDCache();

	private String cacheKey(long userId) {
		// The fixed locale keeps the digits plain on any device; for example, id 42 gives
		// "KEY_HDUser_42".
		return String.format(Locale.CHINA, "KEY_HDUser_%d", userId);
	}

	public boolean cacheUser(HDUser user) {
		if (user == null || user.userId < 1) {
			log.e(" cacheUser [ERROR]: User is null or userId < 1.");
			return false;
		}
		return put(user, cacheKey(user.userId));
	}

	/**
	 * @return null for an invalid id or a user not cached.
	 */
	public HDUser getUser(long userId) {
		if (userId < 1) {
			log.e(" getUser [ERROR]: userId < 1.");
			return null;
		}
		return get(cacheKey(userId));
	}

	public boolean removeUser(long userId) {
		if (userId < 1) {
			log.e(" removeUser [ERROR]: userId < 1.");
			return false;
		}
		return cache.remove(cacheKey(userId));
	}

	/**
	 * The login user is also cached as an ordinary user.
	 */
	public boolean cacheLoginUser(HDUser user) {
		// The && short-circuits, so a user that fails cacheUser (null, or an id below 1) is never
		// stored as the login user.
		return cacheUser(user) && put(user, KEY_LOGIN_USER);
	}

	/**
	 * @return null while nobody is logged in.
	 */
	public HDUser getLoginUser() {
		return get(KEY_LOGIN_USER);
	}

	private boolean put(HDUser user, String key) {
		try {
			return cache.setString(new Gson().toJson(user), key);
		} catch (Throwable e) {
			log.e(" cacheUser [ERROR]: ", e);
			return false;
		}
	}

	private HDUser get(String key) {
		try {
			// Gson returns null for a null string, so a missing key gives null. Malformed JSON is
			// logged and also gives null.
			return new Gson().fromJson(cache.getString(key), HDUser.class);
		} catch (Throwable e) {
			log.e(" getUser [ERROR]: " + key, e);
			return null;
		}
	}
}
