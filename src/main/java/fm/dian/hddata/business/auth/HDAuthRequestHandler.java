/*
 * Turns an HDAuthRequestMessage into a protobuf request for the logic service and turns the reply
 * into an HDAuthModelMessage. request chooses joinRoom or leaveRoom by action type. Each builds an
 * AuthRequest extension inside an HDRequest that carries a one-byte service type and sender info.
 * HDAgent sends it along with an HDAuthAgentRequestHandler, which remembers the room id and
 * callback. When the answer arrives, that handler parses it, updates HDAuthHandler's current room
 * id and passes the model message to the callback.
 */
package fm.dian.hddata.business.auth;

import com.google.protobuf.ByteString;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgent;
import fm.dian.jnihdagent.HDAgentHandler;
import fm.dian.service.auth.HDAuthActionType;
import fm.dian.service.auth.HDAuthRequest;
import fm.dian.service.auth.HDAuthRequestJoinRoom;
import fm.dian.service.auth.HDAuthRequestLeaveRoom;
import fm.dian.service.auth.HDAuthResponse;
import fm.dian.service.auth.HDAuthResponseJoinRoom;
import fm.dian.service.rpc.HDFrom;
import fm.dian.service.rpc.HDRequest;
import fm.dian.service.rpc.HDResponse;
import fm.dian.service.rpc.HDServiceType;

public class HDAuthRequestHandler extends HDDataChannelSimpleRequestHandler {

    private HDLog log = new HDLog();

    @Override
    public void request(HDDataMessage requestMessage, HDDataChannelCallbackHandler callbackHandler) {

        // A message of any other type is logged and dropped, and the callback is never called.
        if (!HDAuthRequestMessage.class.isInstance(requestMessage)) {

            this.log.e(getClass().getSimpleName()
                    + " Request 收到未知的信息: " + requestMessage);

            return;
        }

        try {

            HDAuthRequestMessage authRequestMessage = (HDAuthRequestMessage) requestMessage;

            HDRequest.Request request;

            switch (authRequestMessage.getActionType()) {

                case JoinRoom:

                    request = this.joinRoom(authRequestMessage);
                    break;

                case LeaveRoom:

                    request = this.leaveRoom(authRequestMessage);
                    break;

                default:

                    // An unknown action type also returns without calling the callback.
                    this.log.e(getClass().getSimpleName()
                            + " Request 收到未知的ActionType: " + authRequestMessage.getActionType());
                    return;
            }

            // The room id is captured in the agent handler because the response path needs it to
            // set the current room and the message's roomId.
            HDAgent.request(
                    HDAgent.HDService.HD_SERVICE_LOGIC,
                    request.toByteArray(),
                    new HDAuthAgentRequestHandler(authRequestMessage.getRoomId(), callbackHandler),
                    2500);

        } catch (Throwable e) {

            // A failure while building or sending is only logged, so the caller's callback is not
            // called for this request.
            this.log.e(getClass().getSimpleName()
                    + " Request [ERROR]: " + e.getMessage(), e);
        }
    }

    private HDRequest.Request joinRoom(HDAuthRequestMessage authRequestMessage) throws Throwable {

        HDFrom.From from = new HDDataFrom(false).getFrom();

        HDAuthRequestJoinRoom.RequestJoinRoom.Builder requestJoinRoomBuilder = HDAuthRequestJoinRoom.RequestJoinRoom.newBuilder();
        requestJoinRoomBuilder.setRoomId(authRequestMessage.getRoomId());

        // The password is set only when it is non-null and non-empty, encoded as UTF-8;
        // ByteString.copyFrom with a charset name can throw UnsupportedEncodingException, which is
        // why the method declares throws.
        if (authRequestMessage.getPasswd() != null && authRequestMessage.getPasswd().length() > 0) {

            requestJoinRoomBuilder.setPassword(
                    ByteString.copyFrom(authRequestMessage.getPasswd(), "UTF-8"));
        }

        HDAuthRequestJoinRoom.RequestJoinRoom requestJoinRoom = requestJoinRoomBuilder.build();

        HDAuthRequest.AuthRequest authRequest = HDAuthRequest.AuthRequest.newBuilder()
                .setAuthActionType(HDAuthActionType.AuthActionType.JOIN_ROOM)
                .setExtension(HDAuthRequestJoinRoom.RequestJoinRoom.requestJoinRoom, requestJoinRoom)
                .build();

        // The request carries the room password, so only the action type is logged
        log.eNet(getClass().getSimpleName() + " request: %s", authRequest.getAuthActionType());

        // The service type is the one byte that intToByte produces from AUTH_VALUE.
        HDRequest.Request request = HDRequest.Request.newBuilder()
                .setServiceType(ByteString.copyFrom(this.intToByte(HDServiceType.ServiceType.AUTH_VALUE)))
                .setServiceRequest(ByteString.copyFrom(authRequest.toByteArray()))
                .setFrom(from).build();

        return request;
    }

