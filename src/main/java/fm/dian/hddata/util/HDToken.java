package fm.dian.hddata.util;

import fm.dian.hddata.cache.HDCache;

/**
 * The session token that every request's From carries. Login writes it and the channel service
 * reads it, so it lives in HDCache rather than in a field.
 */
public final class HDToken {

	private static final String KEY_TOKEN = "KEY_HDToken";

	private static final HDToken hdToken = new HDToken();

	public static final HDToken getInstance() {
		return hdToken;
	}

	private HDToken() {

	}

	/**
	 * @return null while no token is stored.
	 */
	public TokenValue getToken() {
		// The token is read from the cache on every call rather than held here. An empty string
		// counts as no token.
		String token = new HDCache().getString(KEY_TOKEN);
		if (token == null || token.length() == 0) {
			return null;
		}
		return new TokenValue(token);
	}

	public boolean setToken(String token) {
		// setString takes the value first and the key second.
		return new HDCache().setString(token, KEY_TOKEN);
	}

	public static class TokenValue {

		private final String token;

		public TokenValue(String token) {
			this.token = token;
		}

		public String getToken() {
			return token;
		}
	}
}
