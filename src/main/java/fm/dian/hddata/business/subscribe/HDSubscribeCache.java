/*
 * Keeps each user's subscribed-room list in HDCache as a Gson JSON string under a key built from
 * the user id, and turns it back into a list on read. Reads never return null, and removing a room
 * means reading the list, editing it and writing the whole list back.
 */
package fm.dian.hddata.business.subscribe;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.dian.hddata.business.model.HDSubscribeRoom;
import fm.dian.hddata.cache.HDCache;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HDSubscribeCache {
	private HDLog log = new HDLog(HDSubscribeCache.class);
	private HDCache cache = new HDCache();

	private String cacheRoomListKey(long userId) {
		// User 42 gets the key KEY_HDSubscribeRoom_42; Locale.CHINA fixes only how the digits are
		// formatted.
		return String.format(Locale.CHINA, "KEY_HDSubscribeRoom_%d", userId);
	}

	public boolean cacheSubscribe(long userId,  List<HDSubscribeRoom> rooms) {
		if (null == rooms) {
			log.e(" cacheSubscribe [ERROR]: rooms is null.");
			return false;
		}
		try {
			Gson gson = new Gson();
			String json = gson.toJson(rooms);
			return cache.setString(json, cacheRoomListKey(userId));
		} catch (Throwable e) {
			log.e(" cacheSubscribe [ERROR]: ", e);
		}
		return false;
	}

	public List<HDSubscribeRoom> getCacheSubscribe(long userId) {
		try {
			String cacheJson = cache.getString(cacheRoomListKey(userId));
			if (null == cacheJson || 0 == cacheJson.length()) {
				return new ArrayList<HDSubscribeRoom>();
			}
			Gson gson = new Gson();
			// The anonymous TypeToken keeps the generic element type, so Gson builds
			// HDSubscribeRoom objects.
			List<HDSubscribeRoom> rooms = gson.fromJson(cacheJson, new TypeToken<List<HDSubscribeRoom>>() {
			}.getType());
			return rooms;
		} catch (Throwable e) {
			log.e(" getCacheSubscribe [ERROR]: ", e);
		}
		return new ArrayList<HDSubscribeRoom>();
	}

	/**
	 * Only the first room with a matching id is dropped, and the break right after remove avoids a
	 * ConcurrentModificationException from the for-each; the list is written back even when
	 * nothing matched.
	 */
	public void  removeCacheSubscribe(long userId, long roomId) {
		List<HDSubscribeRoom> rooms = getCacheSubscribe(userId);
		if (null != rooms) {
			for (HDSubscribeRoom r: rooms) {
				if (r.roomId == roomId) {
					log.i("removeCacheSubscribe : " + roomId);
					rooms.remove(r);
					break;
				}
			}
			cacheSubscribe( userId, rooms);
		}
	}
}
