/*
 * Converts a history request message into a protobuf RPC call to the logic service and turns the
 * reply back into response model messages. request checks the message type and lets the action
 * type pick getHistoryCount or fetchHistory. Each of these wraps a fetch extension in a
 * HistoryRequest, then in an outer Request carrying a one-byte service type and the sender's From.
 * The bytes go to HDAgent along with an HDHistoryAgentRequestHandler that holds the callback
 * handler. Its onResponse parses the outer Response and inner HistoryResponse with the shared
 * extension registry, then passes list or count results, or bare status messages on failure, to
 * that handler.
 */
package fm.dian.hddata.business.history;

import com.google.protobuf.ByteString;

import fm.dian.hddata.business.history.model.HDHistoryRecordModel;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.service.history.HDHistoryRecord;
import fm.dian.service.history.HDHistoryRequest;
import fm.dian.service.history.HDHistoryRequestFetchCount;
import fm.dian.service.history.HDHistoryRequestFetchList;
import fm.dian.service.history.HDHistoryResponse;
import fm.dian.service.history.HDHistoryResponseFetchCount;
import fm.dian.service.history.HDHistoryResponseFetchList;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest;
import fm.dian.service.rpc.HDResponse;
import fm.dian.service.rpc.HDServiceType;

import java.util.ArrayList;
import java.util.List;

public class HDHistoryRequestHandler extends HDDataChannelSimpleRequestHandler {

    private HDLog log = new HDLog();

