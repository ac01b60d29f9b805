package fm.dian.hddata.channel.handler;

import fm.dian.hddata.channel.message.HDDataMessage;

/**
 * Echoes the request back as its own reply.
 */
public class HDDataChannelSimpleRequestHandler implements HDDataChannelRequestHandler {

	@Override
	public void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler) {
		// The request object is itself the reply, so any status set on it goes back.
		callbackHandler.callback(requestMessage);
	}
}
