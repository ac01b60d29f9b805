/*
 * Receives raw pushes from the native agent, parses each one as HDPublish.Publish and dispatches
 * it to the listener registered for its service type. initHDDataPublishVersionListener fills the
 * type-to-listener map. onPublish looks the listener up and hands it an HDPublishCallbackHandler,
 * which wraps the message it is given into an HDDataChannelPublishMessage for the response looper.
 * A separate map keeps Messengers that outside code can enumerate. Parse, lookup and dispatch
 * failures are logged and swallowed, so the native caller never sees an exception.
 */
package fm.dian.hddata.channel.publish;

import android.os.Messenger;

import fm.dian.hddata.business.model.HDVersion;
import fm.dian.hddata.business.publish.blackboard.HDBlackboardPublish;
import fm.dian.hddata.business.publish.chat.HDChatPublish;
import fm.dian.hddata.business.publish.core.HDCoreVersionPublish;
import fm.dian.hddata.business.publish.history.HDHistoryPublish;
import fm.dian.hddata.business.publish.media.HDMediaPublish;
import fm.dian.hddata.business.publish.online.HDOnlinePublish;
import fm.dian.hddata.channel.handler.HDDataChannelPublishCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelPublishHandler;
import fm.dian.hddata.channel.looper.HDDataChannelResponeLooper;
import fm.dian.hddata.channel.message.HDDataChannelPublishMessage;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDDataServiceType;
import fm.dian.hddata.util.HDLog;
import fm.dian.jnihdagent.HDAgentOnPublish;
import fm.dian.service.rpc.HDPublish;
import fm.dian.service.rpc.HDServiceType;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <ul>
 * <li>Title: 推送到ChannelService</li>
 * </ul>
 */
public class HDDataChannelPublish implements HDAgentOnPublish
{

	// Version注册监听器
	private ConcurrentHashMap<Integer, HDDataChannelOnPublishListener> versionListenerMap;
	// 回调消息包
	private HDDataChannelResponeLooper responeLooper;
	private HDLog log = new HDLog(HDDataChannelPublish.class);

	public HDDataChannelPublish(HDDataChannelResponeLooper responeLooper)
	{
		this.responeLooper = responeLooper;
		this.versionListenerMap = new ConcurrentHashMap<Integer, HDDataChannelOnPublishListener>();
		this.versionListenerMessengerMap = new ConcurrentHashMap<String, Messenger>();
	}

	// 注册HD推送监听
	public void initHDDataPublishVersionListener()
	{
		// Registers six listeners, one per supported service type; registering a type again
		// replaces the earlier listener, because the map's put overwrites.
		registerVersionListener(HDServiceType.ServiceType.CORE,
				new HDCoreVersionPublish());
		
		registerVersionListener(HDServiceType.ServiceType.GROUP_CHAT,
				new HDChatPublish());
		registerVersionListener(HDServiceType.ServiceType.MEDIA,
				new HDMediaPublish());
		registerVersionListener(HDServiceType.ServiceType.ONLINE,
				new HDOnlinePublish());
		registerVersionListener(HDServiceType.ServiceType.HISTORY,
				new HDHistoryPublish());
		registerVersionListener(HDServiceType.ServiceType.BLACKBOARD,
				new HDBlackboardPublish());
	}

