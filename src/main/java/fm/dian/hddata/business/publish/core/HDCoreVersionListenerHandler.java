/*
 * Delivers core version publish messages from a data channel to listeners as a room id. It follows
 * the same pattern as chat delivery. One channel listener is registered for
 * HDCoreVersionModelMessage on the first add, and every message updates the heartbeat version and
 * then calls onChange on each listener. The three add methods differ only in their log text. All
 * of them feed one list, so each listener hears every core version change, whichever method added
 * it.
 */
package fm.dian.hddata.business.publish.core;

import fm.dian.hddata.business.heartbeat.HDHeartbeatHandler;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

public class HDCoreVersionListenerHandler {
	
	private HDLog log = new HDLog(HDCoreVersionListenerHandler.class);
	
	public interface HDCoreVersionOnChangeListener {
		void onChange(long roomId);
	}
	
	/**
	 * Created lazily and shared with the channel listener's loop; duplicates are kept and called
	 * once per entry.
	 */
	private List<HDCoreVersionOnChangeListener> listeners;
	/**
	 * Non-null exactly while registered with the channel; the toString of this object is the
	 * registration key.
	 */
	private HDDataChannelClient.HDDataChannelOnPublishListener channelOnPublishListener;
	
	public void removeAllListener(HDDataChannelClient dataChannel) {
		if (listeners!=null) {
			listeners.clear();
		}
		if (channelOnPublishListener==null) {
			return;
		}
		try {
			dataChannel.removeOnPublishListener(channelOnPublishListener.toString());
			// Reset only on successful removal; if removal throws, later adds reuse the old
			// registration.
			channelOnPublishListener = null;
			log.i(" removeAllListener [OK] .");
		}catch (Throwable e) {
			log.e(" removeAllListener [ERROR]: "+e.getMessage(), e);
		}
	}
	
	private void initAndAddChannelOnPublishListener(HDDataChannelClient dataChannel, HDCoreVersionOnChangeListener publishListener) {
		try {
			if (listeners==null) {
				listeners = new ArrayList<HDCoreVersionOnChangeListener>();
			}
			listeners.add(publishListener);
			// Only the first add registers; later listeners are reached through the shared list.
			if (channelOnPublishListener==null) {
				channelOnPublishListener = new HDDataChannelClient.HDDataChannelOnPublishListener() {
					@Override
					public void onPublish(HDDataMessage publishMessage) {
						HDCoreVersionModelMessage coreVersionModelMessage = (HDCoreVersionModelMessage)publishMessage;
						// The version is updated before any listener runs, even if every listener
						// then throws.
						HDHeartbeatHandler.getInstance()
							.updateVersion(coreVersionModelMessage.getVersion());
						for (HDCoreVersionOnChangeListener listener : listeners) {
							try {
								// A message with a null room throws here, and the error is caught
								// and logged separately for each listener.
								listener.onChange(coreVersionModelMessage.getRoom().roomId);
							} catch (Throwable e) {
								log.e(" onPublish [ERROR]: "+e.getMessage(), e);
							}
						}
					}
				};
				dataChannel.addOnPublishListener(
					channelOnPublishListener.toString(),
					HDCoreVersionModelMessage.class,
					channelOnPublishListener
				);
			}
			log.i(" initChannelOnPublishListener [OK]: ");
		}catch (Throwable e) {
			log.e(" initChannelOnPublishListener [ERROR]: "+e.getMessage(), e);
		}
	}
	
	/**
	 * The admin, ignore and room add methods behave identically apart from logging; null is
	 * rejected.
	 */
	public void addAdminChangeListener(HDDataChannelClient dataChannel, HDCoreVersionOnChangeListener publishListener) {
		if (publishListener==null) {
			log.e(" addAdminChangeListener [ERROR]: publishListener is null.");
			return;
		}
		initAndAddChannelOnPublishListener(dataChannel, publishListener);
	}
	
	public void addIgnoreChangeListener(HDDataChannelClient dataChannel, HDCoreVersionOnChangeListener publishListener) {
		if (publishListener==null) {
			log.e(" addIgnoreChangeListener [ERROR]: publishListener is null.");
			return;
		}
		initAndAddChannelOnPublishListener(dataChannel, publishListener);
	}
	
	public void addRoomChangeListener(HDDataChannelClient dataChannel, HDCoreVersionOnChangeListener publishListener) {
		if (publishListener==null) {
			log.e(" addRoomChangeListener [ERROR]: publishListener is null.");
			return;
		}
		initAndAddChannelOnPublishListener(dataChannel, publishListener);
	}
	
}
