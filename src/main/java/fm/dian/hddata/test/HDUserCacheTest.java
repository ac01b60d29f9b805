/*
 * Round-trips one user with id 100000 through the user cache: it caches the user, logs what
 * getUser returns, then removes the user and logs either what is still returned or a not-cached
 * message.
 */
package fm.dian.hddata.test;

import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.user.HDUserCache;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.core.HDTableUser;

public class HDUserCacheTest {
	
	public static void test() {
		
		HDLog log = new HDLog();
		HDUser user = new HDUser();
		user.userId = 100000;
		user.avatar = "xxx";
		user.nickname = "zzz";
		user.gender = HDTableUser.HDUser.GenderType.MALE;
		
		log.i(user.toString());
		
		HDUserCache hdUserCache = new HDUserCache();
		hdUserCache.cacheUser(user);
		
		HDUser cachedUser = hdUserCache.getUser(user.userId);
		
		// Unlike the lookup after removal, this toString() call has no null check.
		log.i(cachedUser.toString());
		
		hdUserCache.removeUser(user.userId);
		HDUser removedUser = hdUserCache.getUser(user.userId);
		if (removedUser != null) {
			log.i(removedUser.toString());
		}else {
			log.i("Not cache user: " + user.userId);
		}
	}

}
