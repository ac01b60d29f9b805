/*
 * Turns a heartbeat request message into a protobuf request and sends it through HDAgent. Plain
 * heartbeats go to the logic service with the room's version list, and media heartbeats go to the
 * media service with a user-status record. Each send gets an inner handler that remembers the room
 * id and action type. When the reply arrives, that handler parses the response, copies its status
 * and passes a model message to the callback handler.
 */
package fm.dian.hddata.business.heartbeat;

import com.google.protobuf.ByteString;

import fm.dian.hddata.business.model.HDVersion;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.protocol.business.request.HDRequestHeartbeat;
import fm.dian.protocol.business.serverinfo.HDServerinfoTag;
import fm.dian.protocol.business.status.HDServerinfoUserStatus;
import fm.dian.service.heartbeat.HDHeartbeatRequest;
import fm.dian.service.heartbeat.HDHeartbeatResponse;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest;
import fm.dian.service.rpc.HDResponse;
import fm.dian.service.rpc.HDServiceType;

public class HDHeartbeatRequestHandler extends HDDataChannelSimpleRequestHandler {
	private HDLog log = new HDLog(HDHeartbeatRequestHandler.class);
	
	@Override
	public void request(final HDDataMessage requestMessage,
			final HDDataChannelCallbackHandler callbackHandler) {
		// Messages of any other type are logged and dropped, and the callback handler is not
		// called.
		if (!HDHeartbeatRequestMessage.class.isInstance(requestMessage)) {
			log.e(" Request 收到未知的信息: " + requestMessage);
			return;
		}
		
		try {
			HDHeartbeatRequestMessage heartbeatRequestMessage = (HDHeartbeatRequestMessage) requestMessage;
			
			switch (heartbeatRequestMessage.getActionType()) {
			case Heartbeat:
				HDRequest.Request request = heartbeat(heartbeatRequestMessage);
				
				// Both branches pass the same 2500 value as the final argument to HDAgent.request.
				HDAgent.request(HDAgent.HDService.HD_SERVICE_LOGIC,
						request.toByteArray(),
						new HDHeartbeatAgentRequestHandler(heartbeatRequestMessage.getRoomId(),
								heartbeatRequestMessage.getActionType(), callbackHandler),
						2500);
				break;
			case MediaHeartbeat:
				request = mediaHeartbeat(heartbeatRequestMessage);
				
				HDAgent.request(HDAgent.HDService.HD_SERVICE_MEDIA,
						request.toByteArray(),
						new HDHeartbeatAgentRequestHandler(heartbeatRequestMessage.getRoomId(),
								heartbeatRequestMessage.getActionType(), callbackHandler),
						2500);
				break;
			default:
				log.e(" Request 收到未知的ActionType: " + heartbeatRequestMessage.getActionType());
				break;
			}
		} catch (Throwable e) {
			log.e(" Request [ERROR]: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Holds the room id, action type and callback handler across the asynchronous HDAgent call, so
	 * a response can be matched to its request.
	 */
	private final class HDHeartbeatAgentRequestHandler implements HDAgentHandler {
		private HDDataChannelCallbackHandler callbackHandler;
		private HDHeartbeatRequestMessage.HDHeartbeatRequestActionType actionType;
		private long roomId;
		
		public HDHeartbeatAgentRequestHandler(final long roomId,
				final HDHeartbeatRequestMessage.HDHeartbeatRequestActionType actionType,
				final HDDataChannelCallbackHandler callbackHandler) {
			this.callbackHandler = callbackHandler;
			this.actionType = actionType;
			this.roomId = roomId;
		}
		
		@Override
		public void onResponse(int service, byte[] response, boolean timeout, double rtt) {
			HDHeartbeatModelMessage modelMessage = new HDHeartbeatModelMessage();
			
			try {
				HDResponse.Response resp = HDResponse.Response.parseFrom(response, HDDataProtocol.getInstance().getRegistry());
				modelMessage.setResponseStatus(resp.getResponseStatus());
	
				log.i(" onResponse: service: " + service + " timeout: " + timeout + " Status: " + resp.getResponseStatus());
				// A non-OK reply is delivered with the status set but room id left at 0.
				if (HDResponse.Response.ResponseStatus.OK != resp.getResponseStatus()) {
					callbackHandler.callback(modelMessage);
					return;
				}
				
				switch (actionType) {
				case Heartbeat:
					// The heartbeat body is parsed only to log it; none of its fields are copied
					// into the model message.
					HDHeartbeatResponse.HeartbeatResponse heartbeatResponse =
						HDHeartbeatResponse.HeartbeatResponse.parseFrom(
								resp.getServiceResponse().toByteArray(),
								HDDataProtocol.getInstance().getRegistry());
					
					log.eNet(" onResponse: %s", heartbeatResponse);
					break;
				case MediaHeartbeat:
					
					break;
				default:
					break;
				}
				
				// The room id is set only after an OK status and a successful parse, which is what
				// makes the reply non-null for receivers.
				modelMessage.setRoomId(this.roomId);
			} catch (Throwable e) {
				log.e(" onResponse [ERROR]: service: " + service + " timeout: " + timeout, e);
			}
			
			callbackHandler.callback(modelMessage);
		}
	}
	
	/**
	 * Builds a user status for the current user with the speak flag and one subscribe tag whose id
	 * is the room id and whose type is ROOM_SPEAKER_AUDIO. It is wrapped in a Heartbeat with the
	 * device uuid bytes, then in a request marked with the HEARTBEAT service type.
	 */
	private HDRequest.Request mediaHeartbeat(HDHeartbeatRequestMessage heartbeatRequestMessage) {
		HDFrom.From from = new HDDataFrom().getFrom();
		
		HDServerinfoTag.Tag tag = HDServerinfoTag.Tag.newBuilder()
				.setTagId(heartbeatRequestMessage.getRoomId())
				.setTagType(HDServerinfoTag.Tag.TagType.ROOM_SPEAKER_AUDIO)
				.build();
		
		HDServerinfoUserStatus.UserStatus userStatus = HDServerinfoUserStatus.UserStatus.newBuilder()
				.setUserId(from.getUserId())
				.setSpeak(heartbeatRequestMessage.isAudioLiving())
                .addSubscribeTags(tag)
				.build();
		
		HDRequestHeartbeat.Heartbeat heartbeat = HDRequestHeartbeat.Heartbeat.newBuilder()
				.setUserStatus(userStatus)
				.setDeviceIdentifierBytes(from.getUuid())
				.build();
		
		log.eNet(" request: %s", heartbeat);
		
		HDRequest.Request request = HDRequest.Request.newBuilder()
				.setServiceType(
						ByteString.copyFrom(intToByte(HDServiceType.ServiceType.HEARTBEAT_VALUE)))
				.setServiceRequest(
						ByteString.copyFrom(
								heartbeat.toByteArray()))
				.setFrom(from)
				.build();
		
		return request;
	}

	/**
	 * Copies each HDVersion into a protobuf Version, encoding the service type as one byte. The
	 * version list must be non-null, because a null list throws here and request only logs the
	 * error.
	 */
	private HDRequest.Request heartbeat(HDHeartbeatRequestMessage heartbeatRequestMessage) {
		HDFrom.From from = new HDDataFrom().getFrom();
		
		HDHeartbeatRequest.HeartbeatRequest.Builder builder =
				HDHeartbeatRequest.HeartbeatRequest.newBuilder();
		
		for (int i = 0; i < heartbeatRequestMessage.getVersions().size(); i++) {
			HDVersion ver = heartbeatRequestMessage.getVersions().get(i);
			
			fm.dian.service.heartbeat.HDVersion.Version value = fm.dian.service.heartbeat.HDVersion.Version.newBuilder()
					.setRoomId(ver.roomId)
					.setSerializeNumber(ver.serializeNumber)
					.setServiceType(
							ByteString.copyFrom(
									intToByte(ver.getServiceType())))
					.build();
			builder.addVersion(value);
		}
		
		HDHeartbeatRequest.HeartbeatRequest heartbeatRequest =
				builder.setRoomId(heartbeatRequestMessage.getRoomId())
				.build();
		
		log.eNet(" request: %s", heartbeatRequest);
		
		HDRequest.Request request = HDRequest.Request.newBuilder()
				.setServiceType(
						ByteString.copyFrom(intToByte(HDServiceType.ServiceType.HEARTBEAT_VALUE)))
				.setServiceRequest(
						ByteString.copyFrom(
								heartbeatRequest.toByteArray()))
				.setFrom(from)
				.build();
		return request;
	}
	
	/**
	 * Keeps only the low 8 bits of i in a one-byte array: 300 becomes 44, since 300 minus 256 is
	 * 44.
	 */
	public byte[] intToByte(int i) {
		byte[] bytes = new byte[1];
		bytes[0] = (byte) i;
		return bytes;
	}
}
