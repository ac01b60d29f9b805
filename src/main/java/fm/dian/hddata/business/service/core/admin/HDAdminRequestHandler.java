/*
 * Turns admin requests from the data channel into protobuf core requests, sends them to the logic
 * service through HDAgent, and turns the reply back into an HDAdminModelMessage for the caller.
 * request() picks one of three builders by action type. Listing builds a MySQL read with chained
 * room and user queries, while adding and cancelling build a MySQL insert or delete of one
 * room/user pair. The inner agent handler holds the action type, room id and callback for one
 * call. It parses the response envelope, then the core response, and converts the tables back into
 * admin, room and user models before calling back.
 */
package fm.dian.hddata.business.service.core.admin;

import com.google.protobuf.ByteString;

import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.admin.HDAdminRequestMessage.HDAdminRequestActionType;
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
import fm.dian.service.core.HDTableRoomUserAdmin;
import fm.dian.service.core.HDTableUser;
import fm.dian.service.core.HDWriteQuery;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest;
import fm.dian.service.rpc.HDResponse;
import fm.dian.service.rpc.HDServiceType;

import java.util.ArrayList;
import java.util.List;

public class HDAdminRequestHandler extends HDDataChannelSimpleRequestHandler {

    private HDLog log = new HDLog(HDAdminRequestHandler.class);

    public HDAdminRequestHandler() {
        super();
    }
	
