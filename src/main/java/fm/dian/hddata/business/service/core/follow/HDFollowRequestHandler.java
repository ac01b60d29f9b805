/*
 * Builds protobuf requests for follow data from HDFollowRequestMessage objects, sends them through
 * HDAgent to the logic service, and turns each reply into an HDFollowModelMessage handed to the
 * caller's callback. request() picks one of four builders by action type. Two builders nest room
 * and user read queries under a read of the follow table, and two write a single follow row as an
 * insert or a delete. A new inner handler is made per request; it carries the action type and, for
 * reads, the room or user ID across to the asynchronous reply. Its onResponse reads the reply's
 * first table for writes and, for reads, follow tables from the top level plus room and user
 * tables from the next results.
 */
package fm.dian.hddata.business.service.core.follow;

import com.google.protobuf.ByteString;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserFollow;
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
import fm.dian.service.core.HDTableRoomUserFollow;
import fm.dian.service.core.HDTableUser;
import fm.dian.service.core.HDWriteQuery;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest;
import fm.dian.service.rpc.HDResponse;
import fm.dian.service.rpc.HDServiceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow request handler of this application.
 */

public class HDFollowRequestHandler extends HDDataChannelSimpleRequestHandler {

    /**
     * Shared by the outer class and the inner reply handler, which logs through this same field.
     */
    private HDLog log = new HDLog(HDFollowRequestHandler.class);

