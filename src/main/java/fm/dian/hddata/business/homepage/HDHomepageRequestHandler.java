/*
 * Turns an HDHomepageRequestMessage into a protobuf Request for either the room list or the
 * banner. The request is sent through HDAgent to the logic service with a value of 2500 as the
 * last argument. The inner agent handler then parses the reply into an HDHomepageModelMessage and
 * passes it to the callback handler. The cache decision is made when the request is sent: banners
 * and room lists at offset 0 are cached. That decision travels inside the agent handler and ends
 * up on the model message. Parsing uses the HDDataProtocol extension registry, and the conversion
 * of records into models is delegated to HDHomepageHandler.
 */
package fm.dian.hddata.business.homepage;

import com.google.protobuf.ByteString;

import fm.dian.hddata.business.model.HDBanner;
import fm.dian.hddata.business.model.HDRoomStatus;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.service.homepage.HDHomepageActionType.HomepageActionType;
import fm.dian.service.homepage.HDHomepageBanner.HomepageBanner;
import fm.dian.service.homepage.HDHomepageRequest.HomepageRequest;
import fm.dian.service.homepage.HDHomepageRequestBanner.RequestBanner;
import fm.dian.service.homepage.HDHomepageRequestRoomList.RequestRoomList;
import fm.dian.service.homepage.HDHomepageResponse.HomepageResponse;
import fm.dian.service.homepage.HDHomepageResponseBanner.ResponseBanner;
import fm.dian.service.homepage.HDHomepageResponseRoomList.ResponseRoomList;
import fm.dian.service.homepage.HDHomepageRoomStatus.HomepageRoomStatus;
import fm.dian.service.rpc.HDFrom.From;
import fm.dian.service.rpc.HDRequest.Request;
import fm.dian.service.rpc.HDResponse.Response;
import fm.dian.service.rpc.HDServiceType;

import java.util.ArrayList;
import java.util.List;

public class HDHomepageRequestHandler extends HDDataChannelSimpleRequestHandler {

    private HDLog log = new HDLog(HDHomepageRequestHandler.class);

    /**
     * One instance is created for each send, so every reply carries the cache flag and callback of
     * its own request.
     */
    private final class HDHomepageAgentRequestHandler implements HDAgentHandler {

        private boolean cache;
        private HDDataChannelCallbackHandler callbackHandler;

        public HDHomepageAgentRequestHandler(boolean cache,
                        HDDataChannelCallbackHandler callbackHandler) {
            this.cache = cache;
            this.callbackHandler = callbackHandler;
        }

        @Override
        public void onResponse(int service, byte[] response, boolean timeout, double rtt) {

            HDHomepageModelMessage modelMessage = new HDHomepageModelMessage();

            // The cache flag is set before parsing, so even a failed or rejected reply reports it.
            modelMessage.setCache(this.cache);

            try {
                // The registry is passed so that extension fields, such as the room-list and
                // banner payloads, can be read. The timeout and rtt values are only logged.
                Response resp = Response.parseFrom(response,
                        HDDataProtocol.getInstance().getRegistry());

                modelMessage.setResponseStatus(resp.getResponseStatus());

                log.i(" onResponse: service: "+service
                        + " timeout: " + timeout
                        + " Status: " + resp.getResponseStatus());

                // A non-OK status skips body parsing; the message then has no action type, so its
                // isNull reports true and its parcel holds only the status.
                if (Response.ResponseStatus.OK != resp.getResponseStatus()) {
                    callbackHandler.callback(modelMessage);
                    return;
                }

                // The service response bytes inside the Response envelope hold a second, nested
                // HomepageResponse.
                HomepageResponse homepageResponse = HomepageResponse.parseFrom(
                        resp.getServiceResponse().toByteArray(), HDDataProtocol.getInstance().getRegistry());

                log.eNet(" onResponse: %s", homepageResponse);

                modelMessage.setActionType(homepageResponse.getHomepageActionType());
                HDHomepageHandler handler = new HDHomepageHandler();

                // Any action type other than these two leaves both lists null.
                switch (homepageResponse.getHomepageActionType()) {

                    case ROOM_LIST:
                        //get data
                        List<HDRoomStatus> rooms = new ArrayList<HDRoomStatus>();
                        // getExtension reads the typed payload attached to HomepageResponse. The
                        // loop converts each element in order, so the list keeps the server's
                        // ordering.
                        ResponseRoomList responseRoomList = homepageResponse.getExtension(ResponseRoomList.responseRoomList);
                        int count = responseRoomList.getHomepageRoomStatusCount();
                        for (int i = 0; i < count; i++) {
                            HomepageRoomStatus status = responseRoomList.getHomepageRoomStatus(i);
                            HDRoomStatus roomStatus = handler.initRoomStatusFromHDHomepageRoomStatus(status);
                            rooms.add(roomStatus);
                        }
                        modelMessage.setRooms(rooms);
                        break;
                    case BANNER:
                        //get data
                        List<HDBanner> banners = new ArrayList<HDBanner>();
                        ResponseBanner responseBanner = homepageResponse.getExtension(ResponseBanner.responseBanner);
                        // A count of 0 produces an empty list that is not null, so isNull stays
                        // false for BANNER.
                        int bannerCount = responseBanner.getHomepageBannerCount();
                        for (int i = 0; i < bannerCount; i++) {
                            HomepageBanner banner = responseBanner.getHomepageBanner(i);
                            HDBanner hdBanner = handler.initBannerFromHDHomepageBanner(banner);
                            banners.add(hdBanner);
                        }
                        modelMessage.setBanners(banners);
                        break;
                }

            } catch (Throwable e) {
                // After a parse error, control falls through to the callback with a partly filled
                // message. For example, if the nested parse fails after an OK status, the message
                // has status OK but no action type or list.
                log.e(" onResponse [ERROR]: service: "+service
                        + " timeout: " + timeout, e);
            }

            callbackHandler.callback(modelMessage);
        }
    }

