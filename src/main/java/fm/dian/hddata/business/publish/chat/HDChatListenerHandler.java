/*
 * Delivers chat publish messages from a data channel to registered chat listeners. The first add
 * creates one channel-level publish listener and registers it for HDChatPublishModelMessage, keyed
 * by its toString. Later adds only join the shared listener list. On each message the heartbeat
 * version is updated first, then onChat runs for every listener, and a failure in one listener
 * does not stop the rest. removeAllListener empties the list and unregisters the channel listener,
 * so the next add registers a new one.
 */
package fm.dian.hddata.business.publish.chat;

import fm.dian.hddata.business.heartbeat.HDHeartbeatHandler;
import fm.dian.hddata.business.model.HDChat;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

public class HDChatListenerHandler {
	
	private HDLog log = new HDLog();
	
	public interface HDChatListener {
		void onChat(HDChat chat);
	}
	
	/**
	 * Created on the first add and shared with the channel listener's loop; a listener added twice
	 * is called twice per message.
	 */
	private List<HDChatListener> listeners;
	/**
	 * Non-null exactly while a channel registration is in place; it gates both registering and
	 * unregistering.
	 */
	private HDDataChannelClient.HDDataChannelOnPublishListener channelOnPublishListener;
	
	/**
	 * The list is cleared even when nothing was ever registered with the channel.
	 */
	public void removeAllListener(HDDataChannelClient dataChannel) {
		if (listeners!=null) {
			listeners.clear();
		}
		if (channelOnPublishListener==null) {
			return;
		}
		try {
			// The key must be the same toString string used at registration, or the channel cannot
			// find the entry.
			dataChannel.removeOnPublishListener(channelOnPublishListener.toString());
			// Cleared only after removal succeeds; if removal throws, the field stays set and
			// later adds skip registration.
			channelOnPublishListener = null;
			log.i(getClass().getSimpleName()+" removeAllListener [OK] .");
		}catch (Throwable e) {
			log.e(getClass().getSimpleName()+" removeAllListener [ERROR]: "+e.getMessage(), e);
		}
	}
	
	private void initAndAddChannelOnPublishListener(HDDataChannelClient dataChannel, HDChatListener publishListener) {
		try {
			if (listeners==null) {
				listeners = new ArrayList<HDChatListener>();
			}
			listeners.add(publishListener);
			// Only the first add registers with the channel; later adds are picked up because the
			// loop reads the same list.
			if (channelOnPublishListener==null) {
				channelOnPublishListener = new HDDataChannelClient.HDDataChannelOnPublishListener() {
					@Override
					public void onPublish(HDDataMessage publishMessage) {
						// The cast holds because registration names
						// HDChatPublishModelMessage.class as the message type.
						HDChatPublishModelMessage chatPublishModelMessage = (HDChatPublishModelMessage)publishMessage;
						HDHeartbeatHandler.getInstance()
							.updateVersion(chatPublishModelMessage.getVersion());
						for (HDChatListener listener : listeners) {
							try {
								listener.onChat(chatPublishModelMessage.getChat());
							} catch (Throwable e) {
								log.e(getClass().getSimpleName()+" onPublish [ERROR]: "+e.getMessage(), e);
							}
						}
					}
				};
				dataChannel.addOnPublishListener(
					channelOnPublishListener.toString(),
					HDChatPublishModelMessage.class,
					channelOnPublishListener
				);
			}
			log.i(getClass().getSimpleName()+" initChannelOnPublishListener [OK]: ");
		}catch (Throwable e) {
			log.e(getClass().getSimpleName()+" initChannelOnPublishListener [ERROR]: "+e.getMessage(), e);
		}
	}
	
	/**
	 * A null listener is logged and dropped, so the loop never calls onChat on null.
	 */
	public void addChatListener(HDDataChannelClient dataChannel, HDChatListener publishListener) {
		if (publishListener==null) {
			log.e(getClass().getSimpleName()+" addChatListener [ERROR]: publishListener is null.");
			return;
		}
		initAndAddChannelOnPublishListener(dataChannel, publishListener);
	}
	
}
