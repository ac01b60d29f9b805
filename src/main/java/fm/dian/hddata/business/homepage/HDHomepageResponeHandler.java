/*
 * Stores room lists and banners from homepage responses in HDHomepageCache, then hands the message
 * on to the caller's callback handler. Messages of other types, and model messages without an
 * action type, pass straight through without caching.
 */
package fm.dian.hddata.business.homepage;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDHomepageResponeHandler extends HDDataChannelSimpleResponeHandler {
    private HDLog log = new HDLog(HDHomepageResponeHandler.class);

    @Override
    public void respone(HDDataMessage callbackDataMessage, HDDataChannelCallbackHandler callbackHandler) {
        if (HDHomepageModelMessage.class.isInstance(callbackDataMessage)) {
            log.i(" Respone: " + callbackDataMessage);
            HDHomepageModelMessage homepageModelMessage = (HDHomepageModelMessage) callbackDataMessage;
            // With no action type there is nothing to cache, so the message is delivered at once
            // and the method returns before the final callback.
            if (homepageModelMessage.getActionType() == null) {
                callbackHandler.callback(callbackDataMessage);
                return;
            }
            switch (homepageModelMessage.getActionType())
            {
                case ROOM_LIST:
                    // Room lists are cached only when the message is flagged for caching. The
                    // cache result is only logged and never changes what the callback receives.
                    if (homepageModelMessage.isCache() && homepageModelMessage.getRooms() != null) {
                        boolean isOK = new HDHomepageCache().cacheRoomList(homepageModelMessage.getRooms());
                        log.i(" cacheRoomList: " + isOK);
                    }
                    break;
                case BANNER:
                    if (homepageModelMessage.getBanners() != null) {
                        boolean isOK = new HDHomepageCache().cacheBanner(homepageModelMessage.getBanners());
                        log.i(" cacheBanner: " + isOK);
                    }
                // BANNER runs on into default, which only breaks.
                default:
                    break;
            }
        }

        // Reached by every path except the early return above, so the callback fires exactly once
        // per message.
        callbackHandler.callback(callbackDataMessage);
    }
}
