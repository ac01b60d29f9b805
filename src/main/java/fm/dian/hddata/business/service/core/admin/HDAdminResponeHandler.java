/*
 * Processes replies on the admin channel. When the reply is an HDAdminModelMessage, it updates the
 * admin cache according to the action type. It then stores any rooms and users the reply carries
 * in their own caches. Every reply, of any type, is finally passed to the callback handler. Room
 * and user caching runs even when isNull() is true, because only the admin switch is guarded.
 */
package fm.dian.hddata.business.service.core.admin;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.room.HDRoomCache;
import fm.dian.hddata.business.service.core.user.HDUserCache;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDAdminResponeHandler extends HDDataChannelSimpleResponeHandler {

    private HDLog log = new HDLog();

    @Override
    public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
        // Other message types skip all caching but still reach the callback below.
        if (HDAdminModelMessage.class.isInstance(callbackDataMessage)) {
            log.i(getClass().getSimpleName() + " Respone: " + callbackDataMessage);
            HDAdminModelMessage adminModelMessage = (HDAdminModelMessage) callbackDataMessage;
            // This guards only the admin-cache switch. The rooms and users further down are cached
            // regardless.
            if (!adminModelMessage.isNull()) {
                switch (adminModelMessage.getActionType()) {
                    case GetAdminByRoomId:
                        if (adminModelMessage.getAdmins() != null) {
                            // Overwrites the room's cached admin list with the reply's list. A
                            // failed write is only logged, and the callback still runs.
                            boolean isOK = new HDAdminCache().cacheAdminByRoomId(adminModelMessage.getRoomId(), adminModelMessage.getAdmins());
                            log.i(getClass().getSimpleName() + " cacheAdminByRoomId: " + isOK);
                        }
                        break;
                    case AddAdmin:
                        if (adminModelMessage.getAdmin() != null) {
                            HDRoomUserAdmin admin = adminModelMessage.getAdmin();
                            // The single admin is merged into the cache through HDAdminHandler
                            // rather than by replacing a whole list.
                            new HDAdminHandler().addAdminCache(admin);
                        }
                        break;
                    case CancelAdmin:
                        if (adminModelMessage.getAdmin() != null) {
                            HDRoomUserAdmin admin = adminModelMessage.getAdmin();
                            new HDAdminHandler().cancelAdminCache(admin);
                        }
                        break;
                    default:
                        break;

                }
            }

            // Null or empty lists skip creating a cache object. Each room is stored one at a time.
            if (adminModelMessage.getRooms() != null && adminModelMessage.getRooms().size() > 0) {
                HDRoomCache roomCache = new HDRoomCache();
                for (HDRoom room : adminModelMessage.getRooms()) {
                    roomCache.cacheRoom(room);
                }
            }
            if (adminModelMessage.getUsers() != null && adminModelMessage.getUsers().size() > 0) {
                HDUserCache userCache = new HDUserCache();
                for (HDUser user : adminModelMessage.getUsers()) {
                    userCache.cacheUser(user);
                }
            }
        }
        // Runs after all caching, so a listener that reads the caches in its callback already sees
        // this reply's data.
        callbackHandler.callback(callbackDataMessage);
    }
}
