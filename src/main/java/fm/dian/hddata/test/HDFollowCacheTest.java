/*
 * Exercises the follow cache with one record whose roomId and userId are both 1. It logs the sizes
 * returned by the room and user lookups at three stages: after clearing, after caching and after
 * removing again.
 */
package fm.dian.hddata.test;

import fm.dian.hddata.business.model.HDRoomUserFollow;
import fm.dian.hddata.business.service.core.follow.HDFollowCache;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

public class HDFollowCacheTest {

	public static void test() {
		HDLog log = new HDLog();
		HDFollowCache cache = new HDFollowCache();
		
		HDRoomUserFollow follow = new HDRoomUserFollow();
		follow.roomId = 1;
		follow.userId = 1;
		
		// clear data.
		cache.removeFollowByRoomId(follow.roomId);
		cache.removeFollowByUserId(follow.userId);
		
		// get nothing.
		log.i("1 getCacheFollowByRoomId: " + cache.getCacheFollowByRoomId(follow.roomId).size());
		log.i("1 getCacheFollowByUserId: " + cache.getCacheFollowByUserId(follow.userId).size());
		
		// cache follow.
		List<HDRoomUserFollow> follows = new ArrayList<HDRoomUserFollow>();
		follows.add(follow);
		cache.cacheFollowByRoomId(follow.roomId, follows);
		// The same single-element list is passed to both cache calls, so one record is stored
		// under both the room key and the user key.
		cache.cacheFollowByUserId(follow.userId, follows);
		log.i("2 getCacheFollowByRoomId: " + cache.getCacheFollowByRoomId(follow.roomId).size());
		log.i("2 getCacheFollowByUserId: " + cache.getCacheFollowByUserId(follow.userId).size());
		
		// remove cache.
		cache.removeFollowByRoomId(follow.roomId);
		cache.removeFollowByUserId(follow.userId);		
		log.i("3 getCacheFollowByRoomId: " + cache.getCacheFollowByRoomId(follow.roomId).size());
		log.i("3 getCacheFollowByUserId: " + cache.getCacheFollowByUserId(follow.userId).size());
	}
}
