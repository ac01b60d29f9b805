/*
 * Runs a second looper thread that handles two kinds of posted work: responses and publishes. For
 * a response message, it creates the message's response handler class and gives it a callback that
 * sends the result and the callback key to the caller's Messenger. For a publish message, it
 * creates the publish handler and gives it a callback that broadcasts the result to every listener
 * Messenger obtained from the HDDataChannelPublish set through setChannelPublish. publish(),
 * respone() and quit() can be called from any thread but only queue messages, and they work only
 * after run() has created the handler.
 */
package fm.dian.hddata.channel.looper;

import android.annotation.SuppressLint;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import fm.dian.hddata.channel.HDDataChannelMessageType;
import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelPublishHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataCallbackKey;
import fm.dian.hddata.channel.message.HDDataChannelPublishMessage;
import fm.dian.hddata.channel.message.HDDataChannelResponeMessage;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.channel.message.looper.HDDataQuitLooperMessage;
import fm.dian.hddata.channel.publish.HDDataChannelPublish;
import fm.dian.hddata.util.HDLog;

import java.util.Enumeration;

public final class HDDataChannelResponeLooper extends Thread {
	private HDLog log = new HDLog(HDDataChannelResponeLooper.class);
	private volatile Handler handler;
	/**
	 * Read on the looper thread when a publish callback runs, so it must be set before any publish
	 * is handled; otherwise the broadcast fails and is only logged.
	 */
	private HDDataChannelPublish channelPublish;
	private volatile boolean isQuit = false;

	public HDDataChannelResponeLooper() {
		setName(getClass().getSimpleName());
	}

