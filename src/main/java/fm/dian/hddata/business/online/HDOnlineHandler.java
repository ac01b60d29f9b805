/*
 * Validates the arguments for three online queries (a room's online user count, a slice of a
 * room's online users, a slice of online rooms) and passes each valid one to the data channel.
 * Every method takes the same path. It checks the ranges, fills an HDOnlineRequestMessage with the
 * action and its parameters, and wraps it with the HDOnlineRequestHandler and
 * HDOnlineResponeHandler classes in an HDDataChannelRequestMessage. It then hands that to
 * dataChannel.send together with the caller's listener. The class keeps no state apart from its
 * logger, so calls need no particular order.
 */
package fm.dian.hddata.business.online;

import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;

public class HDOnlineHandler {
    private HDLog log = new HDLog(HDOnlineHandler.class);

    /**
     * 获取当前用户数
     */
    public boolean fetchOnlineUserNumber(long roomId, HDDataChannelClient dataChannel, HDDataCallbackListener callbackListener) {
        // Only room ids of 1 or more are accepted; 0 or a negative id returns false before any
        // request object is built or the channel is touched.
        if (roomId < 1) {
            log.e(" fetchOnlineUserNumber [ERROR]: roomId[%d] < 1.", roomId);
            return false;
        }

        try {
            HDOnlineRequestMessage onlineRequestMessage = new HDOnlineRequestMessage();
            onlineRequestMessage.setActionTypeToOnlineUserNumber(roomId);
            // The handlers are passed as Class objects rather than instances and travel with the
            // request inside the channel message.
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDOnlineRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDOnlineResponeHandler.class;

            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(onlineRequestMessage, requestHandler, responeHandler);
            // The boolean returned is whatever send reports, and callbackListener is passed on
            // unchanged with the request.
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" fetchOnlineUserNumber [ERROR]: " + e.getMessage(), e);
        }

        return false;
    }


    /**
     * 获取当前在线用户列表
     *
     * @param roomId           房间 id
     */
    public boolean fetchOnlineUserList(long roomId, long startIndex, long endIndex, HDDataChannelClient dataChannel, HDDataCallbackListener callbackListener) {
        if (roomId < 1) {
            log.e(" fetchOnlineUserList [ERROR]: roomId[%d] < 1.", roomId);
            return false;
        }

        // Both indexes must be non-negative and endIndex may not be below startIndex; for example
        // start 0, end 0 passes, while start 5, end 3 fails at the last check.
        if (startIndex < 0) {
            log.e(" fetchOnlineUserList [ERROR]: startIndex[%d] < 0.", startIndex);
            return false;
        }

        if (endIndex < 0) {
            log.e(" fetchOnlineUserList [ERROR]: endIndex[%d] < 0.", endIndex);
            return false;
        }

        if (endIndex < startIndex) {
            log.e(" fetchOnlineUserList [ERROR]: endIndex[%d] < startIndex[%d].", endIndex, startIndex);
            return false;
        }

        try {
            HDOnlineRequestMessage onlineRequestMessage = new HDOnlineRequestMessage();
            onlineRequestMessage.setActionTypeToOnlineUserList(roomId, startIndex, endIndex);
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDOnlineRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDOnlineResponeHandler.class;

            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(onlineRequestMessage, requestHandler, responeHandler);
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" fetchOnlineUserList [ERROR]: " + e.getMessage(), e);
        }

        return false;
    }


    /**
     * 获取当前在线房间列表
     */
    public boolean fetchOnlineRoomList(long startIndex, long endIndex, HDDataChannelClient dataChannel, HDDataCallbackListener callbackListener) {
        // These are the same range checks as for the user list, but the request carries no room
        // id, so there is no room check.
        if (startIndex < 0) {
            log.e(" fetchOnlineRoomList [ERROR]: startIndex[%d] < 0.", startIndex);
            return false;
        }

        if (endIndex < 0) {
            log.e(" fetchOnlineRoomList [ERROR]: endIndex[%d] < 0.", endIndex);
            return false;
        }

        if (endIndex < startIndex) {
            log.e(" fetchOnlineRoomList [ERROR]: endIndex[%d] < startIndex[%d].", endIndex, startIndex);
            return false;
        }

        try {
            HDOnlineRequestMessage onlineRequestMessage = new HDOnlineRequestMessage();
            onlineRequestMessage.setActionTypeToOnlineRoomList(startIndex, endIndex);
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDOnlineRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDOnlineResponeHandler.class;

            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(onlineRequestMessage, requestHandler, responeHandler);
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" fetchOnlineRoomList [ERROR]: " + e.getMessage(), e);
        }

        return false;
    }

}
