/*
 * Turns an ignore request into a protobuf request for the core service, sends it through HDAgent
 * to the logic service, and turns the reply into an HDIgnoreModelMessage for the caller's
 * callback. request picks a builder by action type: a room fetch that reads the room's ignore rows
 * and chains a room query and a user query, or an insert or a delete of one room-user ignore row.
 * The inner agent handler carries the action type, room id and callback from the send to the
 * reply. When request logs and returns before sending, no callback is made.
 */
package fm.dian.hddata.business.service.core.ignore;

import com.google.protobuf.ByteString;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserIgnore;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.room.HDRoomHandler;
import fm.dian.hddata.business.service.core.user.HDUserHandler;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.service.core.HDCoreActionType;
import fm.dian.service.core.HDCoreRequest;
import fm.dian.service.core.HDCoreRequestFetchMysql;
import fm.dian.service.core.HDCoreRequestWriteMysql;
import fm.dian.service.core.HDCoreResponse;
import fm.dian.service.core.HDReadQuery;
import fm.dian.service.core.HDResult;
import fm.dian.service.core.HDTable;
import fm.dian.service.core.HDTableRoom;
import fm.dian.service.core.HDTableRoomUserIgnore;
import fm.dian.service.core.HDTableUser;
import fm.dian.service.core.HDWriteQuery;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest;
import fm.dian.service.rpc.HDResponse;
import fm.dian.service.rpc.HDServiceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request built here wraps a core request with the service type as one byte (see intToByte)
 * and the sender from HDDataFrom.
 */
public class HDIgnoreRequestHandler extends HDDataChannelSimpleRequestHandler {

    private HDLog log = new HDLog(HDIgnoreRequestHandler.class);
    
