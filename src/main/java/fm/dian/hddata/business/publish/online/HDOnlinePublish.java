/*
 * Turns a raw online version pushed by the channel into an HDOnlinePublishModelMessage. The
 * version's data bytes are parsed as an OnlineVersion using the protocol registry. The room id and
 * online user number are copied next to the wrapped version, and the result goes to
 * HDOnlinePublishHandler through the callback handler.
 */
package fm.dian.hddata.business.publish.online;

import fm.dian.hddata.channel.handler.HDDataChannelPublishCallbackHandler;
import fm.dian.hddata.channel.publish.HDDataChannelOnPublishListener;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.heartbeat.HDVersion;
import fm.dian.service.online.HDOnlineVersion;
import fm.dian.service.rpc.HDTo;

public class HDOnlinePublish implements HDDataChannelOnPublishListener {

    private HDLog log = new HDLog();

    @Override
    public void onPublish(HDTo.To to, HDVersion.Version version, HDDataChannelPublishCallbackHandler callbackHandler) {
        try {
            HDOnlineVersion.OnlineVersion onlineVersion = HDOnlineVersion.OnlineVersion.parseFrom(version.getData(), HDDataProtocol.getInstance().getRegistry());
            HDOnlinePublishModelMessage modelMessage = new HDOnlinePublishModelMessage();
            modelMessage.setVersion(new fm.dian.hddata.business.model.HDVersion(version));
            modelMessage.setRoomId(onlineVersion.getRoomId());
            modelMessage.setOnlineUserNumber(onlineVersion.getOnlineUserNumber());
            // The handler class passed here names the stage that receives the message next.
            callbackHandler.callback(modelMessage, HDOnlinePublishHandler.class);
        } catch (Throwable e) {
            log.e(getClass().getSimpleName() + " onPublish [ERROR]: " + e.getMessage(), e);
        }
    }

}