    @Override
    public void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler) {

        // Messages of any other class are logged and dropped; the callback handler is never
        // called, so the caller gets no reply at all.
        if(!HDHistoryRequestMessage.class.isInstance(requestMessage)) {
            log.e(getClass().getSimpleName()+" Request 收到未知的信息: "+ requestMessage);
            return;
        }

        try {

            HDHistoryRequestMessage historyRequestMessage = (HDHistoryRequestMessage)requestMessage;

            long roomId = 0;

            HDRequest.Request request = null;

            switch (historyRequestMessage.getActionType()) {
                case FETCH_LIST: {
                    request = fetchHistory(historyRequestMessage);
                } break;

                case FETCH_COUNT: {
                    request = getHistoryCount(historyRequestMessage);
                } break;

                // Any other action type leaves request null, so the toByteArray call below throws;
                // the catch only logs it, and no callback is made.
                default: {

                } break;
            }


            // The request goes to the logic service with a timeout value of 2500, and the reply is
            // routed to the nested handler that keeps callbackHandler.
            HDAgent.request(HDAgent.HDService.HD_SERVICE_LOGIC, request.toByteArray(), new HDHistoryAgentRequestHandler(roomId, callbackHandler), 2500);

        }
        catch (Throwable e) {
            log.e(getClass().getSimpleName()+" Request [ERROR]: "+  e.getMessage(), e);
        }
    }

    /**
     * Count requests carry only the room id, inside the count extension of a HistoryRequest whose
     * action type is copied from the message.
     */
    private HDRequest.Request getHistoryCount(HDHistoryRequestMessage historyRequestMessageCount) {

        HDFrom.From from = new HDDataFrom().getFrom();

        HDHistoryRequestFetchCount.RequestFetchCount requestFetch =
                HDHistoryRequestFetchCount.RequestFetchCount.newBuilder()
                        .setRoomId(historyRequestMessageCount.getRoomId())
                        .build();

        HDHistoryRequest.HistoryRequest historyRequest =
                HDHistoryRequest.HistoryRequest.newBuilder()
                                        .setHistoryActionType(historyRequestMessageCount.getActionType())
                                        .setExtension(HDHistoryRequestFetchCount.RequestFetchCount.requestFetchCount, requestFetch)
                                        .build();

        log.eNet(getClass().getSimpleName()+" request: %s" , historyRequest);

        // The service type travels as a single byte produced by intToByte, while the serialized
        // HistoryRequest becomes the opaque service payload.
        HDRequest.Request request = HDRequest.Request.newBuilder().setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.HISTORY_VALUE)))
                .setServiceRequest(ByteString.copyFrom(historyRequest.toByteArray()))
                .setFrom(from)
                .build();

        return request;
    }

    /**
     * Copies fetch type, limit, offset and room id into the list extension; the wrapping mirrors
     * getHistoryCount except for the extension used.
     */
    private HDRequest.Request fetchHistory(HDHistoryRequestMessage historyRequestMessage) {

        HDFrom.From from = new HDDataFrom().getFrom();

        HDHistoryRequestFetchList.RequestFetchList requestFetch = HDHistoryRequestFetchList.RequestFetchList.newBuilder()
                .setFetchType(historyRequestMessage.getFetchType())
                .setLimit(historyRequestMessage.getLimit())
                .setOffset(historyRequestMessage.getOffset())
                .setRoomId(historyRequestMessage.getRoomId())
                .build();

        HDHistoryRequest.HistoryRequest historyRequest =
                HDHistoryRequest.HistoryRequest.newBuilder()
                        .setHistoryActionType(historyRequestMessage.getActionType())
                        .setExtension(HDHistoryRequestFetchList.RequestFetchList.requestFetchList, requestFetch)
                        .build();

        log.eNet(getClass().getSimpleName()+" request: %s" , historyRequest);

        HDRequest.Request request = HDRequest.Request.newBuilder().setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.HISTORY_VALUE)))
                .setServiceRequest(ByteString.copyFrom(historyRequest.toByteArray()))
                .setFrom(from)
                .build();

        return request;
    }

    // Keeps only the lowest byte of the value.
    public byte[] intToByte(int i){
        byte[] bt = new byte[1];
        bt[0] = (byte) (0xff & i);
        return  bt;
    }

    /**
     * Bridges the agent callback to the data channel; each request gets its own instance holding
     * that request's callback handler.
     */
    private final class HDHistoryAgentRequestHandler implements HDAgentHandler {

        private HDDataChannelCallbackHandler callbackHandler;

        public HDHistoryAgentRequestHandler(long roomId, HDDataChannelCallbackHandler callbackHandler) {
            this.callbackHandler = callbackHandler;
        }

        @Override
        public void onResponse(int service, byte[] response, boolean timeout, double rtt) {

            // Both model messages are created before parsing, so the status can be copied into
            // each before the action type is known.
            HDHistoryResponseMessage modelMessage = new HDHistoryResponseMessage();

            HDHistoryResponseMessageCount modelMessageCount = new HDHistoryResponseMessageCount();

            try {

                // The registry is needed so that the history extensions are parsed as typed
                // fields; without it, getExtension below would see only defaults.
                HDResponse.Response resp = HDResponse.Response.parseFrom(response, HDDataProtocol.getInstance().getRegistry());

                modelMessage.setResponseStatus(resp.getResponseStatus());

                modelMessageCount.setResponseStatus(resp.getResponseStatus());

                log.i(getClass().getSimpleName() +" onResponse: "+"service: "+service+" timeout: "+timeout+" Status: "+resp.getResponseStatus());

                // On a non-OK status both messages are delivered, carrying only the status, so a
                // listener waiting for either list or count still hears about the failure.
                if (HDResponse.Response.ResponseStatus.OK != resp.getResponseStatus()) {
                    callbackHandler.callback(modelMessage);
                    callbackHandler.callback(modelMessageCount);
                    return;
                }

                HDHistoryResponse.HistoryResponse historyResponse = HDHistoryResponse.HistoryResponse.parseFrom(
                        resp.getServiceResponse().toByteArray(), HDDataProtocol.getInstance().getRegistry());
                HDHistoryResponseFetchList.ResponseFetchList responseFetchList;
                HDHistoryResponseFetchCount.ResponseFetchCount fetchCount;

                // The branch is chosen by the action type echoed in the response, not by the
                // action type of the original request.
                switch (historyResponse.getHistoryActionType()) {
                    case FETCH_LIST: {

                        responseFetchList = historyResponse.getExtension(HDHistoryResponseFetchList.ResponseFetchList.responseFetchList);

                        log.eNet(getClass().getSimpleName()+" onResponse: %s", responseFetchList);

                        modelMessage.setPublishedTotal(responseFetchList.getPublishedRecordCount());
                        modelMessage.setUnpublishedTotal(responseFetchList.getUnpublishedRecordCount());

                        modelMessage.setActionType(historyResponse.getHistoryActionType());

                        // These are the sizes of the repeated record fields, so each loop visits
                        // exactly the records the server sent; an empty field gives an empty list.
                        int publishedCount = responseFetchList.getPublishedRecordCount();
                        int unpublishedCount = responseFetchList.getUnpublishedRecordCount();

                        List<HDHistoryRecordModel> publishedRecords = new ArrayList<>();

                        for (int i = 0; i < publishedCount; i++) {
                            HDHistoryRecord.HistoryRecord r = responseFetchList.getPublishedRecord(i);
                            // Each protobuf record is copied field by field into a plain model, in
                            // the constructor's argument order.
                            HDHistoryRecordModel m = new HDHistoryRecordModel(r.getHistoryId()
                                    , r.getRoomId()
                                    , r.getName()
                                    , r.getStart()
                                    , r.getEnd()
                                    , r.getPublish()
                                    , r.getPubTime()
                                    , r.getAppUrl()
                                    , r.getShareUrl()
                                    , r.getCtime()
                                    , r.getDuration()
                                    , r.getComplete()
                                    , r.getPlayCount());
                            publishedRecords.add(m);
                        }

                        List<HDHistoryRecordModel> unpublishedRecords = new ArrayList<>();

                        // Unpublished records are copied the same way, whatever fetch type the
                        // request carried.
                        for (int i = 0; i < unpublishedCount; i++) {
                            HDHistoryRecord.HistoryRecord r = responseFetchList.getUnpublishedRecord(i);
                            HDHistoryRecordModel m = new HDHistoryRecordModel(r.getHistoryId()
                                    , r.getRoomId()
                                    , r.getName()
                                    , r.getStart()
                                    , r.getEnd()
                                    , r.getPublish()
                                    , r.getPubTime()
                                    , r.getAppUrl()
                                    , r.getShareUrl()
                                    , r.getCtime()
                                    , r.getDuration()
                                    , r.getComplete()
                                    , r.getPlayCount());
                            unpublishedRecords.add(m);
                        }

                        modelMessage.setPublishedRecord(publishedRecords);

                        modelMessage.setUnpublishedRecord(unpublishedRecords);

                        // The list sizes always equal the counts set earlier, because each loop
                        // adds one model per record; for example, 3 published and 0 unpublished
                        // records give totals of 3 and 0 either way.
                        modelMessage.setPublishedTotal(publishedRecords.size());

                        modelMessage.setUnpublishedTotal(unpublishedRecords.size());

                        callbackHandler.callback(modelMessage);

                    } break;

                    case FETCH_COUNT: {

                        fetchCount = historyResponse.getExtension(HDHistoryResponseFetchCount.ResponseFetchCount.responseFetchCount);

                        log.eNet(getClass().getSimpleName()+" onResponse: %s", fetchCount);

                        // A count reply fills only the count message; the list message built above
                        // is never sent on this path.
                        modelMessageCount.setActionType(historyResponse.getHistoryActionType());

                        modelMessageCount.setPublished(fetchCount.getPublished());

                        modelMessageCount.setUnpublished(fetchCount.getUnpublished());

                        callbackHandler.callback(modelMessageCount);

                    } break;

                    // An unrecognized action type in a successful reply produces no callback.
                    default:
                        break;
                }

            } catch (Throwable e) {
                // Parse failures are only logged, with the timeout flag, and nothing reaches the
                // callback handler, so the listener then waits without a reply.
                log.e(getClass().getSimpleName() +" onResponse [ERROR]: "+"service: "+service+" timeout: "+timeout, e);
            }
        }

    }
}