    private HDRequest.Request leaveRoom(HDAuthRequestMessage authRequestMessage) {

        HDFrom.From from = new HDDataFrom().getFrom();

        HDAuthRequestLeaveRoom.RequestLeaveRoom requestLeaveRoom = HDAuthRequestLeaveRoom.RequestLeaveRoom.newBuilder().setRoomId(authRequestMessage.getRoomId()).build();

        HDAuthRequest.AuthRequest authRequest = HDAuthRequest.AuthRequest.newBuilder()
                .setAuthActionType(HDAuthActionType.AuthActionType.LEAVE_ROOM)
                .setExtension(HDAuthRequestLeaveRoom.RequestLeaveRoom.requestLeaveRoom, requestLeaveRoom)
                .build();

        // Unlike join, the whole leave request is logged; it holds only the action type and the
        // room id.
        log.eNet(getClass().getSimpleName() + " request: %s", authRequest);

        HDRequest.Request request = HDRequest.Request.newBuilder()
                .setServiceType(ByteString.copyFrom(this.intToByte(HDServiceType.ServiceType.AUTH_VALUE)))
                .setServiceRequest(ByteString.copyFrom(authRequest.toByteArray()))
                .setFrom(from).build();

        return request;
    }

    /**
     * Keeps only the low 8 bits of the value: 3 gives {3}, 257 gives {1}, and 255 gives {-1} as a
     * signed byte.
     */
    public byte[] intToByte(int i) {

        byte[] targets = new byte[1];
        targets[0] = (byte) i;

        return targets;
    }

    /**
     * Holds the request's room id and callback until HDAgent delivers the response.
     */
    private final class HDAuthAgentRequestHandler implements HDAgentHandler {

        private long roomId;
        private HDDataChannelCallbackHandler callbackHandler;

        public HDAuthAgentRequestHandler(long roomId, HDDataChannelCallbackHandler callbackHandler) {

            this.callbackHandler = callbackHandler;
            this.roomId = roomId;
        }

        @Override
        public void onResponse(int service, byte[] response, boolean timeout, double rtt) {

            // The message is created before parsing so the callback still gets a message if
            // parsing throws; in that case the room id stays 0 and the type stays OK.
            HDAuthModelMessage modelMessage = new HDAuthModelMessage();

            try {

                HDResponse.Response resp = HDResponse.Response.parseFrom(response, HDDataProtocol.getInstance().getRegistry());

                modelMessage.setResponseStatus(resp.getResponseStatus());

                log.i(getClass().getSimpleName()
                        + " onResponse: service: " + service
                        + " timeout: " + timeout
                        + " Status: " + resp.getResponseStatus());

                // On a non-OK status the callback gets only the status, with room id 0, and the
                // current room is left unchanged; the early return stops a second callback below.
                if (HDResponse.Response.ResponseStatus.OK != resp.getResponseStatus()) {

                    this.callbackHandler.callback(modelMessage);

                    return;
                }

                HDAuthResponse.AuthResponse authResponse = HDAuthResponse.AuthResponse.parseFrom(
                        resp.getServiceResponse().toByteArray(),
                        HDDataProtocol.getInstance().getRegistry());

                // A join with an error maps NEED_PASSWORD and PASSWORD_INVALIDATE and leaves any
                // other error as OK. A join without an error makes this request's room current.
                // Every other action type clears the current room to 0.
                if (HDAuthActionType.AuthActionType.JOIN_ROOM == authResponse.getAuthActionType()) {

                    HDAuthResponseJoinRoom.ResponseJoinRoom joinRoom = authResponse
                            .getExtension(HDAuthResponseJoinRoom.ResponseJoinRoom.responseJoinRoom);
                    if (joinRoom.hasError()) {

                        switch (joinRoom.getError()) {

                            case NEED_PASSWORD:

                                modelMessage.setAuthResponeType(HDAuthModelMessage.HDAuthResponeType.NEED_PASSWORD);
                                break;

                            case PASSWORD_INVALIDATE:

                                modelMessage.setAuthResponeType(HDAuthModelMessage.HDAuthResponeType.PASSWORD_INVALIDATE);
                                break;

                            default:
                                break;
                        }

                    } else {

                        HDAuthHandler.setCurrentRoomId(roomId);
                    }

                } else {

                    // Clears the current room without checking that the response's room matches
                    // the stored one.
                    HDAuthHandler.setCurrentRoomId(0);
                }

                log.eNet(getClass().getSimpleName() + " onResponse: %s", authResponse);

                // The room id is set only when the whole response parsed without error.
                modelMessage.setRoomId(this.roomId);

            } catch (Throwable e) {

                log.e(getClass().getSimpleName()
                        + " onResponse [ERROR]: service: " + service
                        + " timeout: " + timeout, e);
            }

            // Reached after a successful parse and after any caught exception, so the callback
            // also gets a message when parsing fails.
            this.callbackHandler.callback(modelMessage);
        }
    }
}
