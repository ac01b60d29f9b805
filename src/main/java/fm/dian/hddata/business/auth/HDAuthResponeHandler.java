/*
 * Passes each channel response unchanged to the callback handler. It logs the response first, but
 * only when it is an HDAuthModelMessage.
 */
package fm.dian.hddata.business.auth;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDAuthResponeHandler extends HDDataChannelSimpleResponeHandler {

    private HDLog log = new HDLog();
    
    @Override
    public void respone(HDDataMessage callbackDataMessage, final HDDataChannelCallbackHandler callbackHandler) {
        if(HDAuthModelMessage.class.isInstance(callbackDataMessage)){
        	log.i(getClass().getSimpleName()+" Respone: "+callbackDataMessage);
        }
        // This runs for every message type, whatever the logging check above decided.
        callbackHandler.callback(callbackDataMessage);
    }

}
