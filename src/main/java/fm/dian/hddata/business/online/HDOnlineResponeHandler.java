/*
 * Forwards every response message to the callback unchanged, first logging it only when it is an
 * HDOnlineModelMessage.
 */
package fm.dian.hddata.business.online;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDOnlineResponeHandler extends HDDataChannelSimpleResponeHandler {

	private HDLog log = new HDLog();
	
	@Override
	public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
		
		if (HDOnlineModelMessage.class.isInstance(callbackDataMessage)) {
			log.i(getClass().getSimpleName() + " Respone: " + callbackDataMessage);
		}
		
		// Messages of other types are still forwarded, just without the log line.
		callbackHandler.callback(callbackDataMessage);
	}

}
