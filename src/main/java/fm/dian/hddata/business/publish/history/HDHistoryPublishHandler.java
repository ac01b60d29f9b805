/*
 * Forwards every message to the callback handler except history messages that report isNull(),
 * which are logged and then dropped. Messages of any other type pass through unchecked.
 */
package fm.dian.hddata.business.publish.history;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelPublishHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDHistoryPublishHandler implements HDDataChannelPublishHandler {
    private HDLog log = new HDLog();

    @Override
    public void publish(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
        if (HDHistoryPublishModelMessage.class.isInstance(callbackDataMessage)) {
            log.i(this.getClass().getSimpleName() + " publish: " + callbackDataMessage);
            HDHistoryPublishModelMessage historyPublishModelMessage = (HDHistoryPublishModelMessage) callbackDataMessage;
            // For this message, isNull() is true when roomId is 0, so a message with no room id
            // never reaches listeners.
            if (historyPublishModelMessage.isNull()) {
                return;
            }
        }
        callbackHandler.callback(callbackDataMessage);
    }
}
