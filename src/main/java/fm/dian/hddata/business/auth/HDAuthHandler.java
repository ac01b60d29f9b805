/*
 * Starts join-room and leave-room requests on the data channel and holds the current room id as
 * static state. joinRoom and leaveRoom reject ids below 1, wrap an HDAuthRequestMessage in an
 * HDDataChannelRequestMessage that names HDAuthRequestHandler as the request handler and
 * HDAuthResponeHandler as the response handler, and return what dataChannel.send returns. The room
 * id is written by the response handling in HDAuthRequestHandler and read through
 * getCurrentRoomId. Both static accessors lock on the class.
 */
package fm.dian.hddata.business.auth;

import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;

public class HDAuthHandler {

    private HDLog log = new HDLog();
    /**
     * 0 means no current room; the value is shared by all instances and read and written only
     * through the synchronized static accessors.
     */
    private static long currentRoomId = 0;

    public HDAuthHandler() {
    }

    /**
     * Negative ids are logged and ignored, so the previous value stays; 0 is accepted and clears
     * the current room.
     */
    public static synchronized void setCurrentRoomId(long currentRoomId) {

        if (currentRoomId < 0) {

            new HDLog().e(HDAuthHandler.class.getSimpleName() + " setCurrentRoomId: currentRoomId < 0.");

            return;
        }

        HDAuthHandler.currentRoomId = currentRoomId;
    }

    public static synchronized long getCurrentRoomId() {

        return HDAuthHandler.currentRoomId;
    }

    /**
     * An id below 1 returns false without sending. passwd may be null or empty, and
     * HDAuthRequestHandler then omits it. Any Throwable while building or sending, such as a null
     * dataChannel, is logged and also returns false.
     */
    public boolean joinRoom(
            long roomId, String passwd,
            HDDataChannelClient dataChannel,
            HDDataChannelClient.HDDataCallbackListener callbackListener) {

        if (roomId < 1) {

            log.e(getClass().getSimpleName() + " joinRoom [ERROR]: roomId[%d] < 1.", roomId);

            return false;
        }

        try {

            HDAuthRequestMessage authRequestMessage = new HDAuthRequestMessage();
            authRequestMessage.setActionTypeToJoinRoom(roomId, passwd);

            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
                    authRequestMessage,
                    HDAuthRequestHandler.class,
                    HDAuthResponeHandler.class);

            return dataChannel.send(requestMessage, callbackListener);

        } catch (Throwable e) {

            log.e(getClass().getSimpleName() + " joinRoom [ERROR]: " + e.getMessage(), e);

            return false;
        }
    }

    /**
     * Follows the same id check and error handling as joinRoom, but sends no password.
     */
    public boolean leaveRoom(
            long roomId,
            HDDataChannelClient dataChannel,
            HDDataChannelClient.HDDataCallbackListener callbackListener) {

        if (roomId < 1) {

            log.e(getClass().getSimpleName() + " leaveRoom [ERROR]: roomId[%d] < 1.", roomId);

            return false;
        }

        try {

            HDAuthRequestMessage authRequestMessage = new HDAuthRequestMessage();
            authRequestMessage.setActionTypeToLeaveRoom(roomId);

            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
                    authRequestMessage,
                    HDAuthRequestHandler.class,
                    HDAuthResponeHandler.class);

            return dataChannel.send(requestMessage, callbackListener);

        } catch (Throwable e) {

            log.e(getClass().getSimpleName() + " leaveRoom [ERROR]: " + e.getMessage(), e);

            return false;
        }
    }
}
