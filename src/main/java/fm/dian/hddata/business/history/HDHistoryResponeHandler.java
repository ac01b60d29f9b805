/*
 * Handles a history response by printing the message to standard output and handing it unchanged
 * to the caller's callback handler.
 */
package fm.dian.hddata.business.history;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDHistoryResponeHandler extends HDDataChannelSimpleResponeHandler {

	private HDLog log = new HDLog(HDHistoryResponeHandler.class);
	
	
	@Override
	public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
		System.out.println("===="+callbackDataMessage);
		// No status check happens here, so failure responses reach the callback too.
		callbackHandler.callback(callbackDataMessage);
	}
	

}
