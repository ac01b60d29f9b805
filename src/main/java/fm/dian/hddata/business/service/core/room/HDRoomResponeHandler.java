/*
 * Post-processes room replies before handing them to the caller: a room flagged as canceled is
 * purged from the room, follow, admin and ignore caches, and any other room is written into the
 * room cache. Every message, of any type or null state, reaches callbackHandler.callback
 * afterwards, so callers get a reply even when no caching happened.
 */
package fm.dian.hddata.business.service.core.room;

import fm.dian.hddata.HDData;
import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserFollow;
import fm.dian.hddata.business.service.core.admin.HDAdminCache;
import fm.dian.hddata.business.service.core.follow.HDFollowCache;
import fm.dian.hddata.business.service.core.follow.HDFollowHandler;
import fm.dian.hddata.business.service.core.ignore.HDIgnoreCache;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

/**
 * 
 * 类说明： 房间响应处理器
 */
public class HDRoomResponeHandler extends HDDataChannelSimpleResponeHandler {

	private HDLog log = new HDLog();

	@Override
	public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
		if (HDRoomModelMessage.class.isInstance(callbackDataMessage)) {
			log.i(getClass().getSimpleName() + " Respone: " + callbackDataMessage);

			final HDRoomModelMessage roomModelMessage = (HDRoomModelMessage) callbackDataMessage;
			if (!roomModelMessage.isNull()) {
				if (roomModelMessage.getRoom() != null) {
					// Deletion clears each cache keyed by this roomId; each removal result is only
					// logged, so a failed removal does not stop the later ones or the callback.
					if (roomModelMessage.getRoom().isCanceled) { // 已删除
						boolean isOK = new HDRoomCache().removeRoom(roomModelMessage.getRoom().roomId);
						log.i(getClass().getSimpleName() + " removeRoom: " + isOK);
						isOK = new HDFollowCache().removeFollowByRoomId(roomModelMessage.getRoom().roomId);
						log.i(getClass().getSimpleName() + " removeFollowByRoomId: " + isOK);
						final HDRoomUserFollow hdRoomUserFollow = new HDRoomUserFollow();
						hdRoomUserFollow.roomId = roomModelMessage.getRoom().roomId;
						// The follow entry is built for the logged-in user, so that user's follow
						// record is also cancelled through HDFollowHandler beyond the room-wide
						// removal above.
						hdRoomUserFollow.userId = new HDData().getLoginUser().userId;
						new HDFollowHandler().cancelFollowCache(hdRoomUserFollow);
						isOK = new HDAdminCache().removeAdminByRoomId(roomModelMessage.getRoom().roomId);
						log.i(getClass().getSimpleName() + " removeAdminByRoomId: " + isOK);
						isOK = new HDIgnoreCache().removeIgnoreByRoomId(roomModelMessage.getRoom().roomId);
						log.i(getClass().getSimpleName() + " removeIgnoreByRoomId: " + isOK);
					}
					else { // 未删除
						final HDRoomCache roomCache = new HDRoomCache();
						HDRoom room = roomModelMessage.getRoom();
						// A password reply carries only id and auth fields, so it is merged into
						// the cached room instead of replacing it with an otherwise empty room.
						if (roomModelMessage.getActionType() == HDRoomRequestMessage.HDRoomRequestActionType.UpdatePasswd) {
							final HDRoom tmpRoom = room;
							// A room that is not in the cache stays uncached, since cacheRoom
							// refuses null.
							room = roomCache.getRoom(tmpRoom.roomId);
							if (room != null) {
								room.authType = tmpRoom.authType;
								room.passwd = tmpRoom.passwd;
							}
						}
						boolean isOK = roomCache.cacheRoom(room);
						log.i(getClass().getSimpleName() + " cacheRoom: " + isOK);
					}
				}
			}
		}
		callbackHandler.callback(callbackDataMessage);
	}
}
