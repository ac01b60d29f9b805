/*
 * Validates chat requests, wraps them for the data channel, and converts incoming protobuf group
 * chat messages into local chat objects. sendText and fetch each check their input and build an
 * HDChatRequestMessage with the matching action. They pair it with the chat request and response
 * handler classes in an HDDataChannelRequestMessage and hand it to the channel together with the
 * caller's listener. Both return false instead of throwing when input is bad or building or
 * sending fails; otherwise they return the result of the channel's send.
 */
package fm.dian.hddata.business.chat;

import fm.dian.hddata.business.model.HDChat;
import fm.dian.hddata.business.model.HDChatFetch;
import fm.dian.hddata.business.model.HDChatText;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.group_chat.HDGroupChatMessage;

import java.nio.charset.Charset;

public class HDChatHandler {
    
    private HDLog log = new HDLog();
    
    public boolean sendText(HDChatText chat, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        if (chat == null) {
            log.e(getClass().getSimpleName() + " send [ERROR]: chat is null.");
            
            return false;
        }
        // Any id below 1 is rejected, including 0, the default of an unset long field; the value
        // is passed to HDLog to fill the %d in the message.
        if (chat.userId < 1) {
            log.e(getClass().getSimpleName() + " send [ERROR]: chat.userId[%d] < 1.", chat.userId);
            
            return false;
            
        }
        if (chat.roomId < 1) {
            log.e(getClass().getSimpleName() + " send [ERROR]: chat.roomId[%d] < 1.", chat.roomId);
            
            return false;
        }
        
        // Catching Throwable rather than only Exception turns even errors raised while building
        // the message or inside send into a logged false return.
        try {
            
            HDChatRequestMessage chatRequestMessage = new HDChatRequestMessage();
            chatRequestMessage.setActionTypeToSendText(chat);
            
            // The channel receives handler classes, not instances; these two route the message
            // through chat request and response handling.
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDChatRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDChatResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
                    chatRequestMessage, requestHandler, responeHandler);
            
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable t) {
            log.e(getClass().getSimpleName() + " send [ERROR]: " + t.getMessage(), t);
            return false;
        }
    }
    
    public boolean fetch(HDChatFetch fetch, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        if (fetch == null) {
            log.e(getClass().getSimpleName() + " fetch [ERROR]: fetch is null.");
            
            return false;
        }
        
        // Fetch checks only the room id; it does not require a user id.
        if (fetch.roomId < 1) {
            log.e(getClass().getSimpleName() + " fetch [ERROR]: fetch.roomId[%d] < 1.", fetch.roomId);
            
            return false;
        }
        
        try {
            
            HDChatRequestMessage chatRequestMessage = new HDChatRequestMessage();
            chatRequestMessage.setActionTypeToFetch(fetch);
            
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDChatRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDChatResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(
                    chatRequestMessage, requestHandler, responeHandler);
            
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable t) {
            log.e(getClass().getSimpleName() + " fetch [ERROR]: " + t.getMessage(), t);
            return false;
        }
    }
    
    /**
     * Only TEXT messages produce a filled HDChatText; any other type yields an empty HDChat, so
     * the result is never null. groupChatMessage itself must be non-null.
     */
    public HDChat initChatFromHDGroupChatMessage(HDGroupChatMessage.GroupChatMessage groupChatMessage) {
        HDChat chat = null;

        switch (groupChatMessage.getGroupChatMessageType()) {
            case TEXT:
                HDChatText chatText = new HDChatText();
                
                chatText.userId = groupChatMessage.getUserId();
                chatText.roomId = groupChatMessage.getRoomId();
                chatText.groupChatId = groupChatMessage.getGroupChatId();
                chatText.timestamp = groupChatMessage.getTimestamp();
                
                // The text payload is read from a protobuf extension registered as
                // groupChatMessageText, not from a plain field.
                HDGroupChatMessage.GroupChatMessageText chatMessageText = groupChatMessage.getExtension(HDGroupChatMessage.GroupChatMessageText.groupChatMessageText);
                // The bytes are decoded explicitly as UTF-8, so the text does not depend on the
                // device's default charset.
                chatText.data = new String(chatMessageText.getData().toByteArray(), Charset.forName("UTF-8"));
                
                chat = chatText;
                break;
                
            default:
                break;
        }
        
        if (chat == null) {
            chat = new HDChat();
        }
        
        return chat;
    }

}
