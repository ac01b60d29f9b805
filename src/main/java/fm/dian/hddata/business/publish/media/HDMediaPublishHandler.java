/*
 * Passes messages on to the callback handler, but logs and drops a media message whose isNull() is
 * true. Any other message type is forwarded without inspection.
 */
package fm.dian.hddata.business.publish.media;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelPublishHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDMediaPublishHandler implements HDDataChannelPublishHandler {
    private HDLog log = new HDLog();

    @Override
    public void publish(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
        if (HDMediaPublishModelMessage.class.isInstance(callbackDataMessage)) {
            log.i(this.getClass().getSimpleName() + " publish: " + callbackDataMessage);
            HDMediaPublishModelMessage mediaPublishModelMessage = (HDMediaPublishModelMessage) callbackDataMessage;
            // For a media message, this is true when userIds is null. An empty id list still goes
            // through.
            if (mediaPublishModelMessage.isNull()) {
                return;
            }
        }
        callbackHandler.callback(callbackDataMessage);
    }
}
