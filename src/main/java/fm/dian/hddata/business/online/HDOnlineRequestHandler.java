/*
 * Turns an online-service request message into a serialized protobuf request for the logic
 * service, sends it through HDAgent, and converts the reply into an HDOnlineModelMessage for the
 * caller's callback. request checks the message type and picks one of three builders by action
 * type. Each builder wraps its parameters in an OnlineRequest extension, then in an HDRequest
 * tagged with the online service type and a From block. The inner handler holds the callback until
 * the agent answers. It parses the outer response, then the inner one, and fills the model message
 * for the user-number and user-list actions.
 */
package fm.dian.hddata.business.online;

import com.google.protobuf.ByteString;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.service.online.HDOnlineActionType;
import fm.dian.service.online.HDOnlineRequest;
import fm.dian.service.online.HDOnlineRequestOnlineRoomList;
import fm.dian.service.online.HDOnlineRequestOnlineUserList;
import fm.dian.service.online.HDOnlineRequestOnlineUserNumber;
import fm.dian.service.online.HDOnlineResponse;
import fm.dian.service.online.HDOnlineResponseOnlineUserList;
import fm.dian.service.online.HDOnlineResponseOnlineUserNumber;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest;
import fm.dian.service.rpc.HDResponse;
import fm.dian.service.rpc.HDServiceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HDOnlineRequestHandler extends HDDataChannelSimpleRequestHandler {

	private HDLog log = new HDLog(); 
	
	@Override
	public void request(HDDataMessage requestMessage,
			HDDataChannelCallbackHandler callbackHandler) {
		
		// Messages of any other type are logged and dropped, and the callback is never called for
		// them.
		if (!HDOnlineRequestMessage.class.isInstance(requestMessage)) {
			log.e(getClass().getSimpleName() + " Request 收到未知的信息: " + requestMessage);
			return;
		}

		try {
			
			HDOnlineRequestMessage onlineRequestMessage = (HDOnlineRequestMessage) requestMessage;
			

			HDRequest.Request request = null;
			// A null action type makes this switch throw, and the catch below only logs it, so the
			// callback is not called in that case either.
			switch (onlineRequestMessage.getActionType()) {
			case OnlineUserNumber: {
				request = onlineUserNumber(onlineRequestMessage);
				break;
			}
			case OnlineUserList: {
				request = onlineUserList(onlineRequestMessage);
				break;
			}
			case OnlineRoomList: {
				request = onlineRoomList(onlineRequestMessage);
				break;
			}
			default:
				log.e(getClass().getSimpleName() + " Request 收到未知的ActionType: " + onlineRequestMessage.getActionType());
				return;
			}
			
			// The reply comes back through a new handler that holds this call's callback, so each
			// request gets its own callback.
			HDAgent.request(HDAgent.HDService.HD_SERVICE_LOGIC, request.toByteArray(), new HDOnlineAgentRequestHandler(callbackHandler), 2500);

		} catch (Throwable e) {
			log.e(getClass().getSimpleName() + " Request [ERROR]: " + e.getMessage(), e);
		}
	}
	
	
	/**
	 * Gets the callback in its constructor and calls it from onResponse on each path through that
	 * method.
	 */
	private final class HDOnlineAgentRequestHandler implements HDAgentHandler {

		private HDDataChannelCallbackHandler callbackHandler;
		
		public HDOnlineAgentRequestHandler(HDDataChannelCallbackHandler callbackHandler) {
			this.callbackHandler = callbackHandler;
		}
		
		@Override
		public void onResponse(int service, byte[] response, boolean timeout, double rtt) {
			
			HDOnlineModelMessage modelMessage = new HDOnlineModelMessage();
			
			try {
				// The registry is passed so that protobuf can read the extension fields that
				// getExtension reads later.
				HDResponse.Response resp = HDResponse.Response.parseFrom(response, HDDataProtocol.getInstance().getRegistry());
				modelMessage.setResponseStatus(resp.getResponseStatus());
				
				log.i(getClass().getSimpleName() + " onResponse: service: " + service + " timeout: " + timeout + " Status: " + resp.getResponseStatus());

				// On a non-OK status the callback gets a message that carries only the status,
				// with no action type or data.
				if (HDResponse.Response.ResponseStatus.OK != resp.getResponseStatus()) {
					callbackHandler.callback(modelMessage);
					return ;
				}

				HDOnlineResponse.OnlineResponse onlineResponse = HDOnlineResponse.OnlineResponse.parseFrom(
						resp.getServiceResponse().toByteArray(), HDDataProtocol.getInstance().getRegistry());
				
				log.eNet(getClass().getSimpleName() + " onResponse: %s", onlineResponse);
				
				modelMessage.setActionType(onlineResponse.getOnlineActionType());
				
				// FETCH_ONLINE_ROOM_LIST and any other action fall to default, so only the status
				// and action type reach the callback.
				switch (onlineResponse.getOnlineActionType()) {
				case FETCH_ONLINE_USER_NUMBER: {
					HDOnlineResponseOnlineUserNumber.ResponseOnlineUserNumber responseOnlineUserNumber = 
							onlineResponse.getExtension(HDOnlineResponseOnlineUserNumber.ResponseOnlineUserNumber.responseOnlineUserNumber);
					
					modelMessage.setOnlineUserNumber(responseOnlineUserNumber.getOnlineUserNumber());
					
					break;
				}
				case FETCH_ONLINE_USER_LIST: {
					HDOnlineResponseOnlineUserList.ResponseOnlineUserList responseOnlineUserList = 
							onlineResponse.getExtension(HDOnlineResponseOnlineUserList.ResponseOnlineUserList.responseOnlineUserList);
					
					// The counts of the three repeated fields set the loop bounds below; for
					// example counts 1, 2 and 0 give an owner list of one id, an admin list of two
					// ids and an empty normal list.
					int ownerUserIdCount = responseOnlineUserList.getOwnerUserIdCount();
					int adminUserIdCount = responseOnlineUserList.getAdminUserIdCount();
					int normalUserIdCount = responseOnlineUserList.getNormalUserIdCount();
					long webAnonymousUserNumber = responseOnlineUserList.getWebAnonymousUserNumber();
					
					// Locale.CHINA fixes how %d is formatted in the log line; the values
					// themselves are unchanged.
					String count = String.format(Locale.CHINA, "owner: %d,  admin: %d, normal: %d", ownerUserIdCount, adminUserIdCount, normalUserIdCount);
					log.i(count);
					
					List<Long> ownerUserIds = new ArrayList<Long>();
					List<Long> adminUserIds = new ArrayList<Long>();
					List<Long> normalUserIds = new ArrayList<Long>();
					
					for (int i = 0; i < ownerUserIdCount; i++) {
						ownerUserIds.add(responseOnlineUserList.getOwnerUserId(i));
					}
					
					for (int i = 0; i < adminUserIdCount; i++) {
						adminUserIds.add(responseOnlineUserList.getAdminUserId(i));
					}
					
					for (int i = 0; i < normalUserIdCount; i++) {
						normalUserIds.add(responseOnlineUserList.getNormalUserId(i));
					}
					
					modelMessage.setOwnerUserIds(ownerUserIds);
					modelMessage.setAdminUserIds(adminUserIds);
					modelMessage.setNormalUserIds(normalUserIds);
					modelMessage.setWebAnonymousUserNumber(webAnonymousUserNumber);
					
					break;
				}
				default:
					break;
				}
				
			} catch (Throwable e) {
				log.e(getClass().getSimpleName() + " onResponse [ERROR]: service: " + service + " timeout: " + timeout, e);
			}
			
			// Also reached after an exception, so the callback gets whatever fields were set
			// before the failure, which may be none at all.
			callbackHandler.callback(modelMessage);
		}

	}
	
	/**
	 * Builds a request that carries only the room id, read from the message's roomId field.
	 */
	private HDRequest.Request onlineUserNumber(HDOnlineRequestMessage onlineRequestMessage) throws Throwable {
		
		HDFrom.From from = new HDDataFrom().getFrom();
		
		HDOnlineRequestOnlineUserNumber.RequestOnlineUserNumber requestOnlineUserNumber = HDOnlineRequestOnlineUserNumber.RequestOnlineUserNumber
				.newBuilder()
				.setRoomId(onlineRequestMessage.getRoomId())
				.build();

		HDOnlineRequest.OnlineRequest onlineRequest = HDOnlineRequest.OnlineRequest.newBuilder()
				.setOnlineActionType(HDOnlineActionType.OnlineActionType.FETCH_ONLINE_USER_NUMBER)
				.setExtension(HDOnlineRequestOnlineUserNumber.RequestOnlineUserNumber.requestOnlineUserNumber, requestOnlineUserNumber).build();


		log.eNet(getClass().getSimpleName() + " request: %s", onlineRequest);
		
		// The service type is the single byte from intToByte(ONLINE_VALUE), shared by all three
		// request builders.
		HDRequest.Request request = HDRequest.Request.newBuilder()
				.setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.ONLINE_VALUE)))
				.setServiceRequest(ByteString.copyFrom(onlineRequest.toByteArray()))
				.setFrom(from)
				.build();
		
		return request;
	}
	
	/**
	 * Sends the room id and the start and end indices exactly as set on the message; this code
	 * does not check the range.
	 */
	private HDRequest.Request onlineUserList(HDOnlineRequestMessage onlineRequestMessage) {
		
		HDFrom.From from = new HDDataFrom().getFrom();
		
		HDOnlineRequestOnlineUserList.RequestOnlineUserList requestOnlineUserList = HDOnlineRequestOnlineUserList.RequestOnlineUserList
				.newBuilder()
				.setRoomId(onlineRequestMessage.getRoomId())
				.setStartIndex(onlineRequestMessage.getStartIndex())
				.setEndIndex(onlineRequestMessage.getEndIndex())
				.build();
		
		HDOnlineRequest.OnlineRequest onlineRequest = HDOnlineRequest.OnlineRequest.newBuilder()
				.setOnlineActionType(HDOnlineActionType.OnlineActionType.FETCH_ONLINE_USER_LIST)
				.setExtension(HDOnlineRequestOnlineUserList.RequestOnlineUserList.requestOnlineUserList, requestOnlineUserList).build();
		
		log.eNet(getClass().getSimpleName() + " request: %s", onlineRequest);
		
		HDRequest.Request request = HDRequest.Request.newBuilder()
				.setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.ONLINE_VALUE)))
				.setServiceRequest(ByteString.copyFrom(onlineRequest.toByteArray()))
				.setFrom(from)
				.build();
		
		return request;
	}
	
	/**
	 * Sends only the start and end indices; any room id stored on the message is ignored for this
	 * action.
	 */
	private HDRequest.Request onlineRoomList(HDOnlineRequestMessage onlineRequestMessage) {
		
		HDFrom.From from = new HDDataFrom().getFrom();
		
		HDOnlineRequestOnlineRoomList.RequestOnlineRoomList requestOnlineRoomList =  HDOnlineRequestOnlineRoomList.RequestOnlineRoomList
				.newBuilder()
				.setStartIndex(onlineRequestMessage.getStartIndex())
				.setEndIndex(onlineRequestMessage.getEndIndex())
				.build();
		
		HDOnlineRequest.OnlineRequest onlineRequest = HDOnlineRequest.OnlineRequest.newBuilder()
				.setOnlineActionType(HDOnlineActionType.OnlineActionType.FETCH_ONLINE_ROOM_LIST)
				.setExtension(HDOnlineRequestOnlineRoomList.RequestOnlineRoomList.requestOnlineRoomList, requestOnlineRoomList).build();
		
		log.eNet(getClass().getSimpleName() + " request: %s", onlineRequest);
		
		HDRequest.Request request = HDRequest.Request.newBuilder()
				.setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.ONLINE_VALUE)))
				.setServiceRequest(ByteString.copyFrom(onlineRequest.toByteArray()))
				.setFrom(from)
				.build();
		
		return request;
		
	}

	/**
	 * Keeps only the low 8 bits of the int. For example, 5 gives 0x05, 200 gives -56 as a signed
	 * byte, and 300 gives 44, because 300 - 256 = 44.
	 */
	public byte[] intToByte(int i) {
		byte[] result=new byte[1];
		result[0] = (byte)i;
		return result;
	}
}
