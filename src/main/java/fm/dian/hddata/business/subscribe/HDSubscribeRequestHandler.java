/*
 * Turns a subscribe-list request message into a protobuf request for the logic service, sends it
 * through HDAgent, and turns the asynchronous reply into an HDSubscribeModelMessage for the
 * channel callback. The index range comes from the message and the user id from HDDataFrom. The
 * cache flag is decided when the request is sent, and the inner agent handler carries it to the
 * reply. Each reply room is converted with HDSubscribeHandler.
 */
package fm.dian.hddata.business.subscribe;

import com.google.protobuf.ByteString;

import fm.dian.hddata.business.model.HDSubscribeRoom;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest;
import fm.dian.service.rpc.HDResponse;
import fm.dian.service.rpc.HDServiceType;
import fm.dian.service.subscribelist.HDSubscribelistActionType;
import fm.dian.service.subscribelist.HDSubscribelistRequest;
import fm.dian.service.subscribelist.HDSubscribelistRequestRoomList;
import fm.dian.service.subscribelist.HDSubscribelistResponse;
import fm.dian.service.subscribelist.HDSubscribelistResponseRoomList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HDSubscribeRequestHandler extends HDDataChannelSimpleRequestHandler {
    private HDLog log = new HDLog(HDSubscribeRequestHandler.class);

    @Override
    public void request(HDDataMessage requestMessage,
            HDDataChannelCallbackHandler callbackHandler) {
        // Messages of any other type are logged and dropped, and the callback handler is not
        // invoked for them.
        if (!HDSubscribeRequestMessage.class.isInstance(requestMessage)) {
            log.e(" Request 收到未知的信息: " + requestMessage);
            return;
        }

        try {
        	HDSubscribeRequestMessage subscribeRequestMessage = (HDSubscribeRequestMessage) requestMessage;
			// only the first page is written to the cache
			boolean cache = subscribeRequestMessage.getStartIndex() == 0;
			HDRequest.Request request = subscribeList(subscribeRequestMessage);
			// 2500 is the timeout passed to HDAgent; if building or sending throws, the error is
			// logged and no callback is made from here.
			HDAgent.request(HDAgent.HDService.HD_SERVICE_LOGIC, request.toByteArray(),
					new HDSubscribeAgentRequestHandler(cache, callbackHandler), 2500);
        } catch (Throwable e) {
        	log.e(" Request [ERROR]: " + e.getMessage(), e);
        }
    }

    private HDRequest.Request subscribeList(HDSubscribeRequestMessage subscribeRequestMessage) {
        HDFrom.From from = new HDDataFrom().getFrom();

        // The room-list payload is attached as a protobuf extension of SubscribelistRequest, and
        // that request is serialized into the generic Request along with a one-byte service type
        // and the sender info.
        HDSubscribelistRequestRoomList.RequestRoomList requestRoomList = HDSubscribelistRequestRoomList.RequestRoomList.newBuilder()
                .setUserId(from.getUserId())
                .setStartIndex(subscribeRequestMessage.getStartIndex())
                .setEndIndex(subscribeRequestMessage.getEndIndex())
                .build();
        HDSubscribelistRequest.SubscribelistRequest subscribelistRequest = HDSubscribelistRequest.SubscribelistRequest
                .newBuilder()
                .setActionType(HDSubscribelistActionType.SubscribelistActionType.ROOM_LIST)
                .setExtension(HDSubscribelistRequestRoomList.RequestRoomList.requestRoomList, requestRoomList)
                .build();

        log.eNet(" request: %s", subscribelistRequest);

        HDRequest.Request request = HDRequest.Request.newBuilder()
            .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.SUBSCRIBE_LIST_VALUE)))
            .setServiceRequest(ByteString.copyFrom(subscribelistRequest.toByteArray()))
            .setFrom(from)
            .build();
        return request;
    }

    private final class HDSubscribeAgentRequestHandler implements HDAgentHandler {
		private HDDataChannelCallbackHandler callbackHandler;
		private boolean cache;

		public HDSubscribeAgentRequestHandler(boolean cache, HDDataChannelCallbackHandler callbackHandler) {
			this.cache = cache;
			this.callbackHandler = callbackHandler;
		}

		@Override
		public void onResponse(int service, byte[] response, boolean timeout, double rtt) {
			HDSubscribeModelMessage modelMessage = new HDSubscribeModelMessage();
			modelMessage.setCache(this.cache);
			try {
				// The protocol's extension registry is passed here and below so that the room-list
				// extension is parsed as such and getExtension can read it.
				HDResponse.Response resp = HDResponse.Response.parseFrom(response, HDDataProtocol.getInstance().getRegistry());
				modelMessage.setResponseStatus(resp.getResponseStatus());
				log.i(" onResponse: service: " + service
						+ " timeout: " + timeout + " Status: " + resp.getResponseStatus());
				// A non-OK status is reported with rooms left null, so the receiver sees isNull()
				// as true.
				if ( HDResponse.Response.ResponseStatus.OK != resp.getResponseStatus()) {
                    callbackHandler.callback(modelMessage);
                    return;
                }
				HDSubscribelistResponse.SubscribelistResponse subscribelistResponse = 
						HDSubscribelistResponse.SubscribelistResponse.parseFrom(resp.getServiceResponse().toByteArray(), HDDataProtocol.getInstance().getRegistry());
				log.eNet(" onResponse: %s", subscribelistResponse);

				HDSubscribelistResponseRoomList.ResponseRoomList responseRoomList =
						subscribelistResponse.getExtension(HDSubscribelistResponseRoomList.ResponseRoomList.responseRoomList);
				int roomCount = responseRoomList.getRoomCount();
				log.i(String.format(Locale.CHINA, "roomCount: %d", roomCount));
				List<HDSubscribeRoom> rooms = new ArrayList<>();
				HDSubscribeHandler subscribeHandler = new HDSubscribeHandler();
				// Rooms are added in the server's order; a reply with no rooms gives an empty,
				// non-null list.
				for (int i = 0; i < roomCount; ++i) {
					HDSubscribelistResponseRoomList.SubscribelistRoom subscribelistRoom = responseRoomList.getRoom(i);
					HDSubscribeRoom room = subscribeHandler.initSubscribeRoomFromHDSubscribelistResponseRoomList(subscribelistRoom);
					rooms.add(room);
				}
				modelMessage.setRooms(rooms);
			} catch (Throwable e) {
				log.e(" onResponse [ERROR]: service: " + service
						+ " timeout: " + timeout, e);
			}
            // Every path through onResponse ends in exactly one callback.
            callbackHandler.callback(modelMessage);
		}
	}

    /**
     * Only the low 8 bits survive the cast: 3 stays 3, while 300 becomes 44.
     */
    public byte[] intToByte(int i) {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) i;
        return bytes;
    }
}
