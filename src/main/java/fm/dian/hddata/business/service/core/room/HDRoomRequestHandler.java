/*
 * Turns room request messages into serialized core-service requests, sends them to the logic
 * service through HDAgent with a timeout argument of 2500, and turns each reply into an
 * HDRoomModelMessage handed to the caller's callback. request picks one of six builders by action
 * type. Create, update, cancel and password changes become MySQL write queries on the room table
 * (INSERT for create, UPDATE otherwise), lookup by id becomes a MySQL fetch, and search by web
 * address becomes a search request. Every builder wraps its core request in the same HDRequest
 * envelope, carrying a one-byte service type and the sender from HDDataFrom. Search replies are
 * read by HDSearchRoomAgentRequestHandler, which keeps the first room found; all other replies go
 * to HDRoomAgentRequestHandler, which walks the result tables to fill the room and feed the follow
 * and admin caches.
 */
package fm.dian.hddata.business.service.core.room;

import com.google.protobuf.ByteString;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.business.model.HDRoomUserFollow;
import fm.dian.hddata.business.service.core.admin.HDAdminHandler;
import fm.dian.hddata.business.service.core.follow.HDFollowHandler;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.hddata.util.NONEUtil;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.service.core.HDCoreActionType;
import fm.dian.service.core.HDCoreRequest;
import fm.dian.service.core.HDCoreRequestFetchMysql;
import fm.dian.service.core.HDCoreRequestSearchRoom;
import fm.dian.service.core.HDCoreRequestWriteMysql;
import fm.dian.service.core.HDCoreResponse;
import fm.dian.service.core.HDCoreResponseSearchRoom;
import fm.dian.service.core.HDReadQuery;
import fm.dian.service.core.HDResult;
import fm.dian.service.core.HDTable;
import fm.dian.service.core.HDTableRoom;
import fm.dian.service.core.HDTableRoomUserAdmin;
import fm.dian.service.core.HDTableRoomUserFollow;
import fm.dian.service.core.HDWriteQuery;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest;
import fm.dian.service.rpc.HDResponse;
import fm.dian.service.rpc.HDServiceType;

/**
 * Holds no per-request state beyond the logger; each call to request creates its own agent handler
 * carrying that call's callback, so replies are delivered to the callback of the request that
 * produced them.
 */
public class HDRoomRequestHandler extends HDDataChannelSimpleRequestHandler {

    private HDLog log = new HDLog(HDRoomRequestHandler.class);

    public void request(HDDataMessage dataMessage, HDDataChannelCallbackHandler callbackHandler) {

        // Messages of any other type are logged and dropped without calling callbackHandler, so
        // the caller gets no reply at all.
        if(!HDRoomRequestMessage.class.isInstance(dataMessage)) {
            log.e(" Request 收到未知的信息: " + dataMessage);
            return;
        }

        try {
            HDRoomRequestMessage requestModelMessage = (HDRoomRequestMessage) dataMessage;
            // The default reply handler is built before the switch and used for every action
            // except SearchRoom, which replaces it because its reply carries a search extension
            // rather than result tables.
            HDAgentHandler agentHandler = new HDRoomAgentRequestHandler(requestModelMessage.getActionType(), callbackHandler);
            HDRequest.Request request = null;
            switch (requestModelMessage.getActionType()) {
                case CreateRoom:
                    request = createRoom(requestModelMessage);
                    break;
                case UpdateRoom:
                    request = updateRoom(requestModelMessage);
                    break;
                case CancelRoomByRoomId:
                    request = cancelRoom(requestModelMessage);
                    break;
                case SearchRoom:
                    agentHandler = new HDSearchRoomAgentRequestHandler(callbackHandler);
                    request = searchRoom(requestModelMessage);
                    break;
                case GetRoomByRoomId:
                    request = getRoomByRoomId(requestModelMessage);
                    break;
                case UpdatePasswd:
                    request = updatePasswd(requestModelMessage);
                    break;
                // Returning here matters: request is still null, so falling through would fail on
                // request.toByteArray(). As with an unknown message type, no callback is made.
                default:
                    log.e(" Request 收到未知的ActionType: " + requestModelMessage.getActionType());
                    return;
            }

            // 发送请求 走 HDAgentHandler
            HDAgent.request(HDAgent.HDService.HD_SERVICE_LOGIC, request.toByteArray(), agentHandler, 2500);

        } catch (Throwable e) {
            // Any failure while building or sending is only logged and the callback is never
            // invoked. Examples are a null room model in the write builders, or a null field
            // passed straight to a protobuf setter, which throws NullPointerException.
            log.e(" Request [ERROR]: " + e.getMessage(), e);
        }
    }

