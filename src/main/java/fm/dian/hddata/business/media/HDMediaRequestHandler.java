/*
 * Turns an HDMediaRequestMessage into a serialized RPC request, sends it to the logic service
 * through HDAgent, and converts the agent's reply into an HDMediaModelMessage for the channel
 * callback. request picks a builder by action type. Each builder nests an empty action-specific
 * sub-request as an extension of a MediaRequest, then wraps that in a Request carrying a one-byte
 * service type and the sender's From. The inner HDMediaAgentRequestHandler holds the callback
 * handler for the reply and parses both layers with the protocol's extension registry.
 */
package fm.dian.hddata.business.media;

import com.google.protobuf.ByteString;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgent.HDService;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.service.media.HDMediaActionType.MediaActionType;
import fm.dian.service.media.HDMediaRequest.MediaRequest;
import fm.dian.service.media.HDMediaRequestSpeakStart.RequestSpeakStart;
import fm.dian.service.media.HDMediaRequestSpeakStop.RequestSpeakStop;
import fm.dian.service.media.HDMediaResponse.MediaResponse;
import fm.dian.service.rpc.HDFrom.From;
import fm.dian.service.rpc.HDRequest.Request;
import fm.dian.service.rpc.HDResponse.Response;
import fm.dian.service.rpc.HDServiceType;

public class HDMediaRequestHandler extends HDDataChannelSimpleRequestHandler {

	private HDLog log = new HDLog();

	@Override
	public void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler) {
		// Messages of another type are logged and dropped without any callback reaching
		// callbackHandler.
		if (!HDMediaRequestMessage.class.isInstance(requestMessage)) {
			log.e(getClass().getSimpleName() + " Request 收到未知的信息: " + requestMessage);
			return;
		}

		try {
			HDMediaRequestMessage mediaRequestMessage = (HDMediaRequestMessage) requestMessage;
			Request request = null;
			// A null action type makes this switch throw, and the catch below logs it; as with the
			// other early exits, no callback is made.
			switch (mediaRequestMessage.getActionType()) {
			case SpeakStart:
				request = speakStart(mediaRequestMessage);
				break;
			case SpeakStop:
				request = speakStop(mediaRequestMessage);
				break;
			default:
				log.e(getClass().getSimpleName() + " Request 收到未知的ActionType: " + mediaRequestMessage.getActionType());
				return;
			}
			
			// The wrapper keeps callbackHandler so that onResponse can deliver the parsed reply to
			// it.
			HDAgent.request(HDService.HD_SERVICE_LOGIC, request.toByteArray(), new HDMediaAgentRequestHandler(callbackHandler), 2500);

		} catch (Throwable e) {
			log.e(getClass().getSimpleName() + " Request [ERROR]: " + e.getMessage(), e);
		}
	}

	private Request speakStart(HDMediaRequestMessage mediaRequestMessage) throws Throwable {
		From from = new HDDataFrom().getFrom();

		// The sub-request has no fields; the action is conveyed by the action type and by which
		// extension is set.
		RequestSpeakStart requestSpeakStart = RequestSpeakStart.newBuilder().build();

		MediaRequest mediaRequest = MediaRequest.newBuilder() //
				.setMediaActionType(MediaActionType.SPEAK_START) //
				.setExtension(RequestSpeakStart.requestSpeakStart, requestSpeakStart) //
				.build(); //

		log.eNet(getClass().getSimpleName() + " request: %s", mediaRequest);

		// Service type goes on the wire as a single byte; intToByte(MEDIA_VALUE) yields {0x01}.
		Request request = Request.newBuilder() //
				.setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.MEDIA_VALUE))) //
				.setServiceRequest(ByteString.copyFrom(mediaRequest.toByteArray())) //
				.setFrom(from).build(); //
		return request;
	}
	
	private Request speakStop(HDMediaRequestMessage mediaRequestMessage) {
		From from = new HDDataFrom().getFrom();

		RequestSpeakStop requestSpeakStop = RequestSpeakStop.newBuilder().build();

		MediaRequest mediaRequest = MediaRequest.newBuilder() //
				.setMediaActionType(MediaActionType.SPEAK_STOP) //
				.setExtension(RequestSpeakStop.requestSpeakStop, requestSpeakStop) //
				.build(); //

		log.eNet(getClass().getSimpleName() + " request: %s", mediaRequest);

		Request request = Request.newBuilder() //
				.setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.MEDIA_VALUE))) //
				.setServiceRequest(ByteString.copyFrom(mediaRequest.toByteArray())) //
				.setFrom(from).build(); //
		return request;
	}

	/**
	 * Keeps only the low 8 bits of the value: 258 (0x102) becomes {0x02}, and 255 becomes {(byte)
	 * -1}.
	 */
	public byte[] intToByte(int i) {
		byte[] result = new byte[1];
		result[0] = (byte) i;
		return result;
	}

	private final class HDMediaAgentRequestHandler implements HDAgentHandler {
		private HDDataChannelCallbackHandler callbackHandler;

		public HDMediaAgentRequestHandler(HDDataChannelCallbackHandler callbackHandler) {
			this.callbackHandler = callbackHandler;
		}

		/**
		 * The timeout flag is only logged. When parsing fails, the exception is logged and the
		 * callback still receives a message holding whatever fields were set before the failure,
		 * so the caller still gets a reply object.
		 */
		public void onResponse(int service, byte[] response, boolean timeout, double rtt) {
			HDMediaModelMessage modelMessage = new HDMediaModelMessage();
			try {
				// The registry is passed so that the extensions inside the response can be parsed.
				Response resp = Response.parseFrom(response, HDDataProtocol.getInstance().getRegistry());
				modelMessage.setResponseStatus(resp.getResponseStatus());
				log.i(getClass().getSimpleName() + " onResponse: service: " + service + " timeout: " + timeout + " Status: " + resp.getResponseStatus());
				// On any status other than OK, only the status is returned. The service payload is
				// not parsed and actionType stays null, so isNull() reports the message as empty.
				if (Response.ResponseStatus.OK != resp.getResponseStatus()) {
					callbackHandler.callback(modelMessage);
					return;
				}
				MediaResponse mediaResponse = MediaResponse.parseFrom(resp.getServiceResponse().toByteArray(),
						HDDataProtocol.getInstance().getRegistry());
				log.eNet(getClass().getSimpleName() + " onResponse: %s", mediaResponse);
				modelMessage.setActionType(mediaResponse.getMediaActionType());
			} catch (Throwable e) {
				log.e(getClass().getSimpleName() + " onResponse [ERROR]: service: " + service + " timeout: " + timeout, e);
			}
			callbackHandler.callback(modelMessage);
		}
	}

}
