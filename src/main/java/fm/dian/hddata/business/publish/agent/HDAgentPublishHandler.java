/*
 * Passes every agent publish message unchanged to the given callback handler, with no type check
 * or logging.
 */
package fm.dian.hddata.business.publish.agent;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelPublishHandler;
import fm.dian.hddata.channel.message.HDDataMessage;

public class HDAgentPublishHandler implements HDDataChannelPublishHandler{

	@Override
	public void publish(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
		// The message is passed on whatever its type.
		callbackHandler.callback(callbackDataMessage);
	}

}
