/*
 * Passes every response message on to the callback, first caching the user through HDUserCache
 * when the message is an HDUserModelMessage whose isNull() is false. Other message types and
 * null-flagged messages go straight through, and the cache result is only logged, so a failed
 * cache write does not stop the callback.
 */
package fm.dian.hddata.business.service.core.user;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDUserResponeHandler extends HDDataChannelSimpleResponeHandler {

	private HDLog log = new HDLog(HDUserResponeHandler.class);

	@Override
	public void respone(HDDataMessage callbackDataMessage,
			HDDataChannelCallbackHandler callbackHandler) {
		if (HDUserModelMessage.class.isInstance(callbackDataMessage)) {
			log.i(" Respone: " + callbackDataMessage);
			HDUserModelMessage userModelMessage = (HDUserModelMessage) callbackDataMessage;

			if (!userModelMessage.isNull()) {
				boolean isOK = new HDUserCache().cacheUser(userModelMessage
						.getUser());
				log.i(" cacheUser: " + isOK);
			}
		}
		callbackHandler.callback(callbackDataMessage);
	}

}
