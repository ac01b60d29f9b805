/*
 * Final step of a media call on the channel: it logs replies that are HDMediaModelMessage
 * instances and forwards every message, of any type, unchanged to the callback handler.
 */
package fm.dian.hddata.business.media;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDMediaResponeHandler extends HDDataChannelSimpleResponeHandler {

	private HDLog log = new HDLog();

	@Override
	public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
		if (HDMediaModelMessage.class.isInstance(callbackDataMessage)) {
			log.i(getClass().getSimpleName() + " Respone: " + callbackDataMessage);
		}

		callbackHandler.callback(callbackDataMessage);

	}
}
