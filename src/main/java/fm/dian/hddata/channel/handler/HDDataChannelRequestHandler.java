package fm.dian.hddata.channel.handler;

import fm.dian.hddata.channel.message.HDDataMessage;

/**
 * Runs one request in the service; created anew for each request.
 */
public interface HDDataChannelRequestHandler {

	/**
	 * Answers through callbackHandler; the message handed on becomes the reply.
	 */
	void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler);
}
