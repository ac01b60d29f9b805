/*
 * Turns a user request message into a core-service RPC and routes the reply back as a user model
 * message. request() picks a builder by action type: a fetch builds a read query by user id, and a
 * write builds an UPDATE of six user columns. Both builders serialize the core request inside an
 * outer request tagged with a one-byte service type and the sender's From. The bytes go to HDAgent
 * with a new HDUserAgentRequestHandler that holds the caller's callback. That handler parses the
 * outer response, then the core response, then the first result table, and passes the callback a
 * message carrying the status and, on success, the user.
 */
package fm.dian.hddata.business.service.core.user;

import com.google.protobuf.ByteString;

import fm.dian.hddata.business.model.HDUser;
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
import fm.dian.service.core.HDCoreRequestWriteMysql;
import fm.dian.service.core.HDCoreResponse;
import fm.dian.service.core.HDReadQuery;
import fm.dian.service.core.HDResult;
import fm.dian.service.core.HDTable;
import fm.dian.service.core.HDTableUser;
import fm.dian.service.core.HDWriteQuery;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest;
import fm.dian.service.rpc.HDResponse;
import fm.dian.service.rpc.HDServiceType;

public class HDUserRequestHandler extends HDDataChannelSimpleRequestHandler {

	private HDLog log = new HDLog(HDUserRequestHandler.class);

	@Override
	public void request(HDDataMessage requestMessage,
			HDDataChannelCallbackHandler callbackHandler) {
		// Only HDUserRequestMessage can be turned into an RPC; anything else is logged and returns
		// without sending or calling the callback.
		if (!HDUserRequestMessage.class.isInstance(requestMessage)) {
			log.e(" Request 收到未知的信息: " + requestMessage);
			return;
		}
		try {
			HDRequest.Request rpcRequest = null;
			HDUserRequestMessage userRequestMessage = (HDUserRequestMessage) requestMessage;
			// FETCH_MYSQL maps to a read by user id and WRITE_MYSQL to an update of the user row;
			// any other type returns before a request is sent.
			switch (userRequestMessage.getActionType()) {
			case FETCH_MYSQL:
				rpcRequest = getUserByUserId(userRequestMessage);
				break;
			case WRITE_MYSQL:
				rpcRequest = updateLoginUser(userRequestMessage);
				break;
			default:
				log.e(" Request 收到未知的ActionType: " + userRequestMessage.getActionType());
				return;
			}
			// Each call gets its own agent handler holding this call's callback, so each reply
			// reaches the caller that sent it.
			HDAgent.request(HDAgent.HDService.HD_SERVICE_LOGIC,
					rpcRequest.toByteArray(), new HDUserAgentRequestHandler(
							callbackHandler), 2500);
		} catch (Throwable e) {
			log.e(" Request [ERROR]: " + e.getMessage(), e);
		}
	}

