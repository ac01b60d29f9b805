/*
 * Sits between HDOnlinePublish and the channel callback for pushed messages. Online messages are
 * logged and checked with isNull(); messages of other types pass straight through without logging.
 */
package fm.dian.hddata.business.publish.online;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelPublishHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDOnlinePublishHandler implements HDDataChannelPublishHandler {

    private HDLog log = new HDLog();

    /**
     * Drops online messages without a room, passes everything else on.
     */
    @Override
    public void publish(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
        if (HDOnlinePublishModelMessage.class.isInstance(callbackDataMessage)) {
            log.i(getClass().getSimpleName() + " publish: " + callbackDataMessage);
            HDOnlinePublishModelMessage onlinePublishModelMessage = (HDOnlinePublishModelMessage)callbackDataMessage;
            // isNull() is true when roomId is 0, for example when the parsed version carried no
            // room. Such a message ends here and callbackHandler is never called.
            if (onlinePublishModelMessage.isNull()) {
                return ;
            }
        }
        callbackHandler.callback(callbackDataMessage);
    }

}
