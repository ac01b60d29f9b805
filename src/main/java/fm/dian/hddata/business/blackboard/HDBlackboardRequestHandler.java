/*
 * Turns blackboard request messages into protobuf RPC requests for the logic service, sends them
 * through the native agent, and turns the agent's reply back into a blackboard model message for
 * the caller. request() checks the message type and picks one of five builders by action type.
 * Each builder sets an action-specific payload as an extension of a BlackboardRequest. It then
 * wraps that in a Request that carries a one-byte service type and the sender's From. The inner
 * agent handler parses the reply with the shared extension registry and fills a model message with
 * the status, plus card ids for SEND or cards for FETCH. It then calls the caller's callback.
 */
package fm.dian.hddata.business.blackboard;

import com.google.protobuf.ByteString;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.service.blackboard.HDBlackboardActionType.BlackboardActionType;
import fm.dian.service.blackboard.HDBlackboardCard.Card;
import fm.dian.service.blackboard.HDBlackboardCard.CardImage;
import fm.dian.service.blackboard.HDBlackboardCard.CardText;
import fm.dian.service.blackboard.HDBlackboardCard.CardType;
import fm.dian.service.blackboard.HDBlackboardRequest.BlackboardRequest;
import fm.dian.service.blackboard.HDBlackboardRequestChange.RequestChange;
import fm.dian.service.blackboard.HDBlackboardRequestClose.RequestClose;
import fm.dian.service.blackboard.HDBlackboardRequestDelete.RequestDelete;
import fm.dian.service.blackboard.HDBlackboardRequestFetch.RequestFetch;
import fm.dian.service.blackboard.HDBlackboardRequestSend.RequestSend;
import fm.dian.service.blackboard.HDBlackboardResponse.BlackboardResponse;
import fm.dian.service.blackboard.HDBlackboardResponseFetch.ResponseFetch;
import fm.dian.service.blackboard.HDBlackboardResponseSend.ResponseSend;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest.Request;
import fm.dian.service.rpc.HDResponse.Response;
import fm.dian.service.rpc.HDServiceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless apart from the logger, so one instance can serve many requests; each send gets its own
 * agent handler that holds the caller's callback.
 */
public class HDBlackboardRequestHandler extends HDDataChannelSimpleRequestHandler {

    private HDLog log = new HDLog(HDBlackboardRequestHandler.class);