	/**
	 * Builds a WRITE_MYSQL core request whose USER table extension carries the id, avatar,
	 * nickname, phone number, gender and signature, lists those same six columns, and uses the
	 * UPDATE operator.
	 */
	private HDRequest.Request updateLoginUser(
			HDUserRequestMessage userRequestMessage) {
		HDFrom.From from = new HDDataFrom().getFrom();
		// UserContent
		HDUser userModel = userRequestMessage.getUser();
		// Only the avatar passes through toNone; the other fields go to the protobuf setters as
		// they are.
		NONEUtil noneUtil =new NONEUtil();
		HDTableUser.HDUser user = HDTableUser.HDUser.newBuilder()
				.setId(userModel.userId)
				.setAvatar(noneUtil.toNone(userModel.avatar))
				.setNickname(userModel.nickname)
				.setPhoneNumber(userModel.phoneNumber)
				.setGender(userModel.gender)
				.setSignature(userModel.signature)
				.addColumns(HDTableUser.HDUser.ColumnName.ID)
				.addColumns(HDTableUser.HDUser.ColumnName.AVATAR)
				.addColumns(HDTableUser.HDUser.ColumnName.NICKNAME)
				.addColumns(HDTableUser.HDUser.ColumnName.PHONE_NUMBER)
				.addColumns(HDTableUser.HDUser.ColumnName.GENDER)
				.addColumns(HDTableUser.HDUser.ColumnName.SIGNATURE)
				.build();

		HDTable.Table table = HDTable.Table.newBuilder()
				.setName(HDTable.TableName.USER)
				.setExtension(HDTableUser.HDUser.user, user).build();

		HDWriteQuery.WriteQuery writeQuery = HDWriteQuery.WriteQuery
				.newBuilder()
				.setTable(table)
				.setOperator(HDWriteQuery.WriteQuery.OperatorType.UPDATE)
				.build();

		HDCoreRequestWriteMysql.RequestWriteMysql writeMysql = HDCoreRequestWriteMysql.RequestWriteMysql
				.newBuilder().setWriteQuery(writeQuery).build();

		HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest
				.newBuilder()
				.setCoreActionType(HDCoreActionType.CoreActionType.WRITE_MYSQL)
				.setExtension(HDCoreRequestWriteMysql.RequestWriteMysql.requestWriteMysql,
						writeMysql).build();

		log.eNet(" request: %s", coreRequest);

		// The service type is the single byte from intToByte(CORE_VALUE), and the core request
		// travels serialized inside the outer request.
		HDRequest.Request request = HDRequest.Request.newBuilder()
				.setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)))
				.setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()))
				.setFrom(from).build();
		return request;
	}

	/**
	 * Builds a FETCH_MYSQL core request in which the table carries only its name, USER, and the
	 * user id travels on the read query.
	 */
	private HDRequest.Request getUserByUserId(
			HDUserRequestMessage userRequestMessage) {
		HDFrom.From from = new HDDataFrom().getFrom();

		HDTable.Table table = HDTable.Table.newBuilder().setName(HDTable.TableName.USER)
				.build();

		HDReadQuery.ReadQuery readQuery = HDReadQuery.ReadQuery.newBuilder()
				.setUserId(userRequestMessage.getUserId()).setTable(table)
				.build();

		HDCoreRequestFetchMysql.RequestFetchMysql fetchMysql = HDCoreRequestFetchMysql.RequestFetchMysql
				.newBuilder().setReadQuery(readQuery).build();

		HDCoreRequest.CoreRequest coreRequest = HDCoreRequest.CoreRequest
				.newBuilder()
				.setCoreActionType(HDCoreActionType.CoreActionType.FETCH_MYSQL)
				.setExtension(HDCoreRequestFetchMysql.RequestFetchMysql.requestFetchMysql,
						fetchMysql).build();

		log.eNet(" request: %s", coreRequest);

		// Wrapped exactly as in the update path, so both actions go out under the same service
		// type and From.
		HDRequest.Request request = HDRequest.Request.newBuilder()
				.setServiceType(ByteString.copyFrom(intToByte(HDServiceType.ServiceType.CORE_VALUE)))
				.setServiceRequest(ByteString.copyFrom(coreRequest.toByteArray()))
				.setFrom(from).build();
		return request;
	}

	// int转byte[]，只保留最低字节
	public byte[] intToByte(int n) {
		// The cast keeps only the low 8 bits: intToByte(300) gives {44}, since 300 is 0x12C and
		// 0x2C is 44, while values from 0 to 127 come through unchanged.
		byte[] bytes = new byte[1];

		bytes[0] = (byte) n;
		return bytes;
	}

	/**
	 * Receives the agent's reply to one request and turns it into an HDUserModelMessage for the
	 * callback it was built with.
	 */
	private final class HDUserAgentRequestHandler implements HDAgentHandler {

		private HDDataChannelCallbackHandler callbackHandler;

		public HDUserAgentRequestHandler(
				HDDataChannelCallbackHandler callbackHandler) {
			this.callbackHandler = callbackHandler;
		}

		@Override
		public void onResponse(int service, byte[] response, boolean timeout,
				double rtt) {
			// Created before parsing, so even when parsing fails the callback after the catch
			// still receives a message, carrying the status if it was read before the failure.
			HDUserModelMessage modelMessage = new HDUserModelMessage();
			try {
				HDResponse.Response resp = HDResponse.Response
						.parseFrom(response, HDDataProtocol.getInstance()
								.getRegistry());
				modelMessage.setResponseStatus(resp.getResponseStatus());
				log.i(" onResponse: service: " + service + " timeout: " + timeout + " Status: " + resp.getResponseStatus());

				// Any status other than OK is forwarded at once with no user set.
				boolean isOk = (HDResponse.Response.ResponseStatus.OK == resp.getResponseStatus());
				if (!isOk) {
					callbackHandler.callback(modelMessage);
					return;
				}

				// The shared extension registry is passed so that extension payloads such as the
				// result's table data are parsed as extensions rather than kept as unknown fields.
				HDCoreResponse.CoreResponse coreResponse = HDCoreResponse.CoreResponse.parseFrom(resp
						.getServiceResponse().toByteArray(), HDDataProtocol
						.getInstance().getRegistry());

				log.eNet(" onResponse: %s", coreResponse);

				boolean hasResult = coreResponse.hasResult();
				if (!hasResult) {
					log.e(" onResponse [ERROR]: not Result.");
					callbackHandler.callback(modelMessage);
					return;
				}

				HDResult.Result result = coreResponse.getResult();
				int tableCount = result.getTableCount();
				// Only the first table is used; a result with no tables is reported as a
				// status-only message, and any further tables are ignored.
				if (tableCount < 1) {
					log.e(" onResponse [ERROR]: not Table.");
					callbackHandler.callback(modelMessage);
					return;
				}

				HDTable.Table table = result.getTable(0);

				// A first table other than USER is handled the same way as a missing one.
				if (HDTable.TableName.USER != table.getName()) {
					log.e(" onResponse [ERROR]: not Table USER.");
					callbackHandler.callback(modelMessage);
					return;
				}

				HDTableUser.HDUser user = table
						.getExtension(HDTableUser.HDUser.user);

				// Converts the protobuf user row into the HDUser model that the callback receives.
				HDUserHandler userHandler = new HDUserHandler();
				HDUser userModel = userHandler.initUserFromHDTableUser(user);

				modelMessage.setUser(userModel);
			} catch (Throwable e) {
				// Parse errors end here and are logged with the service and timeout flag; the
				// message is still forwarded afterwards, without a user.
				log.e(" onResponse [ERROR]: service: " + service + " timeout: " + timeout, e);
			}
			callbackHandler.callback(modelMessage);
		}

	}
}
