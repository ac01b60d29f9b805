/*
 * Relays online-user counts pushed over the data channel to any number of registered
 * HDOnlineListener callbacks. The first add creates one shared channel subscription, and later
 * adds only append to the listener list. Each pushed message first updates the heartbeat version
 * and then reaches every listener. removeAllListener empties the list and drops the subscription,
 * so the next add subscribes again.
 */
package fm.dian.hddata.business.publish.online;

import fm.dian.hddata.business.heartbeat.HDHeartbeatHandler;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

public class HDOnlineListenerHandler {

    private HDLog log = new HDLog(HDOnlineListenerHandler.class);

    /**
     * Created on the first add; a listener added twice is held twice and called twice per message.
     */
    private List<HDOnlineListener> listeners;
    /**
     * At most one channel subscription exists at a time; it is registered under its own toString()
     * as the key.
     */
    private HDDataChannelClient.HDDataChannelOnPublishListener channelOnPublishListener;

    public HDOnlineListenerHandler() {

    }

    /**
     * Clears local listeners even when no channel subscription exists; the subscription is removed
     * by the key it was added under, its toString(), and the field is cleared, so a later add
     * subscribes again.
     */
    public void removeAllListener(HDDataChannelClient dataChannel) {
        if (listeners != null) listeners.clear();
        if (channelOnPublishListener == null) return;
        try {
            dataChannel.removeOnPublishListener(channelOnPublishListener.toString());
            // Cleared only after the removal call returns; if that call throws, the field keeps
            // the old subscription and later adds reuse it without subscribing again.
            channelOnPublishListener = null;
            log.i(" removeAllListener [OK] .");
        } catch (Throwable e) {
            log.e(" removeAllListener [ERROR]: " + e.getMessage(), e);
        }
    }

    private void initAndAddChannelOnPublishListener(HDDataChannelClient dataChannel, HDOnlineListener publishListener) {
        try {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            // The listener is appended before any subscription is made, so if subscribing throws,
            // the listener stays in the list.
            listeners.add(publishListener);
            if (channelOnPublishListener == null) {
                channelOnPublishListener = new HDDataChannelClient.HDDataChannelOnPublishListener() {

                    @Override
                    public void onPublish(HDDataMessage publishMessage) {
                        // The cast sits outside any try, so a message that is not an
                        // HDOnlinePublishModelMessage throws out of onPublish before the heartbeat
                        // update or any listener runs.
                        HDOnlinePublishModelMessage onlinePublishModelMessage = (HDOnlinePublishModelMessage)publishMessage;
                        // heartbeat update version
                        HDHeartbeatHandler.getInstance().updateVersion(onlinePublishModelMessage.getVersion());
                        // listeners
                        for (HDOnlineListener listener : listeners) {
                            // Each listener gets its own try, so one that throws is logged and the
                            // rest are still called.
                            try {
                                listener.onLine(onlinePublishModelMessage.getRoomId(), onlinePublishModelMessage.getOnlineUserNumber());
                            } catch (Throwable e) {
                                log.e(" onPublish [ERROR]: " + e.getMessage(), e);
                            }
                        }
                    }

                };
                // The class given here is the message type the subscription is registered for.
                dataChannel.addOnPublishListener(
                        channelOnPublishListener.toString(),
                        HDOnlinePublishModelMessage.class,
                        channelOnPublishListener);
            }
            log.i(" initChannelOnPublishListener [OK]: ");
        } catch (Throwable e) {
            log.e(" initChannelOnPublishListener [ERROR]: " + e.getMessage(), e);
        }
    }

    public void addOnlineListener(HDDataChannelClient dataChannel, HDOnlineListener publishListener) {
        if (publishListener == null) {
            log.e(" addOnlineListener [ERROR]: publishListener is null.");
            return;
        }
        initAndAddChannelOnPublishListener(dataChannel, publishListener);
    }

    public interface HDOnlineListener {

        void onLine(long roomId, long onlineUserNumber);

    }

}