    /**
     * Builds the request for the message's action type and sends it with a timeout argument of
     * 2500; the reply arrives later in HDIgnoreAgentRequestHandler.onResponse.
     */
    @Override
    public void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler) {

        // A message of another type is logged and dropped, and the callback is not called.
        if(!HDIgnoreRequestMessage.class.isInstance(requestMessage)){
            log.e(" Request 收到未知的信息: " + requestMessage);
            return;
        }

        try{
            HDIgnoreRequestMessage ignoreRequestMessage = (HDIgnoreRequestMessage)requestMessage;
            HDRequest.Request request = null;
            // Stays 0 for AddIgnore and CancelIgnore, so only the fetch path puts a real room id
            // into the reply's model message.
            long roomId = 0;
            // A message whose action type was never set makes the switch throw
            // NullPointerException, which the catch below logs without calling back.
            HDIgnoreRequestMessage.HDIgnoreRequestActionType actionType = ignoreRequestMessage.getActionType();
            switch(actionType){
                case GetIgnoreByRoomId:
                    request = getIgnoreByRoomId(ignoreRequestMessage);
                    roomId = ignoreRequestMessage.getRoomId();
                    break;
                case AddIgnore:
                    request = addIgnore(ignoreRequestMessage);
                    break;
                case CancelIgnore:
                    request = cancelIgnore(ignoreRequestMessage);
                    break;
                default:
                    log.e(" Request 收到未知的ActionType: " + ignoreRequestMessage.getActionType());
                    return;
            }

            // 发包给HDLogic
            HDAgent.request(HDAgent.HDService.HD_SERVICE_LOGIC, request.toByteArray(),
                    new HDIgnoreAgentRequestHandler(ignoreRequestMessage.getActionType(), roomId, callbackHandler), 2500);
        }
        catch(Throwable e){
            // Catches any failure while building or sending; the callback is not called in this
            // case either.
            log.e(" Request [ERROR]: " + e.getMessage(), e);
        }
    }


    /**
     * Reads ROOM_USER_IGNORE rows for the room (foreign key type ROOM) and chains two next
     * queries: the ROOM row for the same id and USER rows. onResponse reads the ignore rows from
     * the top result and rooms and users from the next results.
     */
    private HDRequest.Request getIgnoreByRoomId(HDIgnoreRequestMessage ignoreRequestMessage){
        HDFrom.From from = new HDDataFrom().getFrom();

        HDTable.Table tableUser = HDTable.Table.newBuilder().setName(HDTable.TableName.USER).build();
        HDTable.Table tableRoom = HDTable.Table.newBuilder().setName(HDTable.TableName.ROOM).build();
        HDTable.Table table = HDTable.Table.newBuilder().setName(HDTable.TableName.ROOM_USER_IGNORE).build();

        // The user query has no id of its own, only the USER foreign-key type.
        HDReadQuery.ReadQuery readQueryUser = HDReadQuery.ReadQuery.newBuilder().setTable(tableUser).setForeignKeyType(HDReadQuery.ReadQuery.ForeignKeyType.USER).build();
        HDReadQuery.ReadQuery readQueryRoom = HDReadQuery.ReadQuery.newBuilder().setRoomId(ignoreRequestMessage.getRoomId()).setTable(tableRoom).build();
        HDReadQuery.ReadQuery readQuery = HDReadQuery.ReadQuery.newBuilder().setRoomId(ignoreRequestMessage.getRoomId()).setTable(table).setForeignKeyType(HDReadQuery.ReadQuery.ForeignKeyType.ROOM)
                .addNextQuery(readQueryRoom).addNextQuery(readQueryUser).build();

        HDCoreRequestFetchMysql.RequestFetchMysql fetchMysql = HDCoreRequestFetchMysql.RequestFetchMysql.newBuilder().setReadQuery(readQuery).build();
        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder().setCoreActionType(HDCoreActionType.CoreActionType.FETCH_MYSQL)
                .setExtension(HDCoreRequestFetchMysql.RequestFetchMysql.requestFetchMysql, fetchMysql).build();
        log.eNet(" request: %s", coreRequest);

        // The core request is serialized into serviceRequest, and the service type goes in as the
        // single low byte of CORE_VALUE.
        HDRequest.Request request = HDRequest.Request.newBuilder().setServiceType(ByteString.copyFrom(this.intToByte(HDServiceType.ServiceType.CORE_VALUE))).setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray())).setFrom(from).build();

        return request;
    }

    /**
     * Builds a WRITE_MYSQL INSERT of one ROOM_USER_IGNORE row holding the room and user ids, with
     * ROOM_ID and USER_ID listed as its columns.
     */
    private HDRequest.Request addIgnore(HDIgnoreRequestMessage ignoreRequestMessage){
        HDFrom.From from = new HDDataFrom().getFrom();

        HDTableRoomUserIgnore.HDRoomUserIgnore ignore =
                HDTableRoomUserIgnore.HDRoomUserIgnore.newBuilder().setRoomId(ignoreRequestMessage.getRoomId()).setUserId(ignoreRequestMessage.getUserId())
                .addColumns(HDTableRoomUserIgnore.HDRoomUserIgnore.ColumnName.ROOM_ID).addColumns(HDTableRoomUserIgnore.HDRoomUserIgnore.ColumnName.USER_ID).build();

        HDTable.Table table = HDTable.Table.newBuilder().setName(HDTable.TableName.ROOM_USER_IGNORE)
                .setExtension(HDTableRoomUserIgnore.HDRoomUserIgnore.roomUserIgnore, ignore).build();

        HDWriteQuery.WriteQuery writeQuery = HDWriteQuery.WriteQuery.newBuilder().setTable(table)
                .setOperator(HDWriteQuery.WriteQuery.OperatorType.INSERT).build();

        HDCoreRequestWriteMysql.RequestWriteMysql writeMysql = HDCoreRequestWriteMysql.RequestWriteMysql.newBuilder().setWriteQuery(writeQuery).build();

        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder().setCoreActionType(HDCoreActionType.CoreActionType.WRITE_MYSQL)
                .setExtension(HDCoreRequestWriteMysql.RequestWriteMysql.requestWriteMysql, writeMysql).build();
        log.eNet(" request: %s", coreRequest);

        HDRequest.Request request = HDRequest.Request.newBuilder().setServiceType(ByteString.copyFrom(this.intToByte(HDServiceType.ServiceType.CORE_VALUE))).setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray())).setFrom(from).build();

        return request;
    }

    /**
     * Same row as addIgnore, but with the DELETE operator.
     */
    private HDRequest.Request cancelIgnore(HDIgnoreRequestMessage ignoreRequestMessage){
        HDFrom.From from = new HDDataFrom().getFrom();

        HDTableRoomUserIgnore.HDRoomUserIgnore ignore =
                HDTableRoomUserIgnore.HDRoomUserIgnore.newBuilder().setRoomId(ignoreRequestMessage.getRoomId()).setUserId(ignoreRequestMessage.getUserId())
                .addColumns(HDTableRoomUserIgnore.HDRoomUserIgnore.ColumnName.ROOM_ID).addColumns(HDTableRoomUserIgnore.HDRoomUserIgnore.ColumnName.USER_ID).build();

        HDTable.Table table = HDTable.Table.newBuilder().setName(HDTable.TableName.ROOM_USER_IGNORE)
                .setExtension(HDTableRoomUserIgnore.HDRoomUserIgnore.roomUserIgnore, ignore).build();

        HDWriteQuery.WriteQuery writeQuery = HDWriteQuery.WriteQuery.newBuilder().setTable(table)
                .setOperator(HDWriteQuery.WriteQuery.OperatorType.DELETE).build();

        HDCoreRequestWriteMysql.RequestWriteMysql writeMysql = HDCoreRequestWriteMysql.RequestWriteMysql.newBuilder().setWriteQuery(writeQuery).build();

        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder().setCoreActionType(HDCoreActionType.CoreActionType.WRITE_MYSQL)
                .setExtension(HDCoreRequestWriteMysql.RequestWriteMysql.requestWriteMysql, writeMysql).build();
        log.eNet(" request: %s", coreRequest);

        HDRequest.Request request = HDRequest.Request.newBuilder().setServiceType(ByteString.copyFrom(this.intToByte(HDServiceType.ServiceType.CORE_VALUE))).setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray())).setFrom(from).build();

        return request;
    }


    // **************************************************************************************************************//
    //                                            Response Handler                                                   //
    // **************************************************************************************************************//
    private final class HDIgnoreAgentRequestHandler implements HDAgentHandler{
        /**
         * Captured at send time and copied into every model message; roomId is 0 unless the action
         * is GetIgnoreByRoomId.
         */
        private HDIgnoreRequestMessage.HDIgnoreRequestActionType actionType;
        private HDDataChannelCallbackHandler callbackHandler;
        private long roomId;
        public HDIgnoreAgentRequestHandler(HDIgnoreRequestMessage.HDIgnoreRequestActionType actionType, long roomId, HDDataChannelCallbackHandler callbackHandler){
            this.actionType = actionType;
            this.roomId = roomId;
            this.callbackHandler = callbackHandler;
        }
        /**
         * Each path ends in exactly one callback, either an early return after one or the call at
         * the end. The timeout flag is only logged here; a reply that fails to parse lands in the
         * catch.
         */
        @Override
        public void onResponse(int service, byte[] response, boolean timeout, double rtt) {

            // Made before the try, so even a failed parse still sends the action type and room id
            // to the callback.
            HDIgnoreModelMessage modelMessage = new HDIgnoreModelMessage();
            modelMessage.setActionType(actionType);
            modelMessage.setRoomId(roomId);
            try{
                HDResponse.Response resp = HDResponse.Response.parseFrom(response, HDDataProtocol.getInstance().getRegistry());

                modelMessage.setResponseStatus(resp.getResponseStatus());
                log.i(" onResponse: service: " + service + " timeout: " + timeout + " Status: " + resp.getResponseStatus());

                // A status other than OK sends back only the status, action type and room id.
                if(HDResponse.Response.ResponseStatus.OK != resp.getResponseStatus()){
                    callbackHandler.callback(modelMessage);
                    return;
                }

                HDCoreResponse.CoreResponse coreResponse = HDCoreResponse.CoreResponse.parseFrom(resp.getServiceResponse().toByteArray(), HDDataProtocol.getInstance().getRegistry());
                log.eNet(" onResponse: %s", coreResponse);

                boolean hasResult = coreResponse.hasResult();
                // A core response without a result is sent on with no ignore, room or user data.
                if(!hasResult) {
                    log.e(" onResponse [ERROR]: not Result.");
                    callbackHandler.callback(modelMessage);
                    return;
                }

                HDResult.Result result = coreResponse.getResult();
                HDIgnoreHandler ignoreHandler = new HDIgnoreHandler();
                // Add and cancel read only the first table. An empty result makes getTable(0)
                // throw; the catch logs it, and the callback at the end still runs. A first table
                // of another name leaves the ignore unset.
                if(HDIgnoreRequestMessage.HDIgnoreRequestActionType.AddIgnore == actionType || HDIgnoreRequestMessage.HDIgnoreRequestActionType.CancelIgnore == actionType ){
                    HDTable.Table table = result.getTable(0);
                    if(HDTable.TableName.ROOM_USER_IGNORE == table.getName()) {
                        HDTableRoomUserIgnore.HDRoomUserIgnore ignore = table.getExtension(HDTableRoomUserIgnore.HDRoomUserIgnore.roomUserIgnore);
                        HDRoomUserIgnore ignoreModel = ignoreHandler.initIgnoreFromHDTableRoomUserIgnore(ignore);
                        modelMessage.setIgnore(ignoreModel);
                    }

                    callbackHandler.callback(modelMessage);
                    return;
                }

                // The fetch path keeps every ROOM_USER_IGNORE table and skips tables with other
                // names.
                int tableCount = result.getTableCount();
                List<HDRoomUserIgnore> ignores = new ArrayList<HDRoomUserIgnore>();
                for(int i=0; i<tableCount; i++) {
                    HDTable.Table table = result.getTable(i);
                    if(HDTable.TableName.ROOM_USER_IGNORE == table.getName()) {
                        HDTableRoomUserIgnore.HDRoomUserIgnore ignore = table.getExtension(HDTableRoomUserIgnore.HDRoomUserIgnore.roomUserIgnore);
                        HDRoomUserIgnore ignoreModel = ignoreHandler.initIgnoreFromHDTableRoomUserIgnore(ignore);
                        ignores.add(ignoreModel);
                    }
                }
                // Set before the next-result check, so a reply with no next results still delivers
                // its ignores, but no rooms or users.
                modelMessage.setIgnores(ignores);

                int nextResultCount = result.getNextResultCount();
                if(nextResultCount<1){
                    log.e(" onResponse [ERROR]: not NextResult.");
                    callbackHandler.callback(modelMessage);
                    return;
                }

                HDRoomHandler roomHandler = new HDRoomHandler();
                HDUserHandler userHandler = new HDUserHandler();
                List<HDRoom> rooms = new ArrayList<HDRoom>();
                List<HDUser> users = new ArrayList<HDUser>();
                // Walks every table of every next result. ROOM tables become rooms, USER tables
                // become users, and other names are skipped. The lists follow reply order and are
                // not matched to the ignores.
                for(int i=0; i<nextResultCount; i++){
                    HDResult.Result nextResult = result.getNextResult(i);
                    int nextTableCount = nextResult.getTableCount();
                    for(int j=0; j<nextTableCount; j++){
                        HDTable.Table t = nextResult.getTable(j);
                        if(HDTable.TableName.ROOM == t.getName()){
                            HDTableRoom.HDRoom room = t.getExtension(HDTableRoom.HDRoom.room);
                            HDRoom roomModel = roomHandler.initRoomFromHDTableRoom(room);
                            rooms.add(roomModel);
                        }
                        else if(HDTable.TableName.USER == t.getName()){
                            HDTableUser.HDUser user = t.getExtension(HDTableUser.HDUser.user);
                            HDUser userModel = userHandler.initUserFromHDTableUser(user);
                            users.add(userModel);
                        }
                    }
                }
                // Reached only when the whole reply parsed; a throw partway leaves rooms and users
                // unset on the message.
                modelMessage.setRooms(rooms);
                modelMessage.setUsers(users);
            }
            catch(Throwable e){
                log.e(" onResponse [ERROR]: service: " + service + " timeout: " + timeout, e);
            }
            // The single callback for the fetch path after a full parse and for any throw.
            callbackHandler.callback(modelMessage);
        }
    }

    // **************************************************************************************************************//
    //                                            Helper Function                                                   //
    // **************************************************************************************************************//
    public byte[] intToByte(int i) {
        // Keeps only the low 8 bits of i, so 256 becomes 0 and 200 becomes -56. Values from 0 to
        // 127 pass through unchanged.
        byte[] bytes = new byte[1];
        bytes[0] = (byte)i;
        return bytes;
    }
}
