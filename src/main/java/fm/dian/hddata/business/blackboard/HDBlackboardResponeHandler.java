/*
 * Passes every channel response straight to the caller's callback handler. It first logs the
 * response only when it is an HDBlackboardModelMessage, and forwards every other message type
 * without a log line.
 */
package fm.dian.hddata.business.blackboard;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDBlackboardResponeHandler extends HDDataChannelSimpleResponeHandler {
    private HDLog log = new HDLog(HDBlackboardResponeHandler.class);
    
    @Override
    public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
        if (HDBlackboardModelMessage.class.isInstance(callbackDataMessage)) {
            log.i(getClass().getSimpleName() + " Respone: " + callbackDataMessage);
        }
        
        callbackHandler.callback(callbackDataMessage);
    }

}
