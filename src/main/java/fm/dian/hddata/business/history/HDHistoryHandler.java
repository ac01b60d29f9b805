/*
 * Builds history requests for a room and sends them over the data channel, with the caller's
 * listener receiving the eventual reply. getHistoryCount asks for published and unpublished
 * counts, while fetchHistory asks for one page of published records. Both pair the message with
 * HDHistoryRequestHandler, which encodes and sends it, and HDHistoryResponeHandler, which handles
 * the reply. The returned boolean only says whether the send was accepted; false also covers
 * failed argument checks and any throwable raised while building or sending.
 */
package fm.dian.hddata.business.history;

import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.history.HDHistoryActionType;
import fm.dian.service.history.HDHistoryRequestFetchList;

public class HDHistoryHandler {

    private HDLog log = new HDLog();


    public boolean getHistoryCount(long roomId, HDDataChannelClient dataChannel,
            HDDataChannelClient.HDDataCallbackListener callbackListener) {

        // Room ids start at 1, so 0 and negative ids are rejected before anything is built or
        // sent.
        if (1 > roomId) {
            log.e(getClass().getSimpleName() +" getHistoryCount [ERROR]: roomId < 1.", roomId);
            return false;
        }

        try {

            HDHistoryRequestMessage historyRequestMessageCount = new HDHistoryRequestMessage();

            historyRequestMessageCount.setActionType(HDHistoryActionType.HistoryActionType.FETCH_COUNT);
            historyRequestMessageCount.setRoomId(roomId);

            // Handlers are passed as classes rather than instances, so the channel decides how the
            // request and reply stages are carried out for this message.
            Class<? extends HDDataChannelRequestHandler> requestHandler = HDHistoryRequestHandler.class;
            Class<? extends HDDataChannelResponeHandler> responeHandler = HDHistoryResponeHandler.class;

            HDDataChannelRequestMessage requestMessage =
                    new HDDataChannelRequestMessage(historyRequestMessageCount, requestHandler, responeHandler);

            // The count itself does not come back here; it arrives later through callbackListener.
            return dataChannel.send(requestMessage, callbackListener);

        }
        catch (Throwable e) {
            log.e(getClass().getSimpleName() +" getHistoryCount [ERROR]: " + e.getMessage(), e);
        }

        return false;
    }

    public boolean fetchHistory(long roomId, int offset, int limit,
            HDDataChannelClient dataChannel, HDDataChannelClient.HDDataCallbackListener callbackListener) {

        // The limit is checked before the room id, so a call with both invalid logs only the limit
        // error.
        if (1 > limit) {
            log.e(getClass().getSimpleName() +" fetchHistory [ERROR]: limit < 1.");
            return false;
        }

        if (1 > roomId) {
            log.e(getClass().getSimpleName() +" fetchHistory [ERROR]: roomId[%d] < 1.", roomId);
            return false;
        }

        HDHistoryRequestMessage history = new HDHistoryRequestMessage();

        history.setActionType(HDHistoryActionType.HistoryActionType.FETCH_LIST);

        // The fetch type is fixed to PUBLISHED; callers cannot ask for other kinds of record
        // through this method.
        history.setFetchType(HDHistoryRequestFetchList.RequestFetchList.FetchType.PUBLISHED);

        history.setLimit(limit);

        history.setOffset(offset);

        history.setRoomId(roomId);

        Class<? extends HDDataChannelRequestHandler> requestHandler = HDHistoryRequestHandler.class;
        Class<? extends HDDataChannelResponeHandler> responeHandler = HDHistoryResponeHandler.class;

        // Only message construction and sending are guarded; the setters above run outside the
        // try.
        try {

            HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(history, requestHandler, responeHandler);

            return dataChannel.send(requestMessage, callbackListener);
        }
        catch (Throwable e) {
            log.e(getClass().getSimpleName() +" fetch [ERROR]: " + e.getMessage(), e);
        }

        return false;

    }
}