    /**
     * Keeps the action type so the reply message reports which action it answers, even when the
     * reply itself is empty or fails to parse.
     */
    private final class HDRoomAgentRequestHandler implements HDAgentHandler{

        private HDDataChannelCallbackHandler callbackHandler;
        private HDRoomRequestMessage.HDRoomRequestActionType actionType;
        public HDRoomAgentRequestHandler(HDRoomRequestMessage.HDRoomRequestActionType actionType, HDDataChannelCallbackHandler callbackHandler) {
            this.callbackHandler = callbackHandler;
            this.actionType = actionType;
        }

        /**
         * timeout and rtt are only logged, never branched on; the bytes are parsed as usual, and a
         * parse failure goes to the catch and then the final callback.
         */
        @Override
        public void onResponse(int service, byte[] response, boolean timeout, double rtt) {

            // Created outside the try so a message still reaches the callback after an exception,
            // holding whatever fields were set before the failure.
            HDRoomModelMessage responseModelMessage = new HDRoomModelMessage();

            try {

                // Set first so every callback path, including the early returns and the exception
                // path, carries the action type.
                responseModelMessage.setActionType(this.actionType);

                // Parsing with the protocol's extension registry lets extension fields inside the
                // envelope be read as extensions instead of being kept as unknown fields.
                HDResponse.Response responseMessage = HDResponse.Response.parseFrom(
                        response, HDDataProtocol.getInstance().getRegistry());
                responseModelMessage.setResponseStatus(responseMessage.getResponseStatus());
                log.i(" onResponse: service: " + service + " timeout: " + timeout + " Status: " + responseMessage.getResponseStatus());

                // A non-OK status ends here: the callback gets only the action type and status,
                // with no room.
                if (HDResponse.Response.ResponseStatus.OK != responseMessage.getResponseStatus()) {
                    callbackHandler.callback(responseModelMessage);
                    return;
                }

                // The service response is the raw bytes of a CoreResponse, so it is parsed a
                // second time with the same registry.
                HDCoreResponse.CoreResponse coreResponse = HDCoreResponse.CoreResponse.parseFrom(
                        responseMessage.getServiceResponse().toByteArray(), HDDataProtocol.getInstance().getRegistry());
                log.eNet(" onResponse: %s", coreResponse);

                boolean hasResult = coreResponse.hasResult();
                // A missing result, like an empty table list below, still reaches the caller with
                // status OK but no room set, so callers must not treat OK alone as success.
                if(!hasResult) {
                    log.e(" onResponse [ERROR]: not Result.");
                    callbackHandler.callback(responseModelMessage);
                    return;
                }

                HDResult.Result result = coreResponse.getResult();
                int tableCount = result.getTableCount();
                if(tableCount < 1) {
                    log.e(" onResponse [ERROR]: not Table.");
                    callbackHandler.callback(responseModelMessage);
                    return;
                }

                // These two instances collect the follow and admin rows, while the loop converts
                // each row with a separate new handler instance.
                HDFollowHandler roomUserFollowHandler = new HDFollowHandler();
                HDAdminHandler roomUserAdminHandler = new HDAdminHandler();
                // Tables are handled in order and setRoom overwrites, so if two ROOM tables arrive
                // the later one is kept. Tables with any other name are skipped.
                for (int i=0; i<tableCount; i++) {
                    HDTable.Table table = result.getTable(i);

                    if(HDTable.TableName.ROOM == table.getName()) {
                        HDTableRoom.HDRoom hdRoom = table.getExtension(HDTableRoom.HDRoom.room);
                        // Each ROOM row is converted by a fresh HDRoomHandler; only the last room
                        // converted ends up on the reply.
                        HDRoom roomModel = new HDRoomHandler().initRoomFromHDTableRoom(hdRoom);
                        responseModelMessage.setRoom(roomModel);
                    }
                    else if(HDTable.TableName.ROOM_USER_FOLLOW == table.getName()) {
                        HDTableRoomUserFollow.HDRoomUserFollow hdFollow = table.getExtension(HDTableRoomUserFollow.HDRoomUserFollow.roomUserFollow);
                        HDRoomUserFollow followModel = new HDFollowHandler().initFollowFromHDTableRoomUserFollow(hdFollow);
                        // Follow rows do not go on the reply message; they are only handed to
                        // addFollowCache.
                        roomUserFollowHandler.addFollowCache(followModel);
                    }
                    else if(HDTable.TableName.ROOM_USER_ADMIN == table.getName()) {
                        HDTableRoomUserAdmin.HDRoomUserAdmin hdAdmin = table.getExtension(HDTableRoomUserAdmin.HDRoomUserAdmin.roomUserAdmin);
                        HDRoomUserAdmin adminModel = new HDAdminHandler().initAdminFromHDTableRoomUserAdmin(hdAdmin);
                        // Admin rows are likewise only cached through addAdminCache and never set
                        // on the reply.
                        roomUserAdminHandler.addAdminCache(adminModel);
                    }
                }
            } catch(Throwable e) {
                // An exception partway through the loop is logged and control falls through to the
                // single callback below, so earlier tables may already be applied and cached.
                log.e(" onResponse [ERROR]: service: " + service + " timeout: " + timeout, e);
            }

            // 响应回调
            callbackHandler.callback(responseModelMessage);
        }
    }


