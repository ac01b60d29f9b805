/*
 * Issues blackboard card requests (send, fetch, delete, close, change) over a data channel and
 * turns protobuf cards into HDCard objects. Each request method fills a fresh
 * HDBlackboardRequestMessage through the matching setter. It then wraps that message in an
 * HDDataChannelRequestMessage together with the HDBlackboardRequestHandler and
 * HDBlackboardResponeHandler classes and hands it to the caller's channel with the caller's
 * listener. The result of dataChannel.send is returned, and any Throwable raised while building or
 * sending is logged and turned into false.
 */
package fm.dian.hddata.business.blackboard;

import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.blackboard.HDBlackboardCard;

import java.nio.charset.Charset;
import java.util.List;

public class HDBlackboardHandler {

    private HDLog log = new HDLog(HDBlackboardHandler.class);
    
    /**
     * Nothing here checks the cards list for null or emptiness. It goes to setActionTypeToSend as
     * given.
     */
    public boolean send(long cardId, List<HDCard> cards, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        try {
            HDBlackboardRequestMessage blackboardRequestMessage = new HDBlackboardRequestMessage();
            blackboardRequestMessage.setActionTypeToSend(cardId, cards);
            // Handler classes go into the request message rather than instances, so this method
            // creates no handler objects itself.
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDBlackboardRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDBlackboardResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(blackboardRequestMessage, requestHandler, responeHandler);
            // The boolean comes straight from dataChannel.send; this method adds no meaning of its
            // own to it.
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" send [ERROR]: " + e.getMessage(), e);
        }
        return false;
    }

    public boolean fetch(List<Long> cardIds, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        try {
            HDBlackboardRequestMessage blackboardRequestMessage = new HDBlackboardRequestMessage();
            blackboardRequestMessage.setActionTypeToFetch(cardIds);
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDBlackboardRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDBlackboardResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(blackboardRequestMessage, requestHandler, responeHandler);
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" fetch [ERROR]: " + e.getMessage(), e);
        }
        return false;
    }

    public boolean delete(List<Long> cardIds, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        try {
            HDBlackboardRequestMessage blackboardRequestMessage = new HDBlackboardRequestMessage();
            blackboardRequestMessage.setActionTypeToDelete(cardIds);
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDBlackboardRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDBlackboardResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(blackboardRequestMessage, requestHandler, responeHandler);
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" delete [ERROR]: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * No card ids are taken, and setActionTypeToClose is called without arguments.
     */
    public boolean close(HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        try {
            HDBlackboardRequestMessage blackboardRequestMessage = new HDBlackboardRequestMessage();
            blackboardRequestMessage.setActionTypeToClose();
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDBlackboardRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDBlackboardResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(blackboardRequestMessage, requestHandler, responeHandler);
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" close [ERROR]: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * Unlike send, only a single card id is passed here, with no card list.
     */
    public boolean change(long cardId, HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {
        try {
            HDBlackboardRequestMessage blackboardRequestMessage = new HDBlackboardRequestMessage();
            blackboardRequestMessage.setActionTypeToChange(cardId);
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDBlackboardRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDBlackboardResponeHandler.class;
            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(blackboardRequestMessage, requestHandler, responeHandler);
            return dataChannel.send(requestMessage, callbackListener);
        } catch (Throwable e) {
            log.e(" change [ERROR]: " + e.getMessage(), e);
        }
        return false;
    }
    
    /**
     * Parse a card from pb to HD.
     *
     * @param card
     * @return the parsed card, or an empty HDCard for unknown types
     */
    public HDCard initHDCardFromCard(HDBlackboardCard.Card card) {
        // This stays null for any card type other than TEXT and IMAGE, and the check below then
        // replaces it.
        HDCard hdCard = null;
        // A null card throws here, and since this method has no catch, the exception reaches the
        // caller.
        switch (card.getCardType()) {
            case TEXT:
                hdCard = new HDCardText();
                hdCard.cardId = card.getCardId();
                hdCard.userId = card.getUserId();
                // The payload sits in a protobuf extension keyed by CardText.cardText. Its bytes
                // are decoded as UTF-8, so for example the bytes 0x68 0x69 become "hi".
                HDBlackboardCard.CardText cardText = card.getExtension(HDBlackboardCard.CardText.cardText);
                ((HDCardText) hdCard).data = new String(cardText.getData().toByteArray(), Charset.forName("UTF-8"));
                break;
            case IMAGE:
                hdCard = new HDCardImage();
                hdCard.cardId = card.getCardId();
                hdCard.userId = card.getUserId();
                // Image data is likewise decoded as UTF-8 into a String, exactly as text cards
                // are.
                HDBlackboardCard.CardImage cardImage = card.getExtension(HDBlackboardCard.CardImage.cardImage);
                ((HDCardImage) hdCard).data = new String(cardImage.getData().toByteArray(), Charset.forName("UTF-8"));
                break;
        }
        // The fallback HDCard takes no cardId or userId from card, so those fields keep their
        // default values.
        if (hdCard == null) {
            hdCard = new HDCard();
        }
        return hdCard;
    }
}
