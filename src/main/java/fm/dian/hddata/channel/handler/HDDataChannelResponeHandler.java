package fm.dian.hddata.channel.handler;

import fm.dian.hddata.channel.message.HDDataMessage;

/**
 * Runs in the service on each reply before it goes back to the client.
 */
public interface HDDataChannelResponeHandler {

	/**
	 * Hands the reply on through callbackHandler on its way to the client.
	 */
	void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler);
}
