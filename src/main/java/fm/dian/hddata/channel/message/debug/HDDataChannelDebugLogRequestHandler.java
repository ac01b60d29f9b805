/*
 * Applies the two debug switches carried by an HDDataDebugLogRequestMessage to HDLog and logs the
 * resulting state at error level; other message types are left alone. In both branches the request
 * message itself is passed straight to the callback handler, so the caller gets a reply either
 * way.
 */
package fm.dian.hddata.channel.message.debug;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

/**
 * <ul>
 * <li>Title: DebugLog消息处理</li>
 * </ul>
 */
public class HDDataChannelDebugLogRequestHandler extends HDDataChannelSimpleRequestHandler
{

	@Override
	public void request(HDDataMessage requestMessage,
			HDDataChannelCallbackHandler callbackHandler)
	{
		if (HDDataDebugLogRequestMessage.class.isInstance(requestMessage))
		{
			HDDataDebugLogRequestMessage debugLogRequestMessage = (HDDataDebugLogRequestMessage) requestMessage;
			HDLog log = new HDLog();
			// 设置Debug日志
			log.debug(debugLogRequestMessage.isDebugLog());
			log.debugNetwork(debugLogRequestMessage.isDebugNetwork());
			log.e("DebugLog: " + log.isDebugging());
			log.e("DebugNetwork: " + log.isDebugNetwork());
		}
		
		callbackHandler.callback(requestMessage);
	}

}
