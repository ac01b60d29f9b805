/*
 * Fans out blackboard publishes from a data channel to registered callbacks. The first add creates
 * one channel publish listener and registers it for HDBlackboardPublishModelMessage under its
 * toString key; later adds only append. On each publish the message version goes to the heartbeat
 * singleton first, then the card id list and current card id go to every callback in order.
 * removeAllListener empties the list and unregisters by the same key, so the next add registers
 * again.
 */
package fm.dian.hddata.business.publish.blackboard;

import fm.dian.hddata.business.heartbeat.HDHeartbeatHandler;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelOnPublishListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

public class HDBlackboardListenerHandler {
	private HDLog log = new HDLog(HDBlackboardListenerHandler.class);
	/**
	 * Null until the first add; afterwards only cleared, never reset to null.
	 */
	private List<HDBlackboardListener> listeners;
	/**
	 * Non-null while registered; further adds then skip registration.
	 */
	private HDDataChannelOnPublishListener channelOnPublishListener;
	
	public static interface HDBlackboardListener{
		void onBlackboard(List<Long> cardIds ,long currentCardId);
	}
	
	/**
	 * If unregistering throws, the field stays set, so later adds do not register a new channel
	 * listener.
	 */
	public void removeAllListener(HDDataChannelClient dataChannel){
		if(listeners != null){
			listeners.clear();
		}
		
		if(channelOnPublishListener == null){
			return;
		}
		
		try {
			// The key matches the registration key because both are this object's toString.
			dataChannel.removeOnPublishListener(channelOnPublishListener.toString());
			channelOnPublishListener = null;
			log.i(getClass().getSimpleName() + " removeAllListener [OK] .");
		} catch (Throwable e) {
			log.e(getClass().getSimpleName() + " removeAllListener [ERROR]: " + e.getMessage(), e);
		}
	}
	
	private void initAndAddChannelOnPublishListener(HDDataChannelClient dataChannel , HDBlackboardListener publishListener){
		try {
			if(listeners == null){
				listeners = new ArrayList<HDBlackboardListener>();
			}
			
			// A callback added twice is kept twice and called twice per publish.
			listeners.add(publishListener);
			
			if(channelOnPublishListener == null){
				channelOnPublishListener = new HDDataChannelOnPublishListener() {
					@Override
					public void onPublish(HDDataMessage publishMessage) {
						HDBlackboardPublishModelMessage blackboardPublishModelMessage = (HDBlackboardPublishModelMessage) publishMessage;
						
						// Runs once per publish, before any callback and even with an empty list;
						// it sits outside the per-callback try, so if it throws, no callback runs.
						HDHeartbeatHandler.getInstance().updateVersion(blackboardPublishModelMessage.getVersion());
						
						for (HDBlackboardListener listener : listeners) {
							try {
								// Every callback receives the message's own list instance, not a
								// copy made here.
								listener.onBlackboard(blackboardPublishModelMessage.getCardIds() ,
										blackboardPublishModelMessage.getCurrentCardId());
							} catch (Throwable e) {
								log.e(getClass().getSimpleName() + " onPublish [ERROR]: " + e.getMessage(), e);
							}
						}
					}
				};
				dataChannel.addOnPublishListener(channelOnPublishListener.toString(), HDBlackboardPublishModelMessage.class, channelOnPublishListener);
			}
			
			log.i(getClass().getSimpleName() + " initChannelOnPublishListener [OK]: ");
		} catch (Throwable e) {
			log.e(getClass().getSimpleName() + " initChannelOnPublishListener [ERROR]: " + e.getMessage(), e);
		}
	}
	
	public void addBlackboardListener(HDDataChannelClient dataChannel , HDBlackboardListener publishListener){
		if(publishListener == null){
			// A null callback is rejected with a log and nothing is registered.
			log.e(getClass().getSimpleName() + " addBlackboardListener [ERROR]: publishListener is null.");
			return;
		}
		
		initAndAddChannelOnPublishListener(dataChannel, publishListener);
	}
	
}