    /**
     * Reply handler used only for SearchRoom, so it needs no action type field.
     */
    private final class HDSearchRoomAgentRequestHandler implements HDAgentHandler{

        private HDDataChannelCallbackHandler callbackHandler;
        public HDSearchRoomAgentRequestHandler(HDDataChannelCallbackHandler callbackHandler) {
            this.callbackHandler = callbackHandler;
        }

        @Override
        public void onResponse(int service, byte[] response, boolean timeout, double rtt) {

            HDRoomModelMessage responseModelMessage = new HDRoomModelMessage();
            // The action type is fixed and set before the try, so every callback from this handler
            // reports SearchRoom.
            responseModelMessage.setActionType(HDRoomRequestMessage.HDRoomRequestActionType.SearchRoom);

            try {

                HDResponse.Response responseMessage = HDResponse.Response.parseFrom(
                        response, HDDataProtocol.getInstance().getRegistry());
                responseModelMessage.setResponseStatus(responseMessage.getResponseStatus());
                log.i(" onResponse: service: " + service + " timeout: " + timeout + " Status: " + responseMessage.getResponseStatus());

                // A non-OK status ends here, as in the general handler: only action type and
                // status are returned.
                if (HDResponse.Response.ResponseStatus.OK != responseMessage.getResponseStatus()) {
                    callbackHandler.callback(responseModelMessage);
                    return;
                }

                HDCoreResponse.CoreResponse coreResponse = HDCoreResponse.CoreResponse.parseFrom(
                        responseMessage.getServiceResponse().toByteArray(), HDDataProtocol.getInstance().getRegistry());

                // Search results arrive in the ResponseSearchRoom extension of the CoreResponse,
                // not in result tables. A missing message extension reads as the default instance,
                // whose room count is 0, which leads to the empty-result branch below.
                HDCoreResponseSearchRoom.ResponseSearchRoom responseSearchRoom = coreResponse.getExtension(HDCoreResponseSearchRoom.ResponseSearchRoom.responseSearchRoom);

                log.eNet(" onResponse: %s", coreResponse);
                int roomCount = responseSearchRoom.getRoomCount();
                // An empty search result is reported back with an OK status and no room.
                if(roomCount < 1) {
                    log.e(" onResponse [ERROR]: not Room.");
                    callbackHandler.callback(responseModelMessage);
                    return;
                }

                // Only the first match is used. If three rooms come back, room 0 reaches the
                // caller and the other two are dropped.
                HDTableRoom.HDRoom hdRoom = responseSearchRoom.getRoom(0);
                HDRoom roomModel = new HDRoomHandler().initRoomFromHDTableRoom(hdRoom);
                responseModelMessage.setRoom(roomModel);

            } catch(Throwable e) {
                log.e(" onResponse [ERROR]: service: " + service + " timeout: " + timeout, e);
            }

            // 响应回调
            callbackHandler.callback(responseModelMessage);
        }
    }

