package fm.dian.hddata.channel.handler;

import fm.dian.hddata.channel.message.HDDataMessage;

/**
 * Takes the result of one step and hands it to the next.
 */
public interface HDDataChannelCallbackHandler {

	/**
	 * Gets the message that the step made; the simple handlers pass their input through.
	 */
	void callback(HDDataMessage callbackDataMessage);
}
