/*
 * Reply step that adds nothing: the result goes to the next callback as is, as the agent control
 * requests use it.
 */
package fm.dian.hddata.channel.handler;

import fm.dian.hddata.channel.message.HDDataMessage;

/**
 * Passes the reply on unchanged.
 */
public class HDDataChannelSimpleResponeHandler implements HDDataChannelResponeHandler {

	@Override
	public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
		callbackHandler.callback(callbackDataMessage);
	}
}