    @Override
    public void request(HDDataMessage requestMessage,
            final HDDataChannelCallbackHandler callbackHandler) {

        //check requestMessage
        if (!HDHomepageRequestMessage.class.isInstance(requestMessage)) {
            log.e(" Request 收到未知的信息: "+requestMessage);
            return;
        }

        try {
            //变量
            HDHomepageRequestMessage homepageRequestMessage =
                    (HDHomepageRequestMessage) requestMessage;
            Request agentRequest = null;
            // The flag starts true, so banners and the first room-list page are marked for
            // caching. For example, offset 0 keeps it true, while offset 20 sets it false.
            boolean cache = true;

            log.eNet("homepage request requestRoomList: %s",
                    "offset="+
                    homepageRequestMessage.getOffset()+"=||="+homepageRequestMessage.getLimit());

            //解析并初始化request
            switch (homepageRequestMessage.getActionType()) {
                case ROOM_LIST:
                    //只缓存第一页
                    if (homepageRequestMessage.getOffset() != 0) {
                        cache = false;
                    }
                    agentRequest = roomList(homepageRequestMessage);
                    break;
                case BANNER:
                    agentRequest = banner(homepageRequestMessage);
                    break;
                // An unknown action type is logged and nothing is sent; agentRequest would still
                // be null at this point.
                default:
                    log.e(" Request 收到未知的ActionType: "+homepageRequestMessage.getActionType());
                    return;
            }

            //发送
            HDAgent.request(HDAgent.HDService.HD_SERVICE_LOGIC,
                            agentRequest.toByteArray(),
                            new HDHomepageAgentRequestHandler(cache, callbackHandler),
                            2500);

        } catch (Throwable e) {
            // Errors from building or sending are only logged; the callback handler is not called.
            log.e(" Request [ERROR]: "+e.getMessage(), e);
        }
    }

    /**
     * Builds three nested layers: a RequestRoomList extension inside a HomepageRequest. The
     * HomepageRequest bytes then go into a Request envelope together with a one-byte service type
     * and the sender's From.
     */
    private Request roomList(HDHomepageRequestMessage homepageRequestMessage) throws Throwable {

        From from = new HDDataFrom().getFrom();

        //初始化数据
        RequestRoomList requestRoomList =
                RequestRoomList.newBuilder()
                        .setOffset(homepageRequestMessage.getOffset())
                        .setLimit(homepageRequestMessage.getLimit())
                        .build();

        log.eNet("homepage request requestRoomList: %s",
                "offset="+
                homepageRequestMessage.getOffset()+"=="+homepageRequestMessage.getLimit());

        HomepageRequest homepageRequest =
                HomepageRequest.newBuilder()
                        .setHomepageActionType(HomepageActionType.ROOM_LIST)
                        .setExtension(RequestRoomList.requestRoomList, requestRoomList).build();

        log.eNet("homepage request homepageRequest: %s", homepageRequest);

        // The service type field is the single byte produced by intToByte.
        return Request.newBuilder()
                .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.HOMEPAGE_VALUE)))
                .setServiceRequest(ByteString.copyFrom(homepageRequest.toByteArray()))
                .setFrom(from)
                .build();
    }

    /**
     * A banner request has no fields of its own; only the empty RequestBanner extension and the
     * action type tell the service what is wanted.
     */
    private Request banner(HDHomepageRequestMessage homepageRequestMessage) {

        From from = new HDDataFrom().getFrom();

        RequestBanner banner = RequestBanner.newBuilder().build();

        HomepageRequest homepageRequest =
                HomepageRequest.newBuilder()
                    .setHomepageActionType(HomepageActionType.BANNER)
                    .setExtension(RequestBanner.requestBanner, banner)
                    .build();
        log.eNet(" request: %s", homepageRequest);
        return Request.newBuilder()
                .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.HOMEPAGE_VALUE)))
                .setServiceRequest(ByteString.copyFrom(homepageRequest.toByteArray()))
                .setFrom(from)
                .build();
    }

    /**
     * Keeps only the low 8 bits of the int as a one-byte array: 5 gives {5}, and 300 gives {44}
     * because 300 minus 256 is 44.
     */
    public byte[] intToByte(int i) {
        byte[] targets = new byte[1];
        targets[0] = (byte) i;
        return targets;
    }
}