	/**
	 * Messages of any other type are logged and dropped, and no callback is made for them.
	 */
	@Override
	public void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler) {
        if (!HDAdminRequestMessage.class.isInstance(requestMessage)) {
            log.e(" Request 收到未知的信息: " + requestMessage);
            return;
        }

        try {
            HDAdminRequestMessage adminRequestMessage = (HDAdminRequestMessage)requestMessage;
            HDRequest.Request request;
            // Only GetAdminByRoomId passes its room id on to the reply; for AddAdmin and
            // CancelAdmin the reply's room id stays 0, and the ids live in the returned admin
            // object.
            long roomId = 0;
            switch (adminRequestMessage.getActionType()){
                case GetAdminByRoomId:
                    request = getAdminByRoomId(adminRequestMessage);
                    roomId = adminRequestMessage.getRoomId();
                    break;
                case AddAdmin:
                    request = addAdmin(adminRequestMessage);
                    break;
                case CancelAdmin:
                    request = cancelAdmin(adminRequestMessage);
                    break;
                default:
                    log.e(" Request 收到未知的ActionType: " + adminRequestMessage.getActionType());
                    return;
            }
            HDAgent.request(
                    HDAgent.HDService.HD_SERVICE_LOGIC,
                    request.toByteArray(),
                    new HDAdminAgentRequestHandler(adminRequestMessage.getActionType(), roomId, callbackHandler),
                    2500);
        } catch (Throwable e) {
            log.e(" Request [ERROR]: " + e.getMessage(), e);
        }
	}

    /**
     * Reads the admin rows of one room. It also chains two next queries, so the response can
     * return the room row and the admin users alongside the admin rows.
     */
    private HDRequest.Request getAdminByRoomId(HDAdminRequestMessage adminRequestMessage) {
        HDFrom.From from = new HDDataFrom().getFrom();

        HDTable.Table tableUser = HDTable.Table.newBuilder()
                .setName(HDTable.TableName.USER)
                .build();
        HDTable.Table tableRoom = HDTable.Table.newBuilder()
                .setName(HDTable.TableName.ROOM)
                .build();
        HDTable.Table table = HDTable.Table.newBuilder()
                .setName(HDTable.TableName.ROOM_USER_ADMIN)
                .build();

        // This query has no room id of its own; it sets only the USER foreign key type.
        HDReadQuery.ReadQuery userQuery =  HDReadQuery.ReadQuery.newBuilder()
                .setTable(tableUser)
                .setForeignKeyType(HDReadQuery.ReadQuery.ForeignKeyType.USER)
                .build();

        HDReadQuery.ReadQuery roomQuery =  HDReadQuery.ReadQuery.newBuilder()
                .setRoomId(adminRequestMessage.getRoomId())
                .setTable(tableRoom)
                .build();
        // The two next queries come back in the response's next results, where onResponse sorts
        // their tables by name into rooms and users.
        HDReadQuery.ReadQuery readQuery =  HDReadQuery.ReadQuery.newBuilder()
                .setRoomId(adminRequestMessage.getRoomId())
                .setTable(table)
                .setForeignKeyType(HDReadQuery.ReadQuery.ForeignKeyType.ROOM)
                .addNextQuery(roomQuery)
                .addNextQuery(userQuery)
                .build();

        HDCoreRequestFetchMysql.RequestFetchMysql fetchMysql = HDCoreRequestFetchMysql.RequestFetchMysql.newBuilder()
                .setReadQuery(readQuery)
                .build();
        HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest.newBuilder()
                .setCoreActionType(HDCoreActionType.CoreActionType.FETCH_MYSQL)
                .setExtension(HDCoreRequestFetchMysql.RequestFetchMysql.requestFetchMysql, fetchMysql)
                .build();

        log.eNet(" request: %s", coreRequest);
        // The service type is sent as a single byte made by intToByte, and the service payload is
        // the serialized core request.
        HDRequest.Request request = HDRequest.Request.newBuilder()
                .setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)))
                .setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()))
                .setFrom(from)
                .build();
        return request;
    }

    /**
     * Inserts one room/user admin row. The columns list names ROOM_ID and USER_ID as the two
     * fields that are set.
     */
    private HDRequest.Request addAdmin(HDAdminRequestMessage adminRequestMessage) {
        HDFrom.From from = new HDDataFrom().getFrom();

        HDTableRoomUserAdmin.HDRoomUserAdmin t = HDTableRoomUserAdmin.HDRoomUserAdmin.newBuilder()
                .setRoomId(adminRequestMessage.getRoomId())
                .setUserId(adminRequestMessage.getUserId())
                .addColumns(HDTableRoomUserAdmin.HDRoomUserAdmin.ColumnName.ROOM_ID)
                .addColumns(HDTableRoomUserAdmin.HDRoomUserAdmin.ColumnName.USER_ID)
                .build();
        HDTable.Table table = HDTable.Table.newBuilder()
                .setName(HDTable.TableName.ROOM_USER_ADMIN)
                .setExtension(HDTableRoomUserAdmin.HDRoomUserAdmin.roomUserAdmin, t)
                .build();

        HDWriteQuery.WriteQuery writeQuery = HDWriteQuery.WriteQuery.newBuilder()
                .setTable(table)
                .setOperator(HDWriteQuery.WriteQuery.OperatorType.INSERT)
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

    /**
     * Builds the same row as addAdmin but with the DELETE operator, so the two builders must be
     * kept in step.
     */
    private HDRequest.Request cancelAdmin(HDAdminRequestMessage adminRequestMessage) {
        HDFrom.From from = new HDDataFrom().getFrom();

        HDTableRoomUserAdmin.HDRoomUserAdmin t = HDTableRoomUserAdmin.HDRoomUserAdmin.newBuilder()
                .setRoomId(adminRequestMessage.getRoomId())
                .setUserId(adminRequestMessage.getUserId())
                .addColumns(HDTableRoomUserAdmin.HDRoomUserAdmin.ColumnName.ROOM_ID)
                .addColumns(HDTableRoomUserAdmin.HDRoomUserAdmin.ColumnName.USER_ID)
                .build();
        HDTable.Table table = HDTable.Table.newBuilder()
                .setName(HDTable.TableName.ROOM_USER_ADMIN)
                .setExtension(HDTableRoomUserAdmin.HDRoomUserAdmin.roomUserAdmin, t)
                .build();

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

    /**
     * Keeps only the low 8 bits of the value. For example, 5 gives {5}, 300 (0x12C) gives {44},
     * and 200 gives {-56} because byte is signed.
     */
    public byte[] intToByte(int value) {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) value;
        return bytes;
    }

	/**
	 * Each instance serves one request and turns the raw agent reply into an HDAdminModelMessage
	 * for the stored callback.
	 */
	private final class HDAdminAgentRequestHandler implements HDAgentHandler {
		
		private HDAdminRequestActionType actionType;
        private long roomId;
		private HDDataChannelCallbackHandler callbackHandler;
		
		public HDAdminAgentRequestHandler(HDAdminRequestActionType actionType, long roomId, HDDataChannelCallbackHandler callbackHandler) {
			this.actionType = actionType;
            this.roomId = roomId;
			this.callbackHandler = callbackHandler;
		}

		@Override
		public void onResponse(int service, byte[] response, boolean timeout, double rtt) {
            // Action type and room id are set before parsing, so every callback, including error
            // callbacks, carries them.
            HDAdminModelMessage modelMessage = new HDAdminModelMessage();
            modelMessage.setActionType(actionType);
            modelMessage.setRoomId(roomId);
            try {
                // The timeout flag is only logged. If the bytes fail to parse, the catch logs the
                // error and the message is still delivered at the end with no status set here.
                HDResponse.Response resp = HDResponse.Response.parseFrom(response, HDDataProtocol.getInstance().getRegistry());
                modelMessage.setResponseStatus(resp.getResponseStatus());
                log.i(" onResponse: service: " + service
                        + " timeout: " + timeout
                        + " Status: " + resp.getResponseStatus());
                // A non-OK status is passed back with no payload.
                if (HDResponse.Response.ResponseStatus.OK != resp.getResponseStatus()) {
                    callbackHandler.callback(modelMessage);
                    return;
                }
                //解 CoreResponse
                HDCoreResponse.CoreResponse coreResponse = HDCoreResponse.CoreResponse.parseFrom(resp.getServiceResponse().toByteArray(), HDDataProtocol.getInstance().getRegistry());
                log.eNet(" onResponse: %s", coreResponse);

                boolean hasResult = coreResponse.hasResult();
                // A missing result or an empty table list is logged, and the message is returned
                // with only its status.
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

                HDAdminHandler adminHandler = new HDAdminHandler();

                if (HDAdminRequestActionType.AddAdmin == actionType
                || HDAdminRequestActionType.CancelAdmin == actionType) {
                    // Add and cancel read only the first table. If it is not a ROOM_USER_ADMIN
                    // table, admin stays null and the message reports isNull() when parceled.
                    HDTable.Table table = result.getTable(0);
                    if (HDTable.TableName.ROOM_USER_ADMIN == table.getName()) {
                        HDTableRoomUserAdmin.HDRoomUserAdmin admin = table.getExtension(HDTableRoomUserAdmin.HDRoomUserAdmin.roomUserAdmin);
                        HDRoomUserAdmin adminModel = adminHandler.initAdminFromHDTableRoomUserAdmin(admin);
                        modelMessage.setAdmin(adminModel);
                    }
                    callbackHandler.callback(modelMessage);
                    return;
                }

                // Every ROOM_USER_ADMIN table becomes one admin, in response order, and tables
                // with other names are skipped.
                List<HDRoomUserAdmin> admins = new ArrayList<>();
                for (int i = 0; i < tableCount; i++) {
                    HDTable.Table table = result.getTable(i);
                    if (HDTable.TableName.ROOM_USER_ADMIN == table.getName()) {
                        HDTableRoomUserAdmin.HDRoomUserAdmin admin = table.getExtension(HDTableRoomUserAdmin.HDRoomUserAdmin.roomUserAdmin);
                        HDRoomUserAdmin adminModel = adminHandler.initAdminFromHDTableRoomUserAdmin(admin);
                        admins.add(adminModel);
                    }
                }
                modelMessage.setAdmins(admins);

                int nextResultCount = result.getNextResultCount();
                // Without next results, the caller gets the admins with rooms and users still
                // null; writeToParcel turns those into empty lists.
                if (nextResultCount < 1){
                    log.e(" onResponse [ERROR]: not NextResult.");
                    callbackHandler.callback(modelMessage);
                    return;
                }

                HDRoomHandler roomHandler = new HDRoomHandler();
                HDUserHandler userHandler = new HDUserHandler();
                List<HDRoom> rooms = new ArrayList<>();
                List<HDUser> users = new ArrayList<>();
                // Tables from all next results are flattened together. ROOM tables go to rooms,
                // USER tables go to users, and any other table is ignored.
                for (int i = 0; i < nextResultCount; i++) {
                    HDResult.Result nextResult = result.getNextResult(i);
                    int nextTableCount = nextResult.getTableCount();
                    for (int j = 0; j < nextTableCount; j++) {
                        HDTable.Table t = nextResult.getTable(j);
                        if (HDTable.TableName.ROOM == t.getName()) {
                            HDTableRoom.HDRoom room = t.getExtension(HDTableRoom.HDRoom.room);
                            HDRoom roomModel = roomHandler.initRoomFromHDTableRoom(room);
                            rooms.add(roomModel);
                        } else if (HDTable.TableName.USER == t.getName()) {
                            HDTableUser.HDUser user = t.getExtension(HDTableUser.HDUser.user);
                            HDUser userModel = userHandler.initUserFromHDTableUser(user);
                            users.add(userModel);
                        }
                    }
                }
                modelMessage.setRooms(rooms);
                modelMessage.setUsers(users);

			} catch (Throwable e) {
                log.e(" onResponse [ERROR]: service: " + service
                        + " timeout: " + timeout, e);
			}
			// Reached after a full GetAdminByRoomId conversion or after the catch. Every earlier
			// branch has already called back and returned.
			callbackHandler.callback(modelMessage);
		}
	}
}
