/*
 * Applies a core version to local state before passing the message on. It caches the room and the
 * room's admin list. For each ignored user it cancels their admin cache entry and deletes their
 * stored chats from the database, then caches the ignore list. Messages of other types are
 * forwarded unchanged. A caching failure is logged, and the message is still forwarded.
 */
package fm.dian.hddata.business.publish.core;

import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.business.model.HDRoomUserIgnore;
import fm.dian.hddata.business.service.core.admin.HDAdminCache;
import fm.dian.hddata.business.service.core.admin.HDAdminHandler;
import fm.dian.hddata.business.service.core.ignore.HDIgnoreCache;
import fm.dian.hddata.business.service.core.room.HDRoomCache;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelPublishHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDContext;
import fm.dian.hddata.util.HDDBManager;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

public class HDCoreVersionPublishHandler implements HDDataChannelPublishHandler {
	
	private HDLog log = new HDLog(HDCoreVersionPublishHandler.class);

	@Override
	public void publish(
		HDDataMessage callbackDataMessage,
		HDDataChannelCallbackHandler callbackHandler)
	{
		if (HDCoreVersionModelMessage.class.isInstance(callbackDataMessage)) {
			log.i(" publish: "+callbackDataMessage);
			HDCoreVersionModelMessage coreVersionModelMessage = (HDCoreVersionModelMessage)callbackDataMessage;
			// A message with a null room returns without calling the callback, so listeners never
			// receive it.
			if (coreVersionModelMessage.isNull()) {
				return;
			}
			try {
				//写入缓存.
				new HDRoomCache().cacheRoom(coreVersionModelMessage.getRoom());
				List<HDRoomUserAdmin> admins = coreVersionModelMessage.getAdmins();
				if (admins==null) {
					admins = new ArrayList<HDRoomUserAdmin>();
				}
				// The admin list is cached before the loop below, which then cancels admin entries
				// for ignored users.
				new HDAdminCache().cacheAdminByRoomId(
					coreVersionModelMessage.getRoom().roomId,
					admins
				);
				List<HDRoomUserIgnore> ignores = coreVersionModelMessage.getIgnores();
				if (ignores==null) {
					ignores = new ArrayList<HDRoomUserIgnore>();
				}
				for (HDRoomUserIgnore ignore : ignores) {
					//取消被屏蔽用户的管理员身份并删除其已存消息.
					HDRoomUserAdmin admin = new HDRoomUserAdmin();
					admin.roomId = ignore.roomId;
					admin.userId = ignore.userId;
					new HDAdminHandler().cancelAdminCache(admin);
					// A database manager is opened and closed for each ignored user. If deleteChat
					// throws, closeDB is skipped and the remaining users and the ignore cache are
					// not processed.
					HDDBManager dbManager = new HDDBManager(
						HDContext.getInstance().getContext()
					);
					dbManager.deleteChat(
						ignore.roomId,
						ignore.userId
					);
					dbManager.closeDB();
				}
				// The ignore list is cached last, after the per-user cleanup; an empty list is
				// still cached when there are none.
				new HDIgnoreCache().cacheIgnoreByRoomId(
					coreVersionModelMessage.getRoom().roomId,
					ignores
				);
			}catch (Throwable e) {
				log.e(" publish [ERROR]: "+e.getMessage(), e);
			}
		}
		// Reached after a caught caching error too, so listeners still get messages whose cache
		// update failed.
		callbackHandler.callback(callbackDataMessage);
	}

}
