/*
 * Turns a raw published Version into an HDHistoryPublishModelMessage. The version's data bytes are
 * parsed as a HistoryVersion using the protocol's extension registry. The outer room id, the
 * parsed recording flag and a business-model copy of the version are then passed to the callback
 * handler with HDHistoryPublishHandler as the target. A parse or callback failure is only logged,
 * and nothing is delivered.
 */
package fm.dian.hddata.business.publish.history;

import fm.dian.hddata.channel.handler.HDDataChannelPublishCallbackHandler;
import fm.dian.hddata.channel.publish.HDDataChannelOnPublishListener;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.heartbeat.HDVersion;
import fm.dian.service.history.HDHistoryVersion;
import fm.dian.service.rpc.HDTo;

public class HDHistoryPublish implements HDDataChannelOnPublishListener {
    private HDLog log = new HDLog();

    @Override
    public void onPublish(HDTo.To to, HDVersion.Version version, HDDataChannelPublishCallbackHandler callbackHandler) {
        try {
            HDHistoryVersion.HistoryVersion historyVersion = HDHistoryVersion.HistoryVersion.parseFrom(version.getData(), HDDataProtocol.getInstance().getRegistry());
            HDHistoryPublishModelMessage modelMessage = new HDHistoryPublishModelMessage();
            modelMessage.setVersion(new fm.dian.hddata.business.model.HDVersion(version));
            // The room id comes from the outer Version, not from the parsed payload.
            modelMessage.setRoomId(version.getRoomId());
            modelMessage.setRecording(historyVersion.getRecording());
            callbackHandler.callback(modelMessage, HDHistoryPublishHandler.class);
        } catch (Throwable e) {
            log.e(this.getClass().getSimpleName() + " onPublish [ERROR]: " + e.getMessage(), e);
        }
    }
}
