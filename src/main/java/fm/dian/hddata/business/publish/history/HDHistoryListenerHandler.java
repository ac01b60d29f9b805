/*
 * Fans history publish messages out to the caller's HDHistoryListener callbacks through one shared
 * channel listener. The first add creates an HDHistoryPublishModelMessage listener and registers
 * it on the data channel under its own toString() key. Later adds only append to the list, which
 * the registered callback reads each time a message arrives. For each message, the version goes to
 * the heartbeat singleton first, and then every listener gets the room id and recording flag.
 * removeAllListener empties the list and unregisters the channel listener, so the next add
 * registers a new one.
 */
package fm.dian.hddata.business.publish.history;

import fm.dian.hddata.business.heartbeat.HDHeartbeatHandler;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one list and at most one channel listener at a time, so listeners added to different
 * instances are tracked separately.
 */
public class HDHistoryListenerHandler {
    private HDLog log = new HDLog(HDHistoryListenerHandler.class);
    private List<HDHistoryListener> listeners;
    private HDDataChannelClient.HDDataChannelOnPublishListener channelOnPublishListener;

    public void removeAllListener(HDDataChannelClient dataChannel) {
        if (listeners != null) {
            listeners.clear();
        }
        if (channelOnPublishListener == null) {
            return;
        }
        try {
            // The key must equal the string used in addOnPublishListener, and holding the same
            // object guarantees that.
            dataChannel.removeOnPublishListener(channelOnPublishListener.toString());
            // Cleared only after removal succeeds. If removal throws, the field stays set and a
            // later add will not register again.
            channelOnPublishListener = null;
            log.i(" removeAllListener [OK] .");
        } catch (Throwable e) {
            log.e(" removeAllListener [ERROR]: " + e.getMessage(), e);
        }
    }

    private void initAndAddChannelOnPublishListener(HDDataChannelClient dataChannel, HDHistoryListener publishListener) {
        try {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            // No duplicate check, so the same listener added twice is called twice per message.
            listeners.add(publishListener);

            // This null check is what limits the channel to one registration. Any further add
            // reuses the existing callback.
            if (channelOnPublishListener == null) {
                channelOnPublishListener = new HDDataChannelClient.HDDataChannelOnPublishListener() {
                    @Override
                    public void onPublish(HDDataMessage publishMessage) {
                        HDHistoryPublishModelMessage historyPublishModelMessage = (HDHistoryPublishModelMessage) publishMessage;
                        // The version is reported once per message, before any listener runs, so a
                        // listener that throws cannot skip it.
                        HDHeartbeatHandler.getInstance().updateVersion(historyPublishModelMessage.getVersion());
                        for (HDHistoryListener listener : listeners) {
                            // Each call has its own try, so one failing listener is logged and the
                            // rest are still notified.
                            try {
                                listener.onHistory(historyPublishModelMessage.getRoomId(), historyPublishModelMessage.isRecording());
                            } catch (Throwable e) {
                                log.e(" onPublish [ERROR]: " + e.getMessage(), e);
                            }
                        }
                    }
                };

                dataChannel.addOnPublishListener(channelOnPublishListener.toString(), HDHistoryPublishModelMessage.class, channelOnPublishListener);
            }
            log.i(" initChannelOnPublishListener [OK]: ");
        } catch (Throwable e) {
            log.e(" initChannelOnPublishListener [ERROR]: " + e.getMessage(), e);
        }
    }

    public void addHistoryListener(HDDataChannelClient dataChannel, HDHistoryListener publishListener) {
        if (publishListener == null) {
            log.e(" addHistoryListener [ERROR]: publishListener is null.");
            return;
        }
        initAndAddChannelOnPublishListener(dataChannel, publishListener);
    }

    public interface HDHistoryListener {
        void onHistory(long roomId, boolean recording);
    }
}
