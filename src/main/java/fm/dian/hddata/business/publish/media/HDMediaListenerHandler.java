/*
 * Fans media publish messages out to HDMediaListener callbacks through one shared channel
 * listener. The first add registers an HDMediaPublishModelMessage listener on the data channel,
 * keyed by its toString(). Later adds just extend the list that the callback iterates per message.
 * Each message updates the heartbeat version first and then calls every listener with the room id
 * and user ids. removeAllListener clears the list and unregisters, letting the next add register
 * anew.
 */
package fm.dian.hddata.business.publish.media;

import fm.dian.hddata.business.heartbeat.HDHeartbeatHandler;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

public class HDMediaListenerHandler {
    private HDLog log = new HDLog();
    private List<HDMediaListener> listeners;
    /**
     * Non-null only while registered with the channel. It also doubles as the registration key
     * through toString().
     */
    private HDDataChannelClient.HDDataChannelOnPublishListener channelOnPublishListener;

    public void removeAllListener(HDDataChannelClient dataChannel) {
        if (listeners != null) {
            listeners.clear();
        }
        if (channelOnPublishListener == null) {
            return;
        }
        try {
            // Uses the same key that was passed to addOnPublishListener, because it is the same
            // object.
            dataChannel.removeOnPublishListener(channelOnPublishListener.toString());
            // Reset only when removal succeeds, so a failed removal leaves the old registration in
            // place and blocks re-registration.
            channelOnPublishListener = null;
            log.i(this.getClass().getSimpleName() + " removeAllListener [OK] .");
        } catch (Throwable e) {
            log.e(this.getClass().getSimpleName() + " removeAllListener [ERROR]: " + e.getMessage(), e);
        }
    }

    private void initAndAddChannelOnPublishListener(HDDataChannelClient dataChannel, HDMediaListener publishListener) {
        try {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            // Duplicates are not filtered, so adding a listener twice gives two calls per message.
            listeners.add(publishListener);

            // Ensures a single channel registration. The anonymous callback reads the listeners
            // field live, so later additions are seen.
            if (channelOnPublishListener == null) {
                channelOnPublishListener = new HDDataChannelClient.HDDataChannelOnPublishListener() {
                    @Override
                    public void onPublish(HDDataMessage publishMessage) {
                        HDMediaPublishModelMessage mediaPublishModelMessage = (HDMediaPublishModelMessage) publishMessage;
                        // Runs before the listener loop, once per message.
                        HDHeartbeatHandler.getInstance().updateVersion(mediaPublishModelMessage.getVersion());
                        for (HDMediaListener listener : listeners) {
                            try {
                                // Every listener receives the same List instance from the message,
                                // so changes one listener makes to it are visible to the listeners
                                // after it.
                                listener.onMedia(mediaPublishModelMessage.getRoomId(), mediaPublishModelMessage.getUserIds());
                            } catch (Throwable e) {
                                log.e(this.getClass().getSimpleName() + " onPublish [ERROR]: " + e.getMessage(), e);
                            }
                        }
                    }
                };

                dataChannel.addOnPublishListener(channelOnPublishListener.toString(), HDMediaPublishModelMessage.class, channelOnPublishListener);
            }
            log.i(this.getClass().getSimpleName() + " initChannelOnPublishListener [OK]: ");
        } catch (Throwable e) {
            log.e(this.getClass().getSimpleName() + " initChannelOnPublishListener [ERROR]: " + e.getMessage(), e);
        }
    }

    public void addMediaListener(HDDataChannelClient dataChannel, HDMediaListener publishListener) {
        if (publishListener == null) {
            log.e(this.getClass().getSimpleName() + " addMediaListener [ERROR]: publishListener is null.");
            return;
        }
        initAndAddChannelOnPublishListener(dataChannel, publishListener);
    }

    public interface HDMediaListener {
        void onMedia(long roomId, List<Long> userIds);
    }
}
