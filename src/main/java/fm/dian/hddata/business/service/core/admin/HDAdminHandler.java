/*
 * Sends room-admin requests over the data channel (list admins, add one, cancel one) and keeps a
 * local per-room admin cache through HDAdminCache. Each request checks its ids, wraps an
 * HDAdminRequestMessage in an HDDataChannelRequestMessage naming HDAdminRequestHandler and
 * HDAdminResponeHandler, and sends it. Any reply comes through the caller's callbackListener. The
 * send methods never touch the cache; adding, cancelling and reading cached admins are separate
 * calls.
 */
package fm.dian.hddata.business.service.core.admin;

import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.core.HDTableRoomUserAdmin;

import java.util.List;

/**
 * 管理员事务处理器
 *
 */
public class HDAdminHandler {

    private HDLog log = new HDLog(HDAdminHandler.class);

    private HDAdminCache adminCache;

    public HDAdminHandler() {
        adminCache = new HDAdminCache();
    }

    /**
     * 通过房间ID获取管理员列表
     */
    public boolean getAdminByRoomId(
            long roomId, 
            HDDataChannelClient dataChannel,
            HDDataChannelClient.HDDataCallbackListener callbackListener) {
        if (roomId < 1) {
            log.e(" getAdminByRoomId [ERROR]: roomId[%d] < 1.", roomId);
            return false;
        }
        try {
            HDAdminRequestMessage adminRequestMessage = new HDAdminRequestMessage();
            adminRequestMessage.setActionTypeToGetAdminByRoomId(roomId);
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
                    adminRequestMessage,
                    HDAdminRequestHandler.class,
                    HDAdminResponeHandler.class);
            // The returned value is what send reports; the server's answer comes later through
            // callbackListener.
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" getAdminByRoomId [ERROR]: " + roomId, e);
        }
        return false;
    }

    /**
     * 添加管理员
     */
    public boolean addAdmin(
            long roomId, 
            long userId, 
            HDDataChannelClient dataChannel,
            HDDataChannelClient.HDDataCallbackListener callbackListener) {
        if (roomId < 1) {
            log.e(" addAdmin [ERROR]: roomId[%d] < 1.", roomId);
            return false;
        }
        if (userId < 1) {
            log.e(" addAdmin [ERROR]: userId[%d] < 1.", userId);
            return false;
        }
        try {
            HDAdminRequestMessage adminRequestMessage = new HDAdminRequestMessage();
            adminRequestMessage.setActionTypeToAddAdmin(roomId, userId);
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
                    adminRequestMessage,
                    HDAdminRequestHandler.class,
                    HDAdminResponeHandler.class);
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" addAdmin [ERROR]: " + roomId + " " + userId, e);
        }
        return false;
    }

    /**
     * 取消管理员
     */
    public boolean cancelAdmin(
            long roomId, 
            long userId, 
            HDDataChannelClient dataChannel,
            HDDataChannelClient.HDDataCallbackListener callbackListener) {
        if (roomId < 1) {
            log.e(" cancelAdmin [ERROR]: roomId[%d] < 1.", roomId);
            return false;
        }
        if (userId < 1) {
            log.e(" cancelAdmin [ERROR]: userId[%d] < 1.", userId);
            return false;
        }
        try {
            HDAdminRequestMessage adminRequestMessage = new HDAdminRequestMessage();
            adminRequestMessage.setActionTypeToCancelAdmin(roomId, userId);
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
                    adminRequestMessage,
                    HDAdminRequestHandler.class,
                    HDAdminResponeHandler.class);
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" cancelAdmin [ERROR]: " + roomId + " " + userId, e);
        }
        return false;
    }

    public List<HDRoomUserAdmin> getCacheAdminByRoomId(long roomId) {
        return adminCache.getCacheAdminByRoomId(roomId);
    }

    /**
     * Copies id, room, user and level from the protocol row; tableAdmin must be non-null.
     */
    public HDRoomUserAdmin initAdminFromHDTableRoomUserAdmin(HDTableRoomUserAdmin.HDRoomUserAdmin tableAdmin) {
        HDRoomUserAdmin admin = new HDRoomUserAdmin();
        admin.id = tableAdmin.getId();
        admin.roomId = tableAdmin.getRoomId();
        admin.userId = tableAdmin.getUserId();
        admin.adminLevel = tableAdmin.getAdminLevel();
        return admin;
    }

    public void addAdminCache(HDRoomUserAdmin admin) {
        // admin.roomId must be at least 1: for a smaller id the cache read returns null and the
        // loop below throws NullPointerException, which is not caught here.
        List<HDRoomUserAdmin> admins = adminCache.getCacheAdminByRoomId(admin.roomId);
        boolean isAdmin = false;
        // Duplicates are matched by userId only. If user 7 is already cached, adding user 7 again
        // with another level keeps the old entry unchanged.
        for (HDRoomUserAdmin a : admins) {
            if (a.userId == admin.userId) {
                isAdmin = true;
                break;
            }
        }
        if (!isAdmin) {
            admins.add(admin);
            // The whole updated list is written back, replacing the stored JSON for the room.
            boolean isOK = adminCache.cacheAdminByRoomId(admin.roomId, admins);
            log.i(" cacheAdminByRoomId: " + isOK);
        }
    }

    public void cancelAdminCache(HDRoomUserAdmin admin) {
        // The result is only logged; false means nothing was cached for the room, the user was not
        // found, or an id was below 1.
        boolean isOK = adminCache.removeAdminByRoomIdAndUserId(admin.roomId, admin.userId);
        log.i(" removeAdminByRoomIdAndUserId: " + isOK);
    }

    public HDTableRoomUserAdmin.HDRoomUserAdmin.AdminLevelType getCacheAdminLevelByRoomIdAndUserId(long roomId, long userId) {
        return adminCache.getCacheAdminLevelByRoomIdAndUserId(roomId, userId);
    }

}
