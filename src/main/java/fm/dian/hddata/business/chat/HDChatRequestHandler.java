/*
 * Turns a chat request (send a text, or fetch chats) into a protobuf GroupChatRequest, wraps it in
 * an RPC Request tagged with a one-byte group chat service type, and hands it to HDAgent for the
 * logic service with a 2500 ms limit. The room id is read from the request and carried into the
 * inner reply handler. That handler parses the Response and, for an OK fetch, the chat list, then
 * hands one HDChatModelMessage to the channel callback.
 */
package fm.dian.hddata.business.chat;

import com.google.protobuf.ByteString;

import fm.dian.hddata.business.model.HDChat;
import fm.dian.hddata.business.model.HDChatFetch;
import fm.dian.hddata.business.model.HDChatText;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgent.HDService;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.service.group_chat.HDGroupChatActionType.GroupChatActionType;
import fm.dian.service.group_chat.HDGroupChatMessage.GroupChatMessage;
import fm.dian.service.group_chat.HDGroupChatMessage.GroupChatMessageText;
import fm.dian.service.group_chat.HDGroupChatMessage.GroupChatMessageType;
import fm.dian.service.group_chat.HDGroupChatRequest.GroupChatRequest;
import fm.dian.service.group_chat.HDGroupChatRequestFetch.RequestFetch;
import fm.dian.service.group_chat.HDGroupChatRequestSend.RequestSend;
import fm.dian.service.group_chat.HDGroupChatResponse.GroupChatResponse;
import fm.dian.service.group_chat.HDGroupChatResponseFetch.ResponseFetch;
import fm.dian.service.rpc.HDRequest.Request;
import fm.dian.service.rpc.HDResponse.Response;
import fm.dian.service.rpc.HDServiceType;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns an HDChatRequestMessage into a group chat Request and sends it to the logic service
 * through HDAgent.
 */
public class HDChatRequestHandler extends HDDataChannelSimpleRequestHandler {

	private HDLog log = new HDLog();

