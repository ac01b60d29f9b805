/*
 * Starts the two homepage requests, room list and banner, by wrapping an HDHomepageRequestMessage
 * in an HDDataChannelRequestMessage. That wrapper names HDHomepageRequestHandler to send the
 * request and HDHomepageResponeHandler to handle the reply, and it goes out through the caller's
 * data channel. Each start method returns the channel's send result, or false if anything throws.
 * The class also converts protobuf HomepageBanner and HomepageRoomStatus records into the HDBanner
 * and HDRoomStatus models. HDHomepageRequestHandler calls these converters while parsing a
 * response.
 */
package fm.dian.hddata.business.homepage;

import fm.dian.hddata.business.model.HDBanner;
import fm.dian.hddata.business.model.HDRoomStatus;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.homepage.HDHomepageBanner.HomepageBanner;
import fm.dian.service.homepage.HDHomepageRoomStatus.HomepageRoomStatus;

import java.nio.charset.Charset;

public class HDHomepageHandler {

    private HDLog log = new HDLog(HDHomepageHandler.class);

//=====开放方法======================================================================================

    public boolean roomList (int offset, int limit,
                             HDDataChannelClient dataChannel,
                             HDDataChannelClient.HDDataCallbackListener callbackListener) {
        try {
            HDHomepageRequestMessage homepageRequestMessage = new HDHomepageRequestMessage();
            // Offset and limit are passed through without checks. Later, HDHomepageRequestHandler
            // marks a room-list result for caching only when the offset is 0.
            homepageRequestMessage.setActionTypeToRoomList(offset, limit);
            log.eNet("homepage request roomList: %s",
                    "offset=" + offset + " = " + limit);
            // The request message carries the classes that will build the request and handle the
            // response. The send result is returned unchanged.
            return dataChannel.send(new HDDataChannelRequestMessage(
                            homepageRequestMessage,
                            HDHomepageRequestHandler.class,
                            HDHomepageResponeHandler.class),
                    callbackListener);
        } catch (Throwable e) {
            log.e(" roomList [ERROR]: "+e.getMessage(), e);
            return false;
        }
    }

    public boolean banner(HDDataChannelClient dataChannel,
                          HDDataChannelClient.HDDataCallbackListener callbackListener) {
        try {
            HDHomepageRequestMessage homepageRequestMessage = new HDHomepageRequestMessage();
            // Unlike the room-list request, this sets no paging values.
            homepageRequestMessage.setActionTypeToBanner();
            return dataChannel.send(new HDDataChannelRequestMessage(
                            homepageRequestMessage,
                            HDHomepageRequestHandler.class,
                            HDHomepageResponeHandler.class),
                    callbackListener);
        } catch (Throwable e) {
            log.e(" banner [ERROR]: "+e.getMessage(), e);
            return false;
        }
    }

//====辅助方法========================================================================================

    public HDBanner initBannerFromHDHomepageBanner(HomepageBanner fromBanner) {
        // Copies the fields one by one into a new model. The method does not catch errors, so a
        // null input throws to the caller; in HDHomepageRequestHandler.onResponse that error is
        // caught and logged.
        HDBanner toBanner = new HDBanner();
        toBanner.bannerType = fromBanner.getBannerType();
        toBanner.roomId = fromBanner.getRoomId();
        // Image and url arrive as protobuf bytes and are decoded as UTF-8 text; the other two
        // fields are copied as they are.
        toBanner.image = new String(fromBanner.getImage().toByteArray(), Charset.forName("UTF-8"));
        toBanner.url = new String(fromBanner.getUrl().toByteArray(), Charset.forName("UTF-8"));
        return toBanner;
    }

    public HDRoomStatus initRoomStatusFromHDHomepageRoomStatus(HomepageRoomStatus fromRoomStatus) {
        // Copies the room id, online user count and live flag. Like the banner converter, it
        // leaves error handling to the caller.
        HDRoomStatus toRoomStatus = new HDRoomStatus();
        toRoomStatus.roomId = fromRoomStatus.getRoomId();
        toRoomStatus.online_user_number = fromRoomStatus.getOnlineUserNumber();
        toRoomStatus.isLive = fromRoomStatus.getIsLive();
        return toRoomStatus;
    }

}