	@Override
	public void onPublish(int service, byte[] pub)
	{
		log.i(" onPublish service: " + service + " publish: " + (pub != null ? pub.length : 0));
		try
		{
			// Parsing uses the protocol's shared extension registry, so extensions registered
			// there are recognized.
			HDPublish.Publish publish = HDPublish.Publish.parseFrom(pub, HDDataProtocol.getInstance().getRegistry());
			log.eNet(" onPublish: %s", publish);

			byte[] serviceTypeBytes = publish.getServiceType()
					.toByteArray();
			// Only the first byte of the serialized service type is taken as its numeric value; an
			// empty array throws here and ends in the catch below.
			int serviceTypeValue = serviceTypeBytes[0];
			HDServiceType.ServiceType serviceType = new HDDataServiceType()
					.getServiceType(serviceTypeValue);

			// 数据包错误
			if (serviceType == null)
			{
				log.e(" onPublish [ERROR] unkown serviceType: "
						+ serviceTypeValue);
				return;
			}
			
			// VersionListener 分类处理
			HDVersion version = new HDVersion();
			version.roomId = publish.getVersion().getRoomId();
			version.serviceType = serviceType;
			version.serializeNumber = publish.getVersion()
					.getSerializeNumber();
			// The key is that raw byte value. It must equal the int that HDDataServiceType gives
			// the enum in registerVersionListener, or the lookup misses and the else branch logs
			// it.
			HDDataChannelOnPublishListener versionListener = versionListenerMap.get(serviceTypeValue);
			if (versionListener != null)
			{
				// Each push gets a new callback handler, which shares this object's response
				// looper and log.
				HDDataChannelPublishCallbackHandler callbackHandler = new HDPublishCallbackHandler(
						responeLooper);
				versionListener.onPublish(publish.getTo(),
						publish.getVersion(), callbackHandler);
			} 
			else
			{
				log.e(" onPublish not registerVersionListener to serviceType: "
						+ serviceType);
			}

		} catch (Throwable e)
		{
			// Catching Throwable keeps parse errors, a short type byte array and listener
			// exceptions from propagating back into the native caller.
			log.e(" onPublish [ERROR] service: " + service + " " + e.getMessage(), e);
		}
	}

	/**
	 * 服务器推送回调Handler
	 * 
	 */
	private final class HDPublishCallbackHandler implements
			HDDataChannelPublishCallbackHandler
	{

		private HDDataChannelResponeLooper responeLooper;

		public HDPublishCallbackHandler(HDDataChannelResponeLooper responeLooper)
		{
			this.responeLooper = responeLooper;
		}

		@Override
		public void callback(HDDataMessage callbackDataMessage,
				Class<? extends HDDataChannelPublishHandler> publishHandler)
		{
			try
			{
				// Wraps the message together with the handler class and passes the pair to the
				// response looper; failures are only logged, so the listener never sees them.
				HDDataChannelPublishMessage publishMessage = new HDDataChannelPublishMessage(
						callbackDataMessage, publishHandler);
				responeLooper.publish(publishMessage);
			} catch (Throwable e)
			{
				log.e("callback [ERROR]: " + e.getMessage(), e);
			}
		}
	};
	
	private ConcurrentHashMap<String, Messenger> versionListenerMessengerMap;
	public void registerVersionListenerMessenger(Messenger messenger)
	{
		if (messenger == null)
		{
			log.e(" registerVersionListenerMessenger [ERROR]: messenger is null.");
			return;
		}
		
		// Keyed by messenger.toString(), so registering the same instance twice keeps one entry,
		// and unregistering needs a Messenger with the same string.
		versionListenerMessengerMap.put(messenger.toString(), messenger);
	}
	
	public void unRegisterVersionListenerMessenger(Messenger messenger)
	{
		if (messenger == null)
		{
			log.e(" unRegisterVersionListenerMessenger [ERROR]: messenger is null.");
			return;
		}
		
		versionListenerMessengerMap.remove(messenger.toString());
	}
	
	public Enumeration<Messenger> getPublishListenerMessenger()
	{
		// ConcurrentHashMap.elements() returns a weakly consistent enumeration, so it can be
		// walked while messengers register or unregister.
		return versionListenerMessengerMap.elements();
	}

	// 注册VersionListener，支持的ServiceType是HDServiceType.ServiceType;
	public void registerVersionListener(HDServiceType.ServiceType serviceType,
			HDDataChannelOnPublishListener versionListener)
	{
		log.i(" registerVersionListener ServiceType: " + serviceType + " VersionListener: " + versionListener);
		if (versionListener == null)
		{
			return;
		}
		// Converts the enum to the int key that onPublish later reads from the payload's first
		// byte; unknown types are rejected rather than stored.
		int type = new HDDataServiceType().getServiceType(serviceType);
		// 数据包错误
		if (type == HDDataServiceType.UNKOWN_SERVICE_TYPE)
		{
			log.e(" onPublish [ERROR]  [ERROR] unkown serviceType: "
					+ serviceType);
			return;
		}

		// 注册ServiceType监听
		versionListenerMap.put(type, versionListener);
	}

}
