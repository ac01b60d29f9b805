/*
 * Fans out agent status publishes from a data channel to any number of registered callbacks. The
 * first add creates one channel publish listener and registers it for HDAgentPublishModelMessage,
 * using its toString as the key; later adds only append to the list. Each publish hands both
 * service flags to every callback in list order. removeAllListener empties the list and
 * unregisters by the same key, so a later add registers a fresh channel listener.
 */
package fm.dian.hddata.business.publish.agent;

import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelOnPublishListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

public class HDAgentListenerHandler {
	private HDLog log = new HDLog(HDAgentListenerHandler.class);
	/**
	 * Created on the first add and only cleared after that, never set back to null.
	 */
	private List<HDAgentListener> listeners;
	/**
	 * Set on the first add; while it is non-null, further adds skip registration.
	 */
	private HDDataChannelOnPublishListener channelOnPublishListener;
	
	public static interface HDAgentListener{
		void onAgent(boolean isGoodForLogicService , boolean isGoodForMediaService);
	}
	
	/**
	 * The list is cleared even when nothing was registered; if removal throws, the field stays
	 * set, so later adds reuse the old registration.
	 */
	public void removeAllListener(HDDataChannelClient dataChannel){
		if(listeners != null){
			listeners.clear();
		}

		if(channelOnPublishListener == null){
			return;
		}
		
		try {
			// The key must equal the one given to addOnPublishListener, which is this same
			// object's toString.
			dataChannel.removeOnPublishListener(channelOnPublishListener.toString());
			channelOnPublishListener = null;
			log.i(" removeAllListener [OK] .");
		} catch (Throwable e) {
			log.e(" removeAllListener [ERROR]: " + e.getMessage(), e);
		}
	}
	
	private void initAndAddChannelOnPublishListener(HDDataChannelClient dataChannel , HDAgentListener publishListener){
		try {
			if(listeners == null){
				listeners = new ArrayList<HDAgentListener>();
			}
			
			// Duplicates are kept, so a callback added twice runs twice per publish.
			listeners.add(publishListener);
			
			if(channelOnPublishListener == null){
				channelOnPublishListener = new HDDataChannelOnPublishListener() {
					@Override
					public void onPublish(HDDataMessage publishMessage) {
						// Assumes the channel delivers only the class it was registered for.
						HDAgentPublishModelMessage agentPublishModelMessage = (HDAgentPublishModelMessage) publishMessage;
						for (HDAgentListener listener : listeners) {
							// Caught per callback so one failure does not stop the remaining
							// callbacks.
							try {
								listener.onAgent(agentPublishModelMessage.isGoodForLogicService() ,
										agentPublishModelMessage.isGoodForMediaService());
							} catch (Throwable e) {
								log.e(" onPublish [ERROR]: " + e.getMessage(), e);
							}
						}
					}
				};
				dataChannel.addOnPublishListener(channelOnPublishListener.toString(), HDAgentPublishModelMessage.class, channelOnPublishListener);
			}
			
			log.i(" initChannelOnPublishListener [OK]: ");
		} catch (Throwable e) {
			log.e(" initChannelOnPublishListener [ERROR]: " + e.getMessage(), e);
		}
	}
	
	public void addOnAgentListener(HDDataChannelClient dataChannel , HDAgentListener publishListener){
		// A null callback is logged and rejected before any list or registration is created.
		if(publishListener == null){
			log.e(" addOnAgentListener [ERROR]: publishListener is null.");
			return;
		}
		
		initAndAddChannelOnPublishListener(dataChannel, publishListener);
	}
	
}