	public void setChannelPublish(HDDataChannelPublish channelPublish) {
		this.channelPublish = channelPublish;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		try {
			Looper.prepare();
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						// Lets the Bundle resolve HDDataMessage subclasses when unparceling.
						msg.getData().setClassLoader(HDDataMessage.class.getClassLoader());
						HDDataMessage dataMessage = msg.getData().getParcelable("HDDATA_MESSAGE");
						if (dataMessage == null) {
							log.e(" handleMessage: message is null.");
							return;
						}
						if (HDDataQuitLooperMessage.class.isInstance(dataMessage)) {
							isQuit = true;
							log.e(" QuitMessage.");
							// Pending messages are discarded; run() then continues after
							// Looper.loop().
							Looper.myLooper().quit();
						} else if (HDDataChannelResponeMessage.class.isInstance(dataMessage)) {
							// Put into the Bundle by respone(); together with replyTo it lets the
							// callback address the original caller.
							HDDataCallbackKey callbackKey = msg.getData().getParcelable("HDDATA_CALLBACK_KEY");
							HDDataChannelResponeMessage responeMessage = (HDDataChannelResponeMessage) dataMessage;
							HDDataChannelResponeHandler responeHandler = responeMessage.getResponeHandler().newInstance();
							HDDataChannelCallbackHandler callbackHandler = new HDDataChannelResponeCallbackHandler(
									callbackKey, msg.replyTo);
							responeHandler.respone(responeMessage.getResponeMessage(), callbackHandler);
						} else if (HDDataChannelPublishMessage.class.isInstance(dataMessage)) {
							HDDataChannelPublishMessage publishMessage = (HDDataChannelPublishMessage) dataMessage;
							// Publish handlers get no reply target; their callback fans out to all
							// registered listeners instead.
							HDDataChannelPublishHandler publishHandler = publishMessage.getPublishHandler().newInstance();
							HDDataChannelCallbackHandler callbackHandler = new HDDataChannelPublishCallbackHandler(
									channelPublish);
							publishHandler.publish(publishMessage.getPublishMessage(), callbackHandler);
						} else {
							log.e(" 收到未知类型的Message： " + dataMessage);
						}
					} catch (Throwable e) {
						log.e(" handleMessage [ERROR]: ->", e);
					}
				}
			};
			Looper.loop();
		} catch (Throwable e) {
			log.e(" run [ERROR]: ->", e);
		}
		isQuit = true;
		log.i(" quit done.");
	}

	private final class HDDataChannelPublishCallbackHandler implements HDDataChannelCallbackHandler {
		private HDDataChannelPublish channelPublish;

		public HDDataChannelPublishCallbackHandler(HDDataChannelPublish channelPublish) {
			this.channelPublish = channelPublish;
		}

		@Override
		public void callback(HDDataMessage callbackDataMessage) {
			try {
				Message message = new Message();
				// The what tag marks broadcast data for listeners; replies from the response
				// callback leave what unset.
				message.what = HDDataChannelMessageType.CHANNEL_PUBLICH_DATA.value();
				message.getData().putParcelable("HDDATA_MESSAGE", callbackDataMessage);
				Enumeration<Messenger> messengers = channelPublish.getPublishListenerMessenger();
				Messenger messenger = null;
				while (messengers.hasMoreElements()) {
					messenger = messengers.nextElement();
					try {
						// Each listener gets its own copy, since a Message can be queued only once
						// in a process; a failure for one listener does not stop the rest.
						messenger.send(Message.obtain(message));
					} catch (DeadObjectException e) {
						log.e("publish [ERROR]: " + e.getMessage());
						// The listener's process is gone, so it is unregistered and later
						// publishes skip it.
						channelPublish.unRegisterVersionListenerMessenger(messenger);
					} catch (Throwable e) {
						log.e("publish [ERROR]: " + e.getMessage(), e);
					}
				}
			} catch (Throwable e) {
				log.e("callback [ERROR]: " + e.getMessage(), e);
			}
		}
	}

	private final class HDDataChannelResponeCallbackHandler implements HDDataChannelCallbackHandler {
		private HDDataCallbackKey callbackKey;
		private Messenger callbackMessenger;

		public HDDataChannelResponeCallbackHandler(HDDataCallbackKey callbackKey, Messenger callbackMessenger) {
			this.callbackKey = callbackKey;
			this.callbackMessenger = callbackMessenger;
		}

		@Override
		public void callback(HDDataMessage callbackDataMessage) {
			try {
				Message message = new Message();
				message.getData().putParcelable("HDDATA_CALLBACK_KEY", callbackKey);
				message.getData().putParcelable("HDDATA_MESSAGE", callbackDataMessage);
				// The key lets the caller match this reply to its request; a request posted
				// without a callback Messenger fails here and is only logged.
				callbackMessenger.send(message);
			} catch (Throwable e) {
				log.e("callback [ERROR]: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns true once queued; false after quit, for null input, or before run() has created the
	 * handler.
	 */
	public boolean publish(HDDataChannelPublishMessage publishMessage) {
		if (isQuit) {
			log.e(": Looper is quit.");
			return false;
		}

		try {
			if (publishMessage == null) {
				log.e(": publishMessage is null.");
				return false;
			}
			if (handler == null) {
				log.e(": handler is null.");
				return false;
			}
			Message message = new Message();
			message.getData().putParcelable("HDDATA_MESSAGE", publishMessage);
			handler.sendMessage(message);
			return true;
		} catch (Throwable e) {
			log.e(" [ERROR]: ->", e);
			return false;
		}
	}

	/**
	 * Called from the request looper's callback; it copies the key and reply Messenger into the
	 * Bundle and replyTo so the handler can rebuild the callback on this thread.
	 */
	public boolean respone(HDDataChannelResponeMessage responeMessage) {
		if (isQuit) {
			log.e(": Looper is quit.");
			return false;
		}

		try {
			if (responeMessage == null) {
				log.e(": responeMessage is null.");
				return false;
			}
			if (handler == null) {
				log.e(": handler is null.");
				return false;
			}
			Message message = new Message();
			message.getData().putParcelable("HDDATA_CALLBACK_KEY", responeMessage.getCallbackKey());
			message.getData().putParcelable("HDDATA_MESSAGE", responeMessage);
			message.replyTo = responeMessage.getCallbackMessenger();
			handler.sendMessage(message);
			return true;
		} catch (Throwable e) {
			log.e(" [ERROR]: ->", e);
			return false;
		}
	}

	/**
	 * Earlier queued responses and publishes run before the quit message; isQuit becomes true only
	 * when it is handled.
	 */
	public boolean quit() {
		if (isQuit) {
			log.e(": Looper is quit.");
			return true;
		}
		log.i(" quit ...");
		try {
			HDDataQuitLooperMessage quitLooperMessage = new HDDataQuitLooperMessage();
			Message message = new Message();
			message.getData().putParcelable("HDDATA_MESSAGE", quitLooperMessage);
			handler.sendMessage(message);
			return true;
		} catch (Throwable e) {
			log.e(" quit [ERROR]: ->", e);
			return false;
		}
	}
}
