/*
 * Stores HDRoom objects in the general HDCache as Gson JSON strings, one entry per room id, and
 * reads or removes them by that id. Every method rejects ids below 1 and turns any thrown error
 * into a logged false or null result instead of passing it on.
 */
package fm.dian.hddata.business.service.core.room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.cache.HDCache;
import fm.dian.hddata.util.HDLog;

import java.lang.reflect.Type;
import java.util.Locale;

public final class HDRoomCache {

	private HDLog log = new HDLog(HDRoomCache.class);
	private HDCache cache = new HDCache();

    /**
     * Builds the per-room cache key, e.g. roomId 42 gives KEY_HDRoom_42. cacheRoom, getRoom and
     * removeRoom must all use this key to reach the same entry.
     */
    private String cacheKey(long roomId) {
		return String.format(Locale.CHINA, "KEY_HDRoom_%d", roomId);
	}
	
    /**
     * 缓存指定的房间.
     * 
     * @param room HDRoom
     * @return boolean true:缓存成功; false:缓存失败
     */
    public boolean cacheRoom(HDRoom room) {
		boolean isOK = false;
		
    	if(room == null || room.roomId < 1) {
			log.e(" cacheRoom [ERROR]: Room is null or roomId < 1.");
    		return isOK;
    	}
    	
		try {
			Gson gson = new Gson();
			String json = gson.toJson(room);
			cache.setString(json, cacheKey(room.roomId));
			isOK = true;
		} catch(Throwable e) {
			log.e(" cacheRoom [ERROR]: ", e);
		}
		
    	return isOK;
	}
	
    /**
     * 获取指定的房间信息.
     * 
     * @param roomId
     * @return [
     *         问题：null
     *         正常：HDRoom
     * 		   ]
     */
	public HDRoom getRoom(long roomId) {
		HDRoom room = null;
		
		if(roomId < 1) {
			log.e(" getRoom [ERROR]: roomId < 1.");			
			return room;
		}
		
		try {
			String json = cache.getString(cacheKey(roomId));
			Gson gson = new Gson();
			Type type = new TypeToken<HDRoom>() {}.getType();
			// If nothing is cached under the key, Gson returns null for a null string, so a
			// missing room gives null just as a failure does.
			room = gson.fromJson(json, type);
		} catch(Throwable e) {
			log.e(" getRoom [ERROR]: " + roomId, e);
		}
		
		return room;
	}
	
    /**
     * 删除指定的房间.
     * 
     * @param roomId
     * @return boolean true:删除成功; false:删除失败
     */
	public boolean removeRoom(long roomId) {
		boolean isOK = false;
		
		if(roomId < 1) {
			log.e(" removeRoom [ERROR]: roomId < 1.");		
    		return isOK;
    	}
    	
		try {
			cache.remove(cacheKey(roomId));
			isOK = true;
		} catch(Throwable e) {
			log.e(" removeRoom [ERROR]: ", e);
		}
		
		return isOK;
	}

}
