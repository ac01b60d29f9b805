/*
 * Checks a requested index range and sends a subscribe-list request over the data channel, naming
 * the request and response handler classes that will process it. It also converts one protobuf
 * room entry into an HDSubscribeRoom.
 */
package fm.dian.hddata.business.subscribe;

import fm.dian.hddata.business.model.HDSubscribeRoom;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.subscribelist.HDSubscribelistResponseRoomList;

public class HDSubscribeHandler {
    private HDLog log = new HDLog(HDSubscribeHandler.class);

    public boolean fetchSubscribeList(int startIndex, int endIndex,
            HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
    	// A negative end index, or an end below the start, is refused with false before anything
    	// is sent: (0, 9) passes and (5, 3) fails.
    	if (endIndex < 0) {
    		log.e(" fetchSubscribeList [ERROR]: endIndex[%d] < 0." ,  endIndex);
    		return false;
    	}
    	if (endIndex < startIndex) {
    		log.e(" fetchSubscribeList [ERROR]: endIndex[%d] < startIndex[%d]." ,  endIndex, startIndex);
    		return false;
    	}

    	try {
            HDSubscribeRequestMessage subscribeRequestMessage = new HDSubscribeRequestMessage();
            subscribeRequestMessage.setActionTypeToSubscribeList(startIndex,endIndex);

            // The channel gets handler classes, not instances: HDSubscribeRequestHandler builds
            // and sends the request, and HDSubscribeResponeHandler caches first-page results
            // before passing them on.
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDSubscribeRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDSubscribeResponeHandler.class;
            HDDataChannelRequestMessage requestMessage =
                    new HDDataChannelRequestMessage(subscribeRequestMessage, requestHandler, responeHandler);
            // The result is whatever send reports; any exception while building or sending gives
            // false.
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
        	log.e(" fetchSubscribeList [ERROR]: " + e.getMessage(), e);
        }
        return false;
    }


	/**
	 * Only the room id, online user count and live flag are copied; the new room's other fields
	 * keep their defaults.
	 */
	public HDSubscribeRoom initSubscribeRoomFromHDSubscribelistResponseRoomList(HDSubscribelistResponseRoomList.SubscribelistRoom roomList) {
		HDSubscribeRoom room = new HDSubscribeRoom();
		room.roomId = roomList.getRoomId();
		room.online_user_number = roomList.getOnlineUserNumber();
		room.isLive = roomList.getIsLive();
		return room;
	}


}
