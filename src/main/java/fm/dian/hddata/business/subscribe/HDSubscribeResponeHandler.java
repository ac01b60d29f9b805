/*
 * Receives the channel's reply message and, when it is a first-page subscribe-list result, stores
 * its room list in HDSubscribeCache for the logged-in user before forwarding the message to the
 * callback.
 */
package fm.dian.hddata.business.subscribe;

import fm.dian.hddata.HDData;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDSubscribeResponeHandler extends HDDataChannelSimpleResponeHandler {
    private HDLog log = new HDLog(HDSubscribeResponeHandler.class);

    @Override
    public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
        if (HDSubscribeModelMessage.class.isInstance(callbackDataMessage)) {
            log.i(" Respone: " + callbackDataMessage);
            HDSubscribeModelMessage subscribeModelMessage
                    = (HDSubscribeModelMessage) callbackDataMessage;
            // Replies without the cache flag, or with a null room list, are passed on without
            // touching the cache.
            if (subscribeModelMessage.isCache()
                    && null != subscribeModelMessage.getRooms()) {
                boolean isOK = new HDSubscribeCache().cacheSubscribe(new HDData().getLoginUser().userId,
                        subscribeModelMessage.getRooms());
                log.i(" cacheSubscribe: " + isOK);
            }
        }
        // The original message goes to the callback whether or not it was a subscribe reply and
        // whether or not caching succeeded.
        callbackHandler.callback(callbackDataMessage);
    }
}