    /**
     * Cancels a room by updating its row rather than deleting it. The row message carries the room
     * id and IS_CANCELED set to true, and addColumns lists exactly those two fields.
     */
    private HDRequest.Request cancelRoom(HDRoomRequestMessage requestModelMessage) {
        HDFrom.From from = new HDDataFrom().getFrom();

        HDTableRoom.HDRoom hdRoomRequest = HDTableRoom.HDRoom.newBuilder()
                .setId(requestModelMessage.getRoomId())
                .setIsCanceled(true)
                .addColumns(HDTableRoom.HDRoom.ColumnName.ID)
                .addColumns(HDTableRoom.HDRoom.ColumnName.IS_CANCELED)
                .build();

        // The room row travels as the room extension on a table named ROOM. The reply handler
        // reads tables back the same way: by name, then by extension.
        HDTable.Table table = HDTable.Table.newBuilder()
                .setName(HDTable.TableName.ROOM)
                .setExtension(HDTableRoom.HDRoom.room, hdRoomRequest)
                .build();

        // UPDATE rather than INSERT, so the write targets the existing row identified by the id
        // that is set and listed above.
        HDWriteQuery.WriteQuery writeQuery = HDWriteQuery.WriteQuery.newBuilder()
                .setTable(table)
                .setOperator(HDWriteQuery.WriteQuery.OperatorType.UPDATE)
                .build();

        HDCoreRequestWriteMysql.RequestWriteMysql requestWriteMysql = HDCoreRequestWriteMysql.RequestWriteMysql.newBuilder()
                .setWriteQuery(writeQuery)
                .build();

        // WRITE_MYSQL must match the extension attached; the request builders here pair each
        // action type with its own extension.
        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder()
                .setCoreActionType(HDCoreActionType.CoreActionType.WRITE_MYSQL)
                .setExtension(HDCoreRequestWriteMysql.RequestWriteMysql.requestWriteMysql, requestWriteMysql)
                .build();

        log.eNet(" request: %s", coreRequest);

        // The envelope's service type is the one-byte encoding of CORE_VALUE, and the service
        // request is the serialized core request. from comes from a new HDDataFrom on every call.
        HDRequest.Request request = HDRequest.Request.newBuilder()
                .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)))
                .setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()))
                .setFrom(from)
                .build();
        return request;
    }

    /**
     * Sends the room's id, avatar, name, web address and description as an UPDATE. Avatar and
     * description pass through NONEUtil.toNone first, while name and webaddr go straight to
     * protobuf setters, which throw NullPointerException on null; that exception ends in request's
     * catch with no callback.
     */
    private HDRequest.Request updateRoom(HDRoomRequestMessage requestModelMessage) {
        HDFrom.From from = new HDDataFrom().getFrom();
        HDRoom roomModel = requestModelMessage.getRoom();
        NONEUtil noneUtil = new NONEUtil();
        HDTableRoom.HDRoom hdRoom = HDTableRoom.HDRoom.newBuilder()
                .setId(roomModel.roomId)
                .setAvatar(noneUtil.toNone(roomModel.avatar))
                .setName(roomModel.name)
                .setWebaddr(roomModel.webaddr)
                .setDescription(noneUtil.toNone(roomModel.description))
                .addColumns(HDTableRoom.HDRoom.ColumnName.ID)
                .addColumns(HDTableRoom.HDRoom.ColumnName.AVATAR)
                .addColumns(HDTableRoom.HDRoom.ColumnName.NAME)
                .addColumns(HDTableRoom.HDRoom.ColumnName.WEBADDR)
                .addColumns(HDTableRoom.HDRoom.ColumnName.DESCRIPTION)
                .build();

        // Same table wrapping as cancelRoom; only the row content and listed columns differ.
        HDTable.Table table = HDTable.Table.newBuilder()
                .setName(HDTable.TableName.ROOM)
                .setExtension(HDTableRoom.HDRoom.room, hdRoom)
                .build();

        HDWriteQuery.WriteQuery writeQuery = HDWriteQuery.WriteQuery.newBuilder()
                .setTable(table)
                .setOperator(HDWriteQuery.WriteQuery.OperatorType.UPDATE)
                .build();

        HDCoreRequestWriteMysql.RequestWriteMysql requestWriteMysql = HDCoreRequestWriteMysql.RequestWriteMysql.newBuilder()
                .setWriteQuery(writeQuery)
                .build();

        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder()
                .setCoreActionType(HDCoreActionType.CoreActionType.WRITE_MYSQL)
                .setExtension(HDCoreRequestWriteMysql.RequestWriteMysql.requestWriteMysql, requestWriteMysql)
                .build();

        log.eNet(" request: %s", coreRequest);

        HDRequest.Request request = HDRequest.Request.newBuilder()
                .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)))
                .setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()))
                .setFrom(from)
                .build();
        return request;
    }

    /**
     * Updates only the access settings: id, auth type and password. Both values pass through
     * NONEUtil.toNone, and the three fields are listed as columns.
     */
    private HDRequest.Request updatePasswd(HDRoomRequestMessage requestModelMessage) {
        HDFrom.From from = new HDDataFrom().getFrom();
        HDRoom roomModel = requestModelMessage.getRoom();
        NONEUtil noneUtil = new NONEUtil();
        HDTableRoom.HDRoom hdRoom = HDTableRoom.HDRoom.newBuilder()
                .setId(roomModel.roomId)
                .setAuthType(noneUtil.toNone(roomModel.authType))
                .setPasswd(noneUtil.toNone(roomModel.passwd))
                .addColumns(HDTableRoom.HDRoom.ColumnName.ID)
                .addColumns(HDTableRoom.HDRoom.ColumnName.AUTH_TYPE)
                .addColumns(HDTableRoom.HDRoom.ColumnName.PASSWD)
                .build();

        HDTable.Table table = HDTable.Table.newBuilder()
                .setName(HDTable.TableName.ROOM)
                .setExtension(HDTableRoom.HDRoom.room, hdRoom)
                .build();

        // An UPDATE write keyed by the room id, like updateRoom and cancelRoom.
        HDWriteQuery.WriteQuery writeQuery = HDWriteQuery.WriteQuery.newBuilder()
                .setTable(table)
                .setOperator(HDWriteQuery.WriteQuery.OperatorType.UPDATE)
                .build();

        HDCoreRequestWriteMysql.RequestWriteMysql requestWriteMysql = HDCoreRequestWriteMysql.RequestWriteMysql.newBuilder()
                .setWriteQuery(writeQuery)
                .build();

        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder()
                .setCoreActionType(HDCoreActionType.CoreActionType.WRITE_MYSQL)
                .setExtension(HDCoreRequestWriteMysql.RequestWriteMysql.requestWriteMysql, requestWriteMysql)
                .build();

        log.eNet(" request: %s", coreRequest);

        HDRequest.Request request = HDRequest.Request.newBuilder()
                .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)))
                .setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()))
                .setFrom(from)
                .build();
        return request;
    }

    /**
     * Declared to throw because ByteString.copyFrom(String, String) throws
     * UnsupportedEncodingException for an unknown charset name; any such failure is caught and
     * logged in request.
     */
    private HDRequest.Request searchRoom(HDRoomRequestMessage requestModelMessage) throws Throwable {

        HDFrom.From from = new HDDataFrom().getFrom();

        // The web address is sent as its UTF-8 bytes, not as a string field. A null web address
        // fails here, before anything is sent.
        HDCoreRequestSearchRoom.RequestSearchRoom requestSearchRoom = HDCoreRequestSearchRoom.RequestSearchRoom.newBuilder()
                .setWebaddr(ByteString.copyFrom(requestModelMessage.getWebaddr(), "UTF-8"))
                .build();

        // Uses SEARCH_ROOM with its own extension, which is why request swaps in the search reply
        // handler for this action.
        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder()
                .setCoreActionType(HDCoreActionType.CoreActionType.SEARCH_ROOM)
                .setExtension(HDCoreRequestSearchRoom.RequestSearchRoom.requestSearchRoom, requestSearchRoom)
                .build();

        log.eNet(" request: %s", coreRequest);

        HDRequest.Request request = HDRequest.Request.newBuilder()
                .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)))
                .setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()))
                .setFrom(from)
                .build();
        return request;
    }

    /**
     * Inserts a new room with avatar, name and description only. No id or web address is set or
     * listed here, unlike updateRoom.
     */
    private HDRequest.Request createRoom(HDRoomRequestMessage requestModelMessage) {
        HDFrom.From from = new HDDataFrom().getFrom();
        HDRoom roomModel = requestModelMessage.getRoom();
        NONEUtil noneUtil = new NONEUtil();
        HDTableRoom.HDRoom hdRoom = HDTableRoom.HDRoom.newBuilder()
                .setAvatar(noneUtil.toNone(roomModel.avatar))
                .setName(roomModel.name)
                .setDescription(noneUtil.toNone(roomModel.description))
                .addColumns(HDTableRoom.HDRoom.ColumnName.AVATAR)
                .addColumns(HDTableRoom.HDRoom.ColumnName.NAME)
                .addColumns(HDTableRoom.HDRoom.ColumnName.DESCRIPTION)
                .build();

        HDTable.Table table = HDTable.Table.newBuilder()
                .setName(HDTable.TableName.ROOM)
                .setExtension(HDTableRoom.HDRoom.room, hdRoom)
                .build();

        // INSERT is the only write operator used apart from UPDATE in these builders.
        HDWriteQuery.WriteQuery writeQuery = HDWriteQuery.WriteQuery.newBuilder()
                .setTable(table)
                .setOperator(HDWriteQuery.WriteQuery.OperatorType.INSERT)
                .build();

        HDCoreRequestWriteMysql.RequestWriteMysql requestWriteMysql = HDCoreRequestWriteMysql.RequestWriteMysql.newBuilder()
                .setWriteQuery(writeQuery)
                .build();

        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder()
                .setCoreActionType(HDCoreActionType.CoreActionType.WRITE_MYSQL)
                .setExtension(HDCoreRequestWriteMysql.RequestWriteMysql.requestWriteMysql, requestWriteMysql)
                .build();

        log.eNet(" request: %s", coreRequest);

        HDRequest.Request request = HDRequest.Request.newBuilder()
                .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)))
                .setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()))
                .setFrom(from)
                .build();
        return request;
    }

    /**
     * Reads a room by id through FETCH_MYSQL. The read query carries the room id and a ROOM table
     * holding only its name, with no row or columns.
     */
    private HDRequest.Request getRoomByRoomId(HDRoomRequestMessage requestModelMessage) {
        HDFrom.From from = new HDDataFrom().getFrom();

        HDTable.Table table = HDTable.Table.newBuilder()
                .setName(HDTable.TableName.ROOM)
                .build();
        // The id goes on the read query itself, not on a row message as in the write builders. The
        // reply may contain follow and admin tables besides the room, and the general handler
        // caches those.
        HDReadQuery.ReadQuery readQuery = HDReadQuery.ReadQuery.newBuilder()
                .setRoomId(requestModelMessage.getRoomId())
                .setTable(table)
                .build();
        HDCoreRequestFetchMysql.RequestFetchMysql requestFetchMysql = HDCoreRequestFetchMysql.RequestFetchMysql.newBuilder()
                .setReadQuery(readQuery)
                .build();
        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder()
                .setCoreActionType(HDCoreActionType.CoreActionType.FETCH_MYSQL)
                .setExtension(HDCoreRequestFetchMysql.RequestFetchMysql.requestFetchMysql, requestFetchMysql)
                .build();

        log.eNet(" request: %s", coreRequest);

        HDRequest.Request request = HDRequest.Request.newBuilder()
                .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)))
                .setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()))
                .setFrom(from)
                .build();
        return request;
    }

    /**
     * Encodes the service type sent in every outgoing request as a single-byte array; all builders
     * here pass CORE_VALUE.
     */
    public byte[] intToByte(int i) {
        byte[] bytes = new byte[1];
        // Keeps only the low 8 bits, so values outside 0–255 wrap silently. For example, 0x1FF
        // becomes 0xFF and -1 also becomes 0xFF, so a service type value must fit in one byte to
        // be sent unchanged.
        bytes[0] = (byte) (0xff & i);
        return bytes;
    }
}
