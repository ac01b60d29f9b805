/*
 * Keeps each room's ignore list as a Gson JSON string in HDCache, under a key made from the room
 * id. Reads, writes, whole-entry removal, a membership test and single-user removal all decode or
 * encode that same string. Each call makes its own HDCache and Gson, so no state is shared between
 * calls except the logger. Room ids below 1 are rejected before the cache is touched. Exceptions
 * are caught and logged, giving false, or an empty list, instead of propagating.
 */
package fm.dian.hddata.business.service.core.ignore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.dian.hddata.business.model.HDRoomUserIgnore;
import fm.dian.hddata.cache.HDCache;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HDIgnoreCache {
	
	private HDLog log = new HDLog(HDIgnoreCache.class);
	
	/**
	 * For example, roomId 42 gives "KEY_HDIgnoreByRoomId_42"; every method must use this key so
	 * they all see the same entry.
	 */
	private String cacheKeyByRoomId(long roomId) {
		return String.format(Locale.CHINA, "KEY_HDIgnoreByRoomId_%d", roomId);
	}
	
	public boolean cacheIgnoreByRoomId(long roomId, List<HDRoomUserIgnore> ignores) {
		
		if (roomId < 1) {
			log.e(" cacheIgnoreByRoomId [ERROR]: roomId < 1.");
			return false;
		}
		
		// A null list is stored as an empty JSON array, so later reads decode an empty list.
		if (ignores == null) {
			ignores = new ArrayList<HDRoomUserIgnore>();
		}
		
		try {
			Gson gson = new Gson();
			String json = gson.toJson(ignores);
			HDCache cache = new HDCache();
			cache.setString(json, cacheKeyByRoomId(roomId));
			return true;
		} catch (Throwable e) {
			log.e(" cacheIgnoreByRoomId [ERROR]: ", e);
			return false;
		}
	}
	
	/**
	 * Returns null only for a room id below 1; a missing or empty entry and a decode failure both
	 * return a new empty list.
	 */
	public List<HDRoomUserIgnore> getCacheIgnoreByRoomId(long roomId) {
		 
		if (roomId < 1) {
			log.e(" getCacheIgnoreByRoomId [ERROR]: roomId < 1.");
			return null;
		}
		
		try {
			HDCache cache = new HDCache();
			String json = cache.getString(cacheKeyByRoomId(roomId));
			
			if (json == null || json.length() == 0) {
				return new ArrayList<HDRoomUserIgnore>();
			}
			
			Gson gson = new Gson();
			
			// The TypeToken supplies the generic list type so Gson builds HDRoomUserIgnore
			// elements rather than untyped maps.
			List<HDRoomUserIgnore> ignores = gson.fromJson(json,
					new TypeToken<List<HDRoomUserIgnore>>() {}.getType());
			
			return ignores;
			
		} catch (Throwable e) {
			log.e(" getCacheIgnoreByRoomId [ERROR]: " + roomId, e);
			return new ArrayList<HDRoomUserIgnore>();
		}
	}
	
	/**
	 * After removal, getCacheIgnoreByRoomId returns an empty list for this room.
	 */
	public boolean removeIgnoreByRoomId(long roomId) {
		
		if (roomId < 1) {
			log.e(" removeIgnoreByRoomId [ERROR]: roomId < 1.");
			return false;
		}
		
		try {
			HDCache cache = new HDCache();
			cache.remove(cacheKeyByRoomId(roomId));
			
			return true;
		} catch (Throwable e) {
			log.e(" removeIgnoreByRoomId [ERROR]: ", e);
			return false;
		}
	}

	/**
	 * Matches on userId alone, since the list is already scoped to one room; invalid ids, a
	 * missing entry and errors all give false.
	 */
	public boolean isIgnore(long roomId, long userId) {
		
		if (roomId < 1) {
			log.e(" isIgnore [ERROR]: roomId < 1.");
			return false;
		}
		
		if (userId < 1) {
			log.e(" isIgnore [ERROR]: userId < 1.");
			return false;
		}
		
		try {
			
			HDCache cache = new HDCache();
			String json = cache.getString(cacheKeyByRoomId(roomId));
			
			if (json != null && json.length() != 0) {
				
				Gson gson = new Gson();
				
				List<HDRoomUserIgnore> ignores = gson.fromJson(json,
						new TypeToken<List<HDRoomUserIgnore>>() {}.getType());
				
				for (HDRoomUserIgnore i : ignores) {
					if (i.userId == userId) {
						return true;
					}
				}
				
			}
			
			return false;
			
		} catch (Throwable e) {
			log.e(" isIgnore [ERROR]: ", e);
		}
		
		return false;
	}
	
	/**
	 * Removes only the first entry whose userId matches, then rewrites the room's list. Returns
	 * true only when an entry was removed and written back.
	 */
	public boolean removeIgnoreByRoomIdAndUserId(long roomId, long userId) {
		
		if (roomId < 1) {
			log.e(" removeIgnoreByRoomIdAndUserId [ERROR]: roomId < 1.");
			return false;
		}
		
		if (userId < 1) {
			log.e(" removeIgnoreByRoomIdAndUserId [ERROR]: userId < 1.");
			return false;
		}
		
		try {
			
			HDCache cache = new HDCache();
			
			String json = cache.getString(cacheKeyByRoomId(roomId));
			
			if (json != null && json.length() != 0) {
				
				Gson gson = new Gson();
				
				List<HDRoomUserIgnore> ignores = gson.fromJson(json,
						new TypeToken<List<HDRoomUserIgnore>>() {}.getType());
				
				for (HDRoomUserIgnore i : ignores) {
					if (i.userId == userId) {
						// returns right after removing, so the iteration is not continued
						ignores.remove(i);
						
						json = gson.toJson(ignores);
						
						// A list emptied by this removal is stored as an empty JSON array rather
						// than deleting the key.
						cache.setString(json, cacheKeyByRoomId(roomId));
						
						return true;
					}
				}
			}
			
			return false;
			
		} catch (Throwable e) {
			log.e(" removeIgnoreByRoomIdAndUserId [ERROR]: ", e);
		}
		
		return false;
	}
	
}
