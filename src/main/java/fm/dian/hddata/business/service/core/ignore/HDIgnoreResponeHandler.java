/*
 * Handles a data-channel reply for the ignore service and updates local state before passing the
 * reply on. For a room's ignore list it caches the list the server returned. For an added ignore
 * it records the ignore, drops that user's admin entry for the room and deletes the user's chat
 * rows from the local database. For a cancelled ignore it removes the cached entry. Any rooms and
 * users sent with the reply are cached next, and the callback handler is called last in every
 * case, after the caches are updated.
 */
package fm.dian.hddata.business.service.core.ignore;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.business.model.HDRoomUserIgnore;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.admin.HDAdminHandler;
import fm.dian.hddata.business.service.core.room.HDRoomCache;
import fm.dian.hddata.business.service.core.user.HDUserCache;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDContext;
import fm.dian.hddata.util.HDDBManager;
import fm.dian.hddata.util.HDLog;

public class HDIgnoreResponeHandler extends HDDataChannelSimpleResponeHandler {

	private HDLog log = new HDLog();
	
	@Override
	public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
		// Messages of any other type skip all caching but still reach the callback at the end.
		if(HDIgnoreModelMessage.class.isInstance(callbackDataMessage)) {
			log.i(getClass().getSimpleName() + " Respone: " + callbackDataMessage);
			HDIgnoreModelMessage ignoreModelMessage = (HDIgnoreModelMessage) callbackDataMessage;
			if(!ignoreModelMessage.isNull()) {
				switch (ignoreModelMessage.getActionType()) {
					case GetIgnoreByRoomId:{
						if(ignoreModelMessage.getIgnores() != null) {
							boolean isOK = new HDIgnoreCache().cacheIgnoreByRoomId(ignoreModelMessage.getRoomId(), ignoreModelMessage.getIgnores());
							log.i(getClass().getSimpleName() + " cacheIgnoreByRoomId: " + isOK);
						}
		    		}
		    		break;
					case AddIgnore:{
						if(ignoreModelMessage.getIgnore() != null) {
							HDRoomUserIgnore ignore = ignoreModelMessage.getIgnore();
							new HDIgnoreHandler().addIgnoreCache(ignore);
							// 先取消此用户的管理员
							HDRoomUserAdmin admin = new HDRoomUserAdmin();
							admin.roomId = ignore.roomId;
							admin.userId = ignore.userId;
							// The admin entry is built from only the room id and user id of the
							// ignore, which is all the cancel step is given here.
							new HDAdminHandler().cancelAdminCache(admin);
							// 删除此用户的聊天记录
							HDDBManager dbManager = new HDDBManager(HDContext.getInstance().getContext());
							dbManager.deleteChat(ignore.roomId, ignore.userId);
							// The database helper is opened for this one response and closed right
							// after the delete.
							dbManager.closeDB();
						}
						break;
					}
					case CancelIgnore:{
						if(ignoreModelMessage.getIgnore() != null) {
							HDRoomUserIgnore ignore = ignoreModelMessage.getIgnore();
							new HDIgnoreHandler().cancelIgnoreCache(ignore);
						}
						break;
					}
					default:
						break;
				}
			}
			// This runs outside the isNull check, so rooms and users attached to a message with no
			// ignore content are still cached; null or empty lists are skipped.
			if(ignoreModelMessage.getRooms()!=null&&ignoreModelMessage.getRooms().size()>0){//将服务器返回的房间缓存起来
			    HDRoomCache roomCache=new HDRoomCache();
                for (HDRoom room:ignoreModelMessage.getRooms()) {
                    roomCache.cacheRoom(room);
                }
            }
            if(ignoreModelMessage.getUsers()!=null&&ignoreModelMessage.getUsers().size()>0){//将返回的用户都缓存起来
			    HDUserCache userCache=new HDUserCache();
                for (HDUser user:ignoreModelMessage.getUsers()) {
                    userCache.cacheUser(user);
                }
            }
		}
		callbackHandler.callback(callbackDataMessage);
	}

}