    @Override
    public void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler) {
        // Other message types are only logged and the callback is never invoked, so a caller
        // waiting on it gets no reply.
        if (!HDBlackboardRequestMessage.class.isInstance(requestMessage)) {
            log.e(getClass().getSimpleName() + " Request 收到未知的信息: " + requestMessage);
            return;
        }

        // The builders declare throws Throwable and the agent call may fail too; anything thrown
        // here is only logged, and no callback reaches the caller.
        try {
            HDBlackboardRequestMessage blackboardRequestMessage = (HDBlackboardRequestMessage) requestMessage;
            Request request;
            switch (blackboardRequestMessage.getActionType()) {
                case SEND:
                    request = send(blackboardRequestMessage);
                    break;
                case FETCH:
                    request = fetch(blackboardRequestMessage);
                    break;
                case CHANGE:
                    request = change(blackboardRequestMessage);
                    break;
                case DELETE:
                    request = delete(blackboardRequestMessage);
                    break;
                case CLOSE:
                    request = close(blackboardRequestMessage);
                    break;
                // Action types without a builder return before any agent call, again without
                // invoking the callback.
                default:
                    log.e(getClass().getSimpleName() + " Request 收到未知的ActionType: "
                            + blackboardRequestMessage.getActionType());
                    return;
            }

            // The serialized Request goes to the logic service with a limit of 2500 passed to the
            // agent. The reply is delivered to a fresh handler bound to this caller's callback.
            HDAgent.request(HDAgent.HDService.HD_SERVICE_LOGIC, request.toByteArray(),
                    new HDBlackboardAgentRequestHandler(blackboardRequestMessage.getActionType(), callbackHandler), 2500);
        } catch (Throwable e) {
            log.e(getClass().getSimpleName() + " Request [ERROR]: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the SEND payload from the message's optional card id and its full card list, then
     * wraps it the same way as the other builders.
     */
    private Request send(HDBlackboardRequestMessage blackboardRequestMessage) throws Throwable {
        HDFrom.From from = new HDDataFrom().getFrom();

        RequestSend.Builder builder = RequestSend.newBuilder();
        // A card id of zero or less leaves the field unset, so the outgoing request carries no
        // card id at all rather than a zero.
        if (blackboardRequestMessage.getCardId() > 0) {
            builder.setCardId(blackboardRequestMessage.getCardId());
        }
        // cards
        List<HDCard> cards = blackboardRequestMessage.getCards();
        // Each card copies id, user id and type. Only IMAGE and TEXT cards also get a data
        // extension; any other type is sent with just those three fields.
        for (HDCard c : cards) {
            Card.Builder cardBuilder = Card.newBuilder().setCardId(c.cardId).setUserId(c.userId).setCardType(c.cardType);

            if (c.cardType == CardType.IMAGE) { // 设置Card
                // The cast trusts that cardType matches the HDCard subclass. If they disagree, the
                // ClassCastException ends the whole request in the catch of request().
                HDCardImage hdCardImage = (HDCardImage) c;
                // The card's string data is encoded as UTF-8 bytes before being placed in the
                // protobuf extension.
                CardImage cardImage = CardImage.newBuilder().setData(ByteString.copyFrom(hdCardImage.data, "UTF-8"))
                        .build();
                cardBuilder.setExtension(CardImage.cardImage, cardImage);
            } else if (c.cardType == CardType.TEXT) {
                HDCardText hdCardText = (HDCardText) c;
                CardText cardText = CardText.newBuilder().setData(ByteString.copyFrom(hdCardText.data, "UTF-8")).build();
                cardBuilder.setExtension(CardText.cardText, cardText);
            }
            Card card = cardBuilder.build();
            builder.addCard(card);
        }
        RequestSend requestSend = builder.build();

        // HDBlackboardRequest.BlackboardRequest
        BlackboardRequest blackboardRequest = BlackboardRequest.newBuilder()
                .setBlackboardActionType(BlackboardActionType.SEND)
                .setExtension(RequestSend.requestSend, requestSend).build();

        log.eNet(getClass().getSimpleName() + " request: %s", blackboardRequest);
        // The service type is sent as a single byte made by intToByte, and the inner
        // BlackboardRequest travels as opaque bytes in serviceRequest.
        Request request = Request.newBuilder().setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.BLACKBOARD_VALUE)))
                .setServiceRequest(ByteString.copyFrom(blackboardRequest.toByteArray())).setFrom(from).build();
        return request;
    }

    /**
     * Builds FETCH with one cardId entry per id, in list order. An empty list produces a request
     * with no ids.
     */
    private Request fetch(HDBlackboardRequestMessage blackboardRequestMessage) throws Throwable {
        HDFrom.From from = new HDDataFrom().getFrom();

        RequestFetch.Builder builder = RequestFetch.newBuilder();
        List<Long> cardIds = blackboardRequestMessage.getCardIds();
        for (Long id : cardIds) {
            builder.addCardId(id);
        }
        RequestFetch requestFetch = builder.build();

        // HDBlackboardRequest.BlackboardRequest
        BlackboardRequest blackboardRequest = BlackboardRequest.newBuilder()
                .setBlackboardActionType(BlackboardActionType.FETCH)
                .setExtension(RequestFetch.requestFetch, requestFetch).build();

        log.eNet(getClass().getSimpleName() + " request: %s", blackboardRequest);
        Request request = Request.newBuilder().setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.BLACKBOARD_VALUE)))
                .setServiceRequest(ByteString.copyFrom(blackboardRequest.toByteArray())).setFrom(from).build();
        return request;
    }

    /**
     * Same shape as fetch, but the ids are wrapped in a RequestDelete under the DELETE action.
     */
    private Request delete(HDBlackboardRequestMessage blackboardRequestMessage) throws Throwable {
        HDFrom.From from = new HDDataFrom().getFrom();

        RequestDelete.Builder builder = RequestDelete.newBuilder();
        List<Long> cardIds = blackboardRequestMessage.getCardIds();
        for (Long id : cardIds) {
            builder.addCardId(id);
        }
        RequestDelete requestDelete = builder.build();

        // HDBlackboardRequest.BlackboardRequest
        BlackboardRequest blackboardRequest = BlackboardRequest.newBuilder()
                .setBlackboardActionType(BlackboardActionType.DELETE)
                .setExtension(RequestDelete.requestDelete, requestDelete).build();

        log.eNet(getClass().getSimpleName() + " request: %s", blackboardRequest);
        Request request = Request.newBuilder().setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.BLACKBOARD_VALUE)))
                .setServiceRequest(ByteString.copyFrom(blackboardRequest.toByteArray())).setFrom(from).build();
        return request;
    }

    /**
     * CLOSE carries an empty RequestClose, so only the action type and the From tell the server
     * what to do.
     */
    private Request close(HDBlackboardRequestMessage blackboardRequestMessage) throws Throwable {
        HDFrom.From from = new HDDataFrom().getFrom();

        RequestClose.Builder builder = RequestClose.newBuilder();
        RequestClose requestClose = builder.build();

        // HDBlackboardRequest.BlackboardRequest
        BlackboardRequest blackboardRequest = BlackboardRequest.newBuilder()
                .setBlackboardActionType(BlackboardActionType.CLOSE)
                .setExtension(RequestClose.requestClose, requestClose).build();

        log.eNet(getClass().getSimpleName() + " request: %s", blackboardRequest);
        Request request = Request.newBuilder().setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.BLACKBOARD_VALUE)))
                .setServiceRequest(ByteString.copyFrom(blackboardRequest.toByteArray())).setFrom(from).build();
        return request;
    }

    /**
     * Unlike send, the card id is set unconditionally here, so zero or negative ids are sent as
     * they are.
     */
    private Request change(HDBlackboardRequestMessage blackboardRequestMessage) throws Throwable {
        HDFrom.From from = new HDDataFrom().getFrom();

        RequestChange.Builder builder = RequestChange.newBuilder();
        builder.setCardId(blackboardRequestMessage.getCardId());
        RequestChange requestChange = builder.build();

        // HDBlackboardRequest.BlackboardRequest
        BlackboardRequest blackboardRequest = BlackboardRequest.newBuilder()
                .setBlackboardActionType(BlackboardActionType.CHANGE)
                .setExtension(RequestChange.requestChange, requestChange).build();

        log.eNet(getClass().getSimpleName() + " request: %s", blackboardRequest);
        Request request = Request.newBuilder().setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.BLACKBOARD_VALUE)))
                .setServiceRequest(ByteString.copyFrom(blackboardRequest.toByteArray())).setFrom(from).build();
        return request;
    }

    /**
     * Keeps only the low 8 bits of the value. For example, 300 is 256 + 44, so it becomes the
     * single byte 44; values above 255 therefore wrap.
     */
    public byte[] intToByte(int i) {
        byte[] bt = new byte[1];
        bt[0] = (byte) (0xff & i);
        return bt;
    }

    /**
     * One instance per outgoing request; it links the agent's asynchronous reply to the callback
     * supplied in request().
     */
    private final class HDBlackboardAgentRequestHandler implements HDAgentHandler {

        private HDDataChannelCallbackHandler callbackHandler;
        private BlackboardActionType actionType;

        public HDBlackboardAgentRequestHandler(BlackboardActionType actionType,
                                               HDDataChannelCallbackHandler callbackHandler) {
            this.callbackHandler = callbackHandler;
            this.actionType = actionType;
        }

        @Override
        public void onResponse(int service, byte[] response, boolean timeout, double rtt) {
            // Created before the try so that a callback still happens when parsing fails, carrying
            // whatever fields were set before the error.
            HDBlackboardModelMessage modelMessage = new HDBlackboardModelMessage();
            try {
                // The protocol's extension registry is needed so the blackboard extensions inside
                // the reply are recognised when parsed.
                Response resp = Response.parseFrom(response, HDDataProtocol.getInstance().getRegistry());
                modelMessage.setResponseStatus(resp.getResponseStatus());
                log.i(getClass().getSimpleName() + " onResponse: service: " + service + " timeout: " + timeout
                        + " Status: " + resp.getResponseStatus());
                // A non-OK status reaches the caller with only the status set: no action type, ids
                // or cards. The return skips the final callback, so the caller is called once.
                if (Response.ResponseStatus.OK != resp.getResponseStatus()) {
                    callbackHandler.callback(modelMessage);
                    return;
                }

                // The blackboard reply is nested as bytes inside the generic Response and is
                // parsed a second time with the same registry.
                BlackboardResponse blackboardResponse = BlackboardResponse.parseFrom(resp.getServiceResponse()
                        .toByteArray(), HDDataProtocol.getInstance().getRegistry());

                log.eNet(getClass().getSimpleName() + " onResponse: %s", blackboardResponse);
                // The action type comes from the server's reply, not from the request this handler
                // was created for, and the switch below follows it.
                modelMessage.setActionType(blackboardResponse.getBlackboardActionType());
                switch (modelMessage.getActionType()) {
                    case SEND:
                        ResponseSend responseSend = blackboardResponse.getExtension(ResponseSend.responseSend);
                        int count = responseSend.getCardIdCount();
                        List<Long> cardIds;
                        // An empty reply is given a new empty list, so callers get an empty list
                        // of ids rather than none.
                        if (count > 0) {
                            cardIds = responseSend.getCardIdList();
                        } else {
                            cardIds = new ArrayList<Long>();
                        }
                        modelMessage.setCardIds(cardIds);
                        break;
                    case FETCH:
                        // FETCH replies are converted card by card through
                        // HDBlackboardHandler.initHDCardFromCard, keeping the server's order.
                        HDBlackboardHandler blackboardHandler = new HDBlackboardHandler();
                        ResponseFetch responseFetch = blackboardResponse.getExtension(ResponseFetch.responseFetch);
                        count = responseFetch.getCardCount();
                        List<HDCard> cards = new ArrayList<HDCard>();
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                HDCard card = blackboardHandler.initHDCardFromCard(responseFetch.getCard(i));
                                cards.add(card);
                            }
                        }
                        modelMessage.setCards(cards);
                        break;
                    // These actions return no payload; the status and action type already set are
                    // all the caller receives.
                    case DELETE:
                    case CHANGE:
                    case CLOSE:
                    default:
                        break;
                }
            } catch (Throwable e) {
                log.e(getClass().getSimpleName() + " onResponse [ERROR]: service: " + service + " timeout: " + timeout,
                        e);
            }

            // Reached on success and after a caught error. Together with the early return for
            // non-OK replies, each reply leads to exactly one callback.
            callbackHandler.callback(modelMessage);
        }

    }

}
