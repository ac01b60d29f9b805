/*
 * Handles each data-channel reply to a follow request before the caller sees it. For an
 * HDFollowModelMessage, it updates the follow cache according to the action type, then caches any
 * rooms and users carried in the same message. Every message is then handed to the callback
 * handler, including messages of any other type, which pass through untouched.
 */
package fm.dian.hddata.business.service.core.follow;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserFollow;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.room.HDRoomCache;
import fm.dian.hddata.business.service.core.user.HDUserCache;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDFollowResponeHandler extends HDDataChannelSimpleResponeHandler {

	private HDLog log = new HDLog(HDFollowResponeHandler.class);

	@Override
	public void respone(HDDataMessage callbackDataMessage,
			HDDataChannelCallbackHandler callbackHandler) {

		if (HDFollowModelMessage.class.isInstance(callbackDataMessage)) {

			log.i(" Respone: " + callbackDataMessage);

			HDFollowModelMessage followModelMessage = (HDFollowModelMessage) callbackDataMessage;

			// The isNull check gates only the action-specific follow caching; the rooms and users
			// below are still cached when isNull() is true.
			if (!followModelMessage.isNull()) {
				switch (followModelMessage.getActionType()) {
				case GetFollowByRoomId:
					if (followModelMessage.getFollows() != null) {
						// A null follow list leaves the cached list for that room untouched rather
						// than clearing it; the success flag is only logged.
						boolean isOK = new HDFollowCache()
								.cacheFollowByRoomId(
										followModelMessage.getRoomId(),
										followModelMessage.getFollows());
						log.i(" cacheFollowByRoomId: " + isOK);
					}
					break;
				case GetFollowByUserId:
					if (followModelMessage.getFollows() != null) {
						boolean isOK = new HDFollowCache()
								.cacheFollowByUserId(
										followModelMessage.getUserId(),
										followModelMessage.getFollows());
						log.i(" cacheFollowByUserId: " + isOK);
					}
					break;
				case AddFollow:
					if (followModelMessage.getFollow() != null) {

						HDRoomUserFollow follow = followModelMessage
								.getFollow();

						// Add and cancel update single entries through HDFollowHandler helpers,
						// while the two list queries replace whole lists in HDFollowCache.
						new HDFollowHandler().addFollowCache(follow);

					}
					break;
				case CancelFollow:

					if (followModelMessage.getFollow() != null) {

						HDRoomUserFollow follow = followModelMessage
								.getFollow();

						new HDFollowHandler().cancelFollowCache(follow);

					}

					break;
				default:
					break;
				}
			}

			// A null or empty room list skips creating a cache at all.
			if (followModelMessage.getRooms() != null
					&& followModelMessage.getRooms().size() > 0) {

				HDRoomCache roomCache = new HDRoomCache();

				for (HDRoom room : followModelMessage.getRooms()) {
					roomCache.cacheRoom(room);
				}
			}

			if (followModelMessage.getUsers() != null
					&& followModelMessage.getUsers().size() > 0) {

				HDUserCache userCache = new HDUserCache();

				for (HDUser user : followModelMessage.getUsers()) {
					userCache.cacheUser(user);
				}
			}

		}

		// Runs after the cache writes above, so the listener is reached only once they have
		// returned, whether they succeeded or not.
		callbackHandler.callback(callbackDataMessage);
	}
}
