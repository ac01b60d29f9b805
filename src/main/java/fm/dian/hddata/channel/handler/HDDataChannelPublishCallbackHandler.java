package fm.dian.hddata.channel.handler;

import fm.dian.hddata.channel.message.HDDataMessage;

/**
 * Takes a push that an agent publish listener made, with the handler that passes it on.
 */
public interface HDDataChannelPublishCallbackHandler {

	/**
	 * The handler goes as a class, the form that HDDataChannelPublishMessage carries.
	 */
	void callback(HDDataMessage callbackDataMessage, Class<? extends HDDataChannelPublishHandler> publishHandler);
}
