/*
 * Sends speak start and speak stop requests for media over a data channel. Each public method
 * builds an HDMediaRequestMessage with its action type and pairs it with two handlers:
 * HDMediaRequestHandler turns it into a wire request, and HDMediaResponeHandler passes the reply
 * on. Both are then handed to the channel together with the caller's listener.
 */
package fm.dian.hddata.business.media;

import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;

public class HDMediaHandler {

	private HDLog log = new HDLog();
	
	/**
	 * 发出聊天开始请求
	 */
	public boolean speakStart(HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
		// Returns whatever the channel's send reports. Any exception while building or sending is
		// logged and turned into false, so callers get false instead of a thrown error.
		try {
			HDMediaRequestMessage mediaRequestMessage = new HDMediaRequestMessage();
			mediaRequestMessage.setActionTypeToSpeakStart();
			Class<? extends HDDataChannelRequestHandler> requestHandler = HDMediaRequestHandler.class;
			Class<? extends HDDataChannelResponeHandler> responeHandler = HDMediaResponeHandler.class;
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(mediaRequestMessage, requestHandler, responeHandler);
			return dataChannel.send(requestMessage, callbackListener);
		} catch (Throwable e) {
			log.e(getClass().getSimpleName() + " speakStart [ERROR]: " + e.getMessage(), e);
		}
		return false;
	}
	
	/**
	 * Same steps as speakStart; only the action type set on the message differs.
	 */
	public boolean speakStop(HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
		try {
			HDMediaRequestMessage mediaRequestMessage = new HDMediaRequestMessage();
			mediaRequestMessage.setActionTypeToSpeakStop();
			Class<? extends HDDataChannelRequestHandler> requestHandler = HDMediaRequestHandler.class;
			Class<? extends HDDataChannelResponeHandler> responeHandler = HDMediaResponeHandler.class;
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(mediaRequestMessage, requestHandler, responeHandler);
			return dataChannel.send(requestMessage, callbackListener);
		} catch (Throwable e) {
			log.e(getClass().getSimpleName() + " speakStop [ERROR]: " + e.getMessage(), e);
		}
		return false;
	}
}
