/*
 * Filters messages before the callback: a chat message whose isNull is true is dropped, and all
 * other messages, including other types, are forwarded unchanged.
 */
package fm.dian.hddata.business.publish.chat;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelPublishHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDChatPublishHandler implements HDDataChannelPublishHandler {
	
	private HDLog log = new HDLog();

	@Override
	public void publish(
		HDDataMessage callbackDataMessage,
		HDDataChannelCallbackHandler callbackHandler)
	{
		// 处理HDChatPublishModelMessage消息.
		if (HDChatPublishModelMessage.class.isInstance(callbackDataMessage)) {
			log.i(getClass().getSimpleName()+" publish: "+callbackDataMessage);
			HDChatPublishModelMessage chatPublishModelMessage = (HDChatPublishModelMessage)callbackDataMessage;
			// isNull becomes true when chat is null, so a message with no chat stops here and
			// never reaches listeners.
			if (chatPublishModelMessage.isNull()) {
				return;
			}
		}
		callbackHandler.callback(callbackDataMessage);
	}

}
