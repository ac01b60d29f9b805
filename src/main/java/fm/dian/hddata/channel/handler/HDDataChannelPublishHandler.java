package fm.dian.hddata.channel.handler;

import fm.dian.hddata.channel.message.HDDataMessage;

/**
 * Runs in the service for each push before it goes out to the clients.
 */
public interface HDDataChannelPublishHandler {

	/**
	 * Hands the push on, changed or not, through callbackHandler.
	 */
	void publish(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler);
}
