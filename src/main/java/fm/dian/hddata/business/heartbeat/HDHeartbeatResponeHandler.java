/*
 * Passes every response message straight on to the callback handler, logging it first only when it
 * is a heartbeat model message; messages of any other type are forwarded without a log line.
 */
package fm.dian.hddata.business.heartbeat;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDHeartbeatResponeHandler extends HDDataChannelSimpleResponeHandler {

    private HDLog log = new HDLog();

    @Override
    public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {

        if (HDHeartbeatModelMessage.class.isInstance(callbackDataMessage)) {
            log.i(getClass().getSimpleName() + " -Respone: "+ callbackDataMessage);
        }
        callbackHandler.callback(callbackDataMessage);
    }
}
