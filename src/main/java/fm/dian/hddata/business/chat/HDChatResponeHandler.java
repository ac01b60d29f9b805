/*
 * Stores the texts of each fetched chat batch in the local database, then passes the reply on.
 * Every message reaches the callback, whether or not it is a chat model message.
 */
package fm.dian.hddata.business.chat;

import fm.dian.hddata.business.model.HDChat;
import fm.dian.hddata.business.model.HDChatText;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDContext;
import fm.dian.hddata.util.HDDBManager;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.group_chat.HDGroupChatActionType.GroupChatActionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the texts of each fetched batch in the chat database, then passes the reply on.
 */
public class HDChatResponeHandler extends HDDataChannelSimpleResponeHandler {

	private HDLog log = new HDLog();

	@Override
	public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
		if (HDChatModelMessage.class.isInstance(callbackDataMessage)) {
			log.i(getClass().getSimpleName() + " Respone: " + callbackDataMessage);
			HDChatModelMessage chatModelMessage = (HDChatModelMessage) callbackDataMessage;
			// Only a fetch reply is saved; send replies and messages for which isNull() holds go
			// straight on.
			if (!chatModelMessage.isNull() && chatModelMessage.getActionType() == GroupChatActionType.FETCH) {
				List<HDChatText> chatTexts = new ArrayList<HDChatText>();
				for (HDChat chat : chatModelMessage.getChats()) {
					// Other HDChat kinds are dropped here, so only texts reach saveChatTextList.
					if (chat instanceof HDChatText) {
						chatTexts.add((HDChatText) chat);
					}
				}
				// A database manager is opened for each batch and closed right after the save.
				HDDBManager dbManager = new HDDBManager(HDContext.getInstance().getContext());
				dbManager.saveChatTextList(chatTexts);
				dbManager.closeDB();
			}
		}
		// Runs after the save, so a listener that reads the database sees the batch already
		// stored.
		callbackHandler.callback(callbackDataMessage);
	}
}
