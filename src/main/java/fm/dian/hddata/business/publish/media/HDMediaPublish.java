/*
 * Builds an HDMediaPublishModelMessage from a raw published Version and hands it to the callback
 * handler, targeted at HDMediaPublishHandler. The data bytes are parsed as a MediaVersion with the
 * protocol registry. Its repeated user ids are copied into a new list, and the outer room id and a
 * business-model copy of the version are attached. Any failure is logged and nothing is delivered.
 */
package fm.dian.hddata.business.publish.media;

import fm.dian.hddata.channel.handler.HDDataChannelPublishCallbackHandler;
import fm.dian.hddata.channel.publish.HDDataChannelOnPublishListener;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.heartbeat.HDVersion;
import fm.dian.service.media.HDMediaVersion;
import fm.dian.service.rpc.HDTo;

import java.util.ArrayList;
import java.util.List;

public class HDMediaPublish implements HDDataChannelOnPublishListener {
    private HDLog log = new HDLog();

    @Override
    public void onPublish(HDTo.To to, HDVersion.Version version, HDDataChannelPublishCallbackHandler callbackHandler) {
        try {
            HDMediaVersion.MediaVersion mediaVersion = HDMediaVersion.MediaVersion.parseFrom(version.getData(), HDDataProtocol.getInstance().getRegistry());
            HDMediaPublishModelMessage modelMessage = new HDMediaPublishModelMessage();
            modelMessage.setVersion(new fm.dian.hddata.business.model.HDVersion(version));
            // Always a non-null list, even with no ids, so the built message never counts as empty
            // under isNull().
            List<Long> userIds = new ArrayList<>();
            int count = mediaVersion.getUserIdCount();
            if (count > 0) {
                // Copies ids by index in order. For example, a count of 3 reads indexes 0, 1 and
                // 2.
                for (int i = 0; i < count; i++) {
                    userIds.add(mediaVersion.getUserId(i));
                }
            }
            // The room id comes from the outer Version and is set together with the ids.
            modelMessage.setUserIds(version.getRoomId(), userIds);
            callbackHandler.callback(modelMessage, HDMediaPublishHandler.class);
        } catch (Throwable e) {
            log.e(this.getClass().getSimpleName() + " onPublish [ERROR]: " + e.getMessage(), e);
        }
    }
}
