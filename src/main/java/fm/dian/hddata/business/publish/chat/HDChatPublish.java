/*
 * Builds an HDChatPublishModelMessage from a pushed heartbeat version and passes it to the channel
 * callback, naming HDChatPublishHandler as its handler. Any failure is logged, and the message is
 * not sent.
 */
package fm.dian.hddata.business.publish.chat;

import fm.dian.hddata.business.model.HDChat;
import fm.dian.hddata.channel.handler.HDDataChannelPublishCallbackHandler;
import fm.dian.hddata.channel.publish.HDDataChannelOnPublishListener;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.heartbeat.HDVersion;
import fm.dian.service.rpc.HDTo;

public class HDChatPublish implements HDDataChannelOnPublishListener {

	private HDLog log = new HDLog(HDChatPublish.class);
	
	@Override
	public void onPublish(HDTo.To to, HDVersion.Version version,
		HDDataChannelPublishCallbackHandler callbackHandler)
	{
		try {
			HDChatPublishModelMessage chatPublishModelMessage = new HDChatPublishModelMessage();
			// Wraps the service version in the model type so that listeners can hand it to the
			// heartbeat updateVersion.
			chatPublishModelMessage.setVersion(new fm.dian.hddata.business.model.HDVersion(version));
			// The chat only carries the room id and serial number from the version.
			HDChat chat = new HDChat();
			chat.roomId = version.getRoomId();
			chat.groupChatId = version.getSerializeNumber();
			chatPublishModelMessage.setChat(chat);
			log.i("onPublish: "+chatPublishModelMessage);
			// The handler class tells the callback which publish handler should process this
			// message before listeners see it.
			callbackHandler.callback(chatPublishModelMessage, HDChatPublishHandler.class);
		} catch (Throwable e) {
			log.e(" onPublish [ERROR]: "+e.getMessage(), e);
		}
	}

}