    /**
     * Runs on the caller's side only up to the send; the result reaches callbackHandler later from
     * HDFollowAgentRequestHandler.onResponse, not from this method.
     */
    @Override
    public void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler) {

        // A message of any other type is logged and dropped without calling callbackHandler, so
        // the caller gets no reply at all.
        if (!HDFollowRequestMessage.class.isInstance(requestMessage)) {
            log.e(" Request 收到未知的信息: " + requestMessage);
            return;
        }

        try {
            HDFollowRequestMessage messageFollow = (HDFollowRequestMessage) requestMessage;

            // The handler is made before the switch so the read cases can attach their ID.
            // AddFollow and CancelFollow never call a setter, so roomId and userId stay 0 and the
            // model message reports 0 for both.
            HDFollowAgentRequestHandler agentRequestHandler = new HDFollowAgentRequestHandler(messageFollow.getActionType(), callbackHandler);
            HDRequest.Request request = null;
            switch (messageFollow.getActionType()) {
                case GetFollowByRoomId:
                    request = getFollowByRoomId(messageFollow);
                    // The room ID is kept on the handler because the reply is parsed in a separate
                    // callback that has no access to messageFollow.
                    agentRequestHandler.setRoomId(messageFollow.getRoomId());
                    break;
                case GetFollowByUserId:
                    request = getFollowByUserId(messageFollow);
                    agentRequestHandler.setUserId(messageFollow.getUserId());
                    break;
                case AddFollow:
                    request = addFollow(messageFollow);
                    break;
                case CancelFollow:
                    request = cancelFollow(messageFollow);
                    break;
                // Returning here skips the send while request is still null; the caller gets no
                // callback.
                default:
                    log.e(" Request 收到未知的ActionType: " + messageFollow.getActionType());
                    return;
            }

            // Sends the serialized envelope to the logic service with 2500 as the last argument;
            // the reply, or a timeout, arrives in agentRequestHandler.onResponse.
            HDAgent.request(HDAgent.HDService.HD_SERVICE_LOGIC, request.toByteArray(), agentRequestHandler, 2500);

        } catch (Throwable e) {
            // Any failure while building or sending is only logged; no callback is made for it.
            log.e(" Request [ERROR]: " + e.getMessage(), e);
        }
    }

    //---------------------------------------------------------------------------------------------
    //接口数据查询逻辑
    //---------------------------------------------------------------------------------------------
    /**
     * 根据房间ID获取关注列表
     */
    private HDRequest.Request getFollowByRoomId(HDFollowRequestMessage messageFollow) {
        // A fresh From is built for every request and goes into the outer envelope below.
        HDFrom.From from = new HDDataFrom().getFrom();

        //需要查询的表包括，用户，房间，关注表
        HDTable.Table.Builder builderTableUser = HDTable.Table.newBuilder();
        // Three tables are named here, and each gets its own query below: users, rooms, and the
        // follow table that drives the lookup.
        builderTableUser.setName(HDTable.TableName.USER);
        HDTable.Table tableUser = builderTableUser.build();
        HDTable.Table.Builder builder = HDTable.Table.newBuilder();
        builder.setName(HDTable.TableName.ROOM);
        HDTable.Table tableRoom = builder.build();
        builder = HDTable.Table.newBuilder();
        builder.setName(HDTable.TableName.ROOM_USER_FOLLOW);
        HDTable.Table table = builder.build();

        // The user query sets only its table and the USER foreign key type, with no ID, while the
        // room query below is pinned to the requested room ID.
        HDReadQuery.ReadQuery.Builder builderQuery = HDReadQuery.ReadQuery.newBuilder();
        builderQuery.setTable(tableUser);
        builderQuery.setForeignKeyType(HDReadQuery.ReadQuery.ForeignKeyType.USER);
        HDReadQuery.ReadQuery readQueryUser = builderQuery.build();

        builderQuery = HDReadQuery.ReadQuery.newBuilder();
        builderQuery.setRoomId(messageFollow.getRoomId());
        builderQuery.setTable(tableRoom);
        HDReadQuery.ReadQuery readQueryRoom = builderQuery.build();

        // The top-level query reads the follow table for this room. The room and user queries are
        // attached as next queries, so their rows come back in Result.nextResult, where onResponse
        // finds them by table name and not by position.
        builderQuery = HDReadQuery.ReadQuery.newBuilder();
        builderQuery.setRoomId(messageFollow.getRoomId());
        builderQuery.setTable(table);
        builderQuery.setForeignKeyType(HDReadQuery.ReadQuery.ForeignKeyType.ROOM);
        builderQuery.addNextQuery(readQueryRoom);
        builderQuery.addNextQuery(readQueryUser);
        HDReadQuery.ReadQuery readQuery = builderQuery.build();

        // The read query goes into a FETCH_MYSQL core request as a protobuf extension; the same
        // extension registry must be used to parse the reply.
        HDCoreRequestFetchMysql.RequestFetchMysql.Builder builderFetchMysql = HDCoreRequestFetchMysql.RequestFetchMysql.newBuilder();
        builderFetchMysql.setReadQuery(readQuery);
        HDCoreRequestFetchMysql.RequestFetchMysql hdCoreRequestFetchMysql = builderFetchMysql.build();

        HDCoreRequest.CoreRequest.Builder builderCoreRequest = HDCoreRequest.CoreRequest.newBuilder();
        builderCoreRequest.setCoreActionType(HDCoreActionType.CoreActionType.FETCH_MYSQL);
        builderCoreRequest.setExtension(HDCoreRequestFetchMysql.RequestFetchMysql.requestFetchMysql, hdCoreRequestFetchMysql);
        HDCoreRequest.CoreRequest coreRequest = builderCoreRequest.build();

        log.eNet(" request: %s", coreRequest);

        // The outer envelope carries the service type byte, the core request as raw bytes, and the
        // From built at the start.
        HDRequest.Request.Builder builderRequest = HDRequest.Request.newBuilder();
        // The service type is sent as a single byte built by intToByte. All four request builders
        // in this class use the same value, CORE_VALUE.
        builderRequest.setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)));
        builderRequest.setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()));
        builderRequest.setFrom(from);
        HDRequest.Request request = builderRequest.build();
        return request;
    }


    /**
     * 根据用户ID获取关注列表
     */
    private HDRequest.Request getFollowByUserId(HDFollowRequestMessage messageFollow) {
        // Mirrors getFollowByRoomId with the roles swapped: the user ID is pinned and rooms are
        // reached through the ROOM foreign key.
        HDFrom.From from = new HDDataFrom().getFrom();
        //需要查询的表包括，用户，房间，关注表
        HDTable.Table.Builder builderTableUser = HDTable.Table.newBuilder();
        builderTableUser.setName(HDTable.TableName.USER);
        HDTable.Table tableUser = builderTableUser.build();
        HDTable.Table.Builder builder = HDTable.Table.newBuilder();
        builder.setName(HDTable.TableName.ROOM);
        HDTable.Table tableRoom = builder.build();
        builder = HDTable.Table.newBuilder();
        builder.setName(HDTable.TableName.ROOM_USER_FOLLOW);
        HDTable.Table table = builder.build();

        // Unlike the room-based lookup, the user query here is pinned to the requested user ID and
        // has no foreign key type.
        HDReadQuery.ReadQuery.Builder builderQuery = HDReadQuery.ReadQuery.newBuilder();
        builderQuery.setUserId(messageFollow.getUserId());
        builderQuery.setTable(tableUser);
        HDReadQuery.ReadQuery readQueryUser = builderQuery.build();

        builderQuery = HDReadQuery.ReadQuery.newBuilder();
        // The room query has no ID, only the ROOM foreign key type.
        builderQuery.setTable(tableRoom);
        builderQuery.setForeignKeyType(HDReadQuery.ReadQuery.ForeignKeyType.ROOM);
        HDReadQuery.ReadQuery readQueryRoom = builderQuery.build();

        // The follow table is filtered by user ID here. Next queries are attached in the same
        // order as in getFollowByRoomId, room before user.
        builderQuery = HDReadQuery.ReadQuery.newBuilder();
        builderQuery.setUserId(messageFollow.getUserId());
        builderQuery.setTable(table);
        builderQuery.setForeignKeyType(HDReadQuery.ReadQuery.ForeignKeyType.USER);
        builderQuery.addNextQuery(readQueryRoom);
        builderQuery.addNextQuery(readQueryUser);
        HDReadQuery.ReadQuery readQuery = builderQuery.build();

        HDCoreRequestFetchMysql.RequestFetchMysql.Builder builderFetchMysql = HDCoreRequestFetchMysql.RequestFetchMysql.newBuilder();
        builderFetchMysql.setReadQuery(readQuery);
        HDCoreRequestFetchMysql.RequestFetchMysql hdCoreRequestFetchMysql = builderFetchMysql.build();

        HDCoreRequest.CoreRequest.Builder builderCoreRequest = HDCoreRequest.CoreRequest.newBuilder();
        builderCoreRequest.setCoreActionType(HDCoreActionType.CoreActionType.FETCH_MYSQL);
        builderCoreRequest.setExtension(HDCoreRequestFetchMysql.RequestFetchMysql.requestFetchMysql, hdCoreRequestFetchMysql);
        HDCoreRequest.CoreRequest coreRequest = builderCoreRequest.build();

        log.eNet(" request: %s", coreRequest);

        HDRequest.Request.Builder builderRequest = HDRequest.Request.newBuilder();
        builderRequest.setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)));
        builderRequest.setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()));
        builderRequest.setFrom(from);
        HDRequest.Request request = builderRequest.build();
        return request;
    }


    /**
     * 添加关注
     */
    private HDRequest.Request addFollow(HDFollowRequestMessage messageFollow) {

        // A follow row holds the room and user IDs. addColumns lists ROOM_ID and USER_ID alongside
        // those two values.
        HDFrom.From from = new HDDataFrom().getFrom();
        HDTableRoomUserFollow.HDRoomUserFollow follow = HDTableRoomUserFollow.HDRoomUserFollow.newBuilder()
                .setRoomId(messageFollow.getRoomId())
                .setUserId(messageFollow.getUserId())
                .addColumns(HDTableRoomUserFollow.HDRoomUserFollow.ColumnName.ROOM_ID)
                .addColumns(HDTableRoomUserFollow.HDRoomUserFollow.ColumnName.USER_ID)
                .build();

        // The row travels as an extension on the ROOM_USER_FOLLOW table message.
        HDTable.Table table = HDTable.Table.newBuilder().setName(HDTable.TableName.ROOM_USER_FOLLOW)
                .setExtension(HDTableRoomUserFollow.HDRoomUserFollow.roomUserFollow, follow).build();

        // INSERT is the only thing that sets this apart from cancelFollow, which builds the same
        // row with DELETE.
        HDWriteQuery.WriteQuery writeQuery = HDWriteQuery.WriteQuery.newBuilder()
                .setTable(table)
                .setOperator(HDWriteQuery.WriteQuery.OperatorType.INSERT)
                .build();

        HDCoreRequestWriteMysql.RequestWriteMysql writeMysql = HDCoreRequestWriteMysql.RequestWriteMysql.newBuilder()
                .setWriteQuery(writeQuery)
                .build();

        // Write requests use WRITE_MYSQL with the write extension, where the read builders use
        // FETCH_MYSQL.
        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder()
                .setCoreActionType(HDCoreActionType.CoreActionType.WRITE_MYSQL)
                .setExtension(HDCoreRequestWriteMysql.RequestWriteMysql.requestWriteMysql, writeMysql)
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
     * 取消关注
     */
    private HDRequest.Request cancelFollow(HDFollowRequestMessage messageFollow) {

        // Builds the same row shape as addFollow, room ID plus user ID, so the pair picks out the
        // follow to remove.
        HDFrom.From from = new HDDataFrom().getFrom();
        HDTableRoomUserFollow.HDRoomUserFollow follow = HDTableRoomUserFollow.HDRoomUserFollow.newBuilder()
                .setRoomId(messageFollow.getRoomId())
                .setUserId(messageFollow.getUserId())
                .addColumns(HDTableRoomUserFollow.HDRoomUserFollow.ColumnName.ROOM_ID)
                .addColumns(HDTableRoomUserFollow.HDRoomUserFollow.ColumnName.USER_ID)
                .build();

        HDTable.Table table = HDTable.Table.newBuilder().setName(HDTable.TableName.ROOM_USER_FOLLOW)
                .setExtension(HDTableRoomUserFollow.HDRoomUserFollow.roomUserFollow, follow).build();

        // DELETE on the ROOM_USER_FOLLOW table with the row built above.
        HDWriteQuery.WriteQuery writeQuery = HDWriteQuery.WriteQuery.newBuilder()
                .setTable(table)
                .setOperator(HDWriteQuery.WriteQuery.OperatorType.DELETE)
                .build();

        HDCoreRequestWriteMysql.RequestWriteMysql writeMysql = HDCoreRequestWriteMysql.RequestWriteMysql.newBuilder()
                .setWriteQuery(writeQuery)
                .build();

        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder()
                .setCoreActionType(HDCoreActionType.CoreActionType.WRITE_MYSQL)
                .setExtension(HDCoreRequestWriteMysql.RequestWriteMysql.requestWriteMysql, writeMysql)
                .build();

        log.eNet(" request: %s", coreRequest);
        HDRequest.Request request = HDRequest.Request.newBuilder()
                .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)))
                .setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()))
                .setFrom(from)
                .build();
        return request;
    }


    //---------------------------------------------------------------------------------------------
    //统一处理返回接口查询结构的逻辑
    //---------------------------------------------------------------------------------------------
    private final class HDFollowAgentRequestHandler implements HDAgentHandler {

        private HDDataChannelCallbackHandler callbackHandler;
        /**
         * Chooses in onResponse between write parsing (one follow) and read parsing (lists of
         * follows, rooms and users).
         */
        private HDFollowRequestMessage.HDFollowRequestActionType actionType;
        /**
         * Both IDs default to 0 and are only echoed back on the model message; parsing never reads
         * them.
         */
        private long roomId;
        private long userId;

        //------------------------------------------------------------------------------
        // 构造方法
        //------------------------------------------------------------------------------

        public HDFollowAgentRequestHandler(HDFollowRequestMessage.HDFollowRequestActionType actionType,
                                           HDDataChannelCallbackHandler callbackHandler) {
            this.actionType = actionType;
            this.callbackHandler = callbackHandler;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        /**
         * Every path should end in a callback: non-OK status, missing result, no tables and no
         * next results each call back early, and the remaining paths call back at the end.
         */
        @Override
        public void onResponse(int service, byte[] response, boolean timeout, double rtt) {

            // The model message is built before any parsing, so the early returns and the catch
            // path can still hand back the action type and IDs.
            HDFollowModelMessage modelMessage = new HDFollowModelMessage();
            modelMessage.setActionType(actionType);
            modelMessage.setRoomId(roomId);
            modelMessage.setUserId(userId);

            try {
                // The registry is passed so that protobuf extensions in the reply, such as the
                // table extensions read below, are recognized during parsing.
                HDResponse.Response resp = HDResponse.Response.parseFrom(response,
                        HDDataProtocol.getInstance().getRegistry());
                modelMessage.setResponseStatus(resp.getResponseStatus());
                log.i(" onResponse: service: " + service + " timeout: " + timeout + " Status: " + resp.getResponseStatus());

                // On a non-OK status the caller gets the status alone, with no follow, room or
                // user data.
                if (HDResponse.Response.ResponseStatus.OK != resp.getResponseStatus()) {
                    callbackHandler.callback(modelMessage);
                    return;
                }

                HDCoreResponse.CoreResponse coreResponse = HDCoreResponse.CoreResponse.parseFrom(resp.getServiceResponse().toByteArray(),
                        HDDataProtocol.getInstance().getRegistry());
                log.eNet(" onResponse: %s", coreResponse);

                // A missing result or an empty table list is logged as an error and returned with
                // the OK status still set on the model message.
                boolean hasResult = coreResponse.hasResult();
                if (!hasResult) {
                    log.e(" onResponse [ERROR]: not Result.");
                    callbackHandler.callback(modelMessage);
                    return;
                }

                HDResult.Result result = coreResponse.getResult();
                int tableCount = result.getTableCount();

                if (tableCount < 1) {
                    log.e(" onResponse [ERROR]: not Table.");
                    callbackHandler.callback(modelMessage);
                    return;
                }

                // One converter serves every follow table in this reply.
                HDFollowHandler followHandler = new HDFollowHandler();

                // Writes look only at table 0. If that table is not ROOM_USER_FOLLOW, the callback
                // still runs with no follow set.
                if (HDFollowRequestMessage.HDFollowRequestActionType.AddFollow == actionType ||
                        HDFollowRequestMessage.HDFollowRequestActionType.CancelFollow == actionType) {
                    //处理关注回传数据的结构
                    HDTable.Table table = result.getTable(0);
                    if (HDTable.TableName.ROOM_USER_FOLLOW == table.getName()) {
                        HDTableRoomUserFollow.HDRoomUserFollow follow =
                                table.getExtension(HDTableRoomUserFollow.HDRoomUserFollow.roomUserFollow);
                        HDRoomUserFollow followModel = followHandler.initFollowFromHDTableRoomUserFollow(follow);
                        //回传Follow数据
                        modelMessage.setFollow(followModel);
                    }

                    callbackHandler.callback(modelMessage);
                    return;
                }

                //处理关注获取回传数据的结构
                List<HDRoomUserFollow> follows = new ArrayList<HDRoomUserFollow>();
                //取出第一层表中获取的结构，有可能存在ROOM_USER_FOLLOW的表结构
                for (int i = 0; i < tableCount; i++) {
                    // Every top-level table is scanned and only follow tables are kept, in reply
                    // order. Example: tables [FOLLOW, ROOM, FOLLOW] give a list of two follows.
                    HDTable.Table table = result.getTable(i);
                    //取出第一种Table，获取关注的Follow的信息。
                    if (HDTable.TableName.ROOM_USER_FOLLOW == table.getName()) {
                        HDTableRoomUserFollow.HDRoomUserFollow follow =
                                table.getExtension(HDTableRoomUserFollow.HDRoomUserFollow.roomUserFollow);
                        HDRoomUserFollow followModel = followHandler.initFollowFromHDTableRoomUserFollow(follow);
                        follows.add(followModel);
                    }
                }
                //回传Follow数据
                modelMessage.setFollows(follows);

                //取出第二层关系，有可能存在ROOM和USER两种Table
                int nextResultCount = result.getNextResultCount();
                // With no next results the caller still gets the follows list, but setRooms and
                // setUsers are never called.
                if (nextResultCount < 1) {
                    log.e(" onResponse [ERROR]: not NextResult.");
                    callbackHandler.callback(modelMessage);
                    return;
                }

                HDRoomHandler roomHandler = new HDRoomHandler();
                HDUserHandler userHandler = new HDUserHandler();
                List<HDRoom> rooms = new ArrayList<HDRoom>();
                List<HDUser> users = new ArrayList<HDUser>();
                // Walks every table in every next result. Example: two next results with three
                // tables each means six tables checked, with ROOM and USER tables appended in the
                // order met and any others ignored.
                for (int i = 0; i < nextResultCount; i++) {
                    HDResult.Result nextResult = result.getNextResult(i);
                    int nextTableCount = nextResult.getTableCount();
                    for (int j = 0; j < nextTableCount; j++) {
                        HDTable.Table t = nextResult.getTable(j);
                        //取出第二种Table，获取room信息。
                        if (HDTable.TableName.ROOM == t.getName()) {
                            HDTableRoom.HDRoom room = t.getExtension(HDTableRoom.HDRoom.room);
                            HDRoom roomModel = roomHandler.initRoomFromHDTableRoom(room);
                            rooms.add(roomModel);
                            //取出第三种Table，获取user信息。
                        } else if (HDTable.TableName.USER == t.getName()) {
                            HDTableUser.HDUser user = t.getExtension(HDTableUser.HDUser.user);
                            HDUser userModel = userHandler.initUserFromHDTableUser(user);
                            users.add(userModel);
                        }
                    }
                }
                //回传Room数据
                modelMessage.setRooms(rooms);
                //回传User数据
                modelMessage.setUsers(users);

            } catch (Throwable e) {
                // On a parse or conversion failure, fields set before the failure stay on the
                // message, and control falls through to the callback below.
                log.e(" onResponse [ERROR]: service: " + service + " timeout: " + timeout, e);
            }
            // Reached after full read parsing or after the catch; the early returns above make
            // their own callback call instead.
            callbackHandler.callback(modelMessage);
        }
    }


    /**
     * int到byte[1]
     */
    public byte[] intToByte(int i) {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) (0xff & i);
        return bytes;
    }

}