	@Override
	public void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler) {
		// Anything other than an HDChatRequestMessage is logged and dropped, and the callback is
		// never called for it.
		if (!HDChatRequestMessage.class.isInstance(requestMessage)) {
			log.e(getClass().getSimpleName() + " Request 收到未知的信息: " + requestMessage);
			return;
		}

		try {
			HDChatRequestMessage chatRequestMessage = (HDChatRequestMessage) requestMessage;
			GroupChatRequest groupChatRequest;
			// Kept apart from the built request so the reply handler can tag its result with the
			// room even when the reply cannot be parsed.
			long roomId;
			// Each case sets both roomId and groupChatRequest; an unknown action type returns
			// before anything is sent, again with no callback.
			switch (chatRequestMessage.getActionType()) {
			case SendText:
				roomId = chatRequestMessage.getChatText().roomId;
				groupChatRequest = sendText(chatRequestMessage.getChatText());
				break;
			case Fetch:
				roomId = chatRequestMessage.getFetch().roomId;
				groupChatRequest = fetch(chatRequestMessage.getFetch());
				break;
			default:
				log.e(getClass().getSimpleName() + " Request 收到未知的ActionType: " + chatRequestMessage.getActionType());
				return;
			}

			log.eNet(getClass().getSimpleName() + " request: %s", groupChatRequest);

			// The service type travels as a single byte holding GROUP_CHAT_VALUE, and the group
			// chat request travels as its serialized bytes inside the outer Request.
			Request request = Request.newBuilder() //
					.setServiceType(ByteString.copyFrom(new byte[] { HDServiceType.ServiceType.GROUP_CHAT_VALUE })) //
					.setServiceRequest(ByteString.copyFrom(groupChatRequest.toByteArray())) //
					.setFrom(new HDDataFrom().getFrom()).build(); //
			// The callback handler is passed on here; from now on, the reply handler is the only
			// place that calls it.
			HDAgent.request(HDService.HD_SERVICE_LOGIC, request.toByteArray(),
					new HDChatAgentRequestHandler(callbackHandler, roomId), 2500);
		} catch (Throwable e) {
			// A failure while building or sending is only logged, so the caller's callback is not
			// called.
			log.e(getClass().getSimpleName() + " Request [ERROR]: " + e.getMessage(), e);
		}
	}

	/**
	 * The room id is set twice, on the message and on RequestSend; the text goes into the TEXT
	 * extension as UTF-8 bytes.
	 */
	private GroupChatRequest sendText(HDChatText chat) {
		GroupChatMessage message = GroupChatMessage.newBuilder() //
				.setGroupChatMessageType(GroupChatMessageType.TEXT) //
				.setUserId(chat.userId) //
				.setRoomId(chat.roomId) //
				.setExtension(GroupChatMessageText.groupChatMessageText, GroupChatMessageText.newBuilder()
						.setData(ByteString.copyFrom(chat.data, Charset.forName("UTF-8"))).build()) //
				.build();
		return GroupChatRequest.newBuilder() //
				.setGroupChatActionType(GroupChatActionType.SEND) //
				.setExtension(RequestSend.requestSend,
						RequestSend.newBuilder().setRoomId(chat.roomId).setGroupChatMessage(message).build()) //
				.build();
	}

	/**
	 * lastGroupChatId, isOlder and count go through unchanged, so their paging meaning is decided
	 * by the service.
	 */
	private GroupChatRequest fetch(HDChatFetch fetch) {
		return GroupChatRequest.newBuilder() //
				.setGroupChatActionType(GroupChatActionType.FETCH) //
				.setExtension(RequestFetch.requestFetch, RequestFetch.newBuilder() //
						.setRoomId(fetch.roomId) //
						.setLastGroupChatId(fetch.lastGroupChatId) //
						.setIsOlder(fetch.isOlder) //
						.setCount(fetch.count).build()) //
				.build();
	}

	/**
	 * Adapts the agent reply into an HDChatModelMessage and hands exactly one message to the
	 * callback.
	 */
	private final class HDChatAgentRequestHandler implements HDAgentHandler {
		/**
		 * Both fields are fixed per request, so each request needs a handler instance of its own.
		 */
		private HDDataChannelCallbackHandler callbackHandler;
		private long roomId;

		public HDChatAgentRequestHandler(HDDataChannelCallbackHandler callbackHandler, long roomId) {
			this.callbackHandler = callbackHandler;
			this.roomId = roomId;
		}

		/**
		 * Builds the result step by step: the room id first, then the status once parsed, then the
		 * action type and chats only for an OK reply.
		 */
		public void onResponse(int service, byte[] response, boolean timeout, double rtt) {
			HDChatModelMessage modelMessage = new HDChatModelMessage();
			modelMessage.setRoomId(roomId);
			try {
				// The registry is needed so the protobuf extensions in the reply can be read.
				Response resp = Response.parseFrom(response, HDDataProtocol.getInstance().getRegistry());
				modelMessage.setResponseStatus(resp.getResponseStatus());
				log.i(getClass().getSimpleName() + " onResponse: service: " + service + " timeout: " + timeout + " Status: " + resp.getResponseStatus());
				// For any status other than OK, the message keeps only the room id and status,
				// with no action type or chats.
				if (Response.ResponseStatus.OK == resp.getResponseStatus()) {
					GroupChatResponse chatResponse = GroupChatResponse.parseFrom(resp.getServiceResponse().toByteArray(),
							HDDataProtocol.getInstance().getRegistry());
					log.eNet(getClass().getSimpleName() + " onResponse: %s", chatResponse);
					modelMessage.setActionType(chatResponse.getGroupChatActionType());
					// Only a FETCH reply carries chats; a SEND reply leaves the chat list unset.
					if (chatResponse.getGroupChatActionType() == GroupChatActionType.FETCH) {
						List<HDChat> chats = new ArrayList<HDChat>();
						HDChatHandler chatHandler = new HDChatHandler();
						for (GroupChatMessage message : chatResponse.getExtension(ResponseFetch.responseFetch)
								.getGroupChatMessageList()) {
							chats.add(chatHandler.initChatFromHDGroupChatMessage(message));
						}
						modelMessage.setChats(chats);
					}
				}
			} catch (Throwable e) {
				log.e(getClass().getSimpleName() + " onResponse [ERROR]: service: " + service + " timeout: " + timeout, e);
			}
			// Sits outside the try, so the callback runs once for every agent reply, including
			// timeouts and parse failures.
			callbackHandler.callback(modelMessage);
		}
	}
}
