/*
 * Runs a dedicated thread with its own Android Looper that takes request messages posted from
 * other threads and runs each one on that thread. For every request it creates a fresh instance of
 * the request's handler class. It then passes the handler a callback that wraps the result in a
 * response message and forwards it to the response looper, together with the caller's reply
 * Messenger and callback key. request() and quit() only post messages, and they depend on run()
 * having created the handler, so the thread must be started first.
 */
package fm.dian.hddata.channel.looper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import fm.dian.hddata.channel.handler.HDDataChannelCallbackHandler;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.message.HDDataCallbackKey;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.channel.message.HDDataChannelResponeMessage;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.channel.message.looper.HDDataQuitLooperMessage;
import fm.dian.hddata.util.HDLog;

public final class HDDataChannelRequestLooper extends Thread {
	private HDLog log = new HDLog(HDDataChannelRequestLooper.class);
	/**
	 * Volatile because run() assigns it on the looper thread while request() and quit() read it on
	 * caller threads; it stays null until run() has prepared the Looper.
	 */
	private volatile Handler handler;
	/**
	 * Set when the quit message is handled or when the loop ends for any reason; once true,
	 * request() refuses new work and quit() returns true without posting.
	 */
	private volatile boolean isQuit = false;
	private HDDataChannelResponeLooper responeLooper;

	public HDDataChannelRequestLooper(HDDataChannelResponeLooper responeLooper) {
		setName(getClass().getSimpleName());
		this.responeLooper = responeLooper;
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
						// Gives the Bundle a class loader that can resolve HDDataMessage
						// subclasses when it unparcels them.
						msg.getData().setClassLoader(HDDataMessage.class.getClassLoader());
						HDDataMessage dataMessage = msg.getData().getParcelable("HDDATA_MESSAGE");
						if (dataMessage == null) {
							log.e(" handleMessage: message is null.");
							return;
						}
						if (HDDataQuitLooperMessage.class.isInstance(dataMessage)) {
							isQuit = true;
							log.e(" QuitMessage.");
							// Looper.quit() drops any messages still queued, so requests posted
							// after the quit message are never handled.
							Looper.myLooper().quit();
						} else if (HDDataChannelRequestMessage.class.isInstance(dataMessage)) {
							log.i(" RequestMessage: " + dataMessage);
							HDDataCallbackKey callbackKey = msg.getData().getParcelable("HDDATA_CALLBACK_KEY");
							HDDataChannelRequestMessage requestMessage = (HDDataChannelRequestMessage) dataMessage;
							// One handler object per request; the class needs an accessible no-arg
							// constructor, and if creation fails the request is only logged by the
							// catch below.
							HDDataChannelRequestHandler requestHandler = requestMessage.getRequestHandler().newInstance();
							// The reply Messenger and key come from the queued message so the
							// response can be routed back to the original caller.
							HDDataChannelCallbackHandler callbackHandler = new HDDataChannelRequestCallbackHandler(
									responeLooper, callbackKey, msg.replyTo, requestMessage.getResponeHandler());
							requestHandler.request(requestMessage.getRequestMessage(), callbackHandler);
						} else {
							log.e(" 收到未知类型的Message： " + dataMessage);
						}
					} catch (Throwable e) {
						// A failure in one message is logged and the loop keeps serving later
						// messages.
						log.e(" handleMessage [ERROR]: ->", e);
					}
				}
			};
			Looper.loop();
		} catch (Throwable e) {
			log.e(" run [ERROR]: ->", e);
		}
		// Also reached when Looper.loop() throws, so later calls are refused either way.
		isQuit = true;
		log.i(" quit done.");
	}

	private final class HDDataChannelRequestCallbackHandler implements HDDataChannelCallbackHandler {
		private HDDataCallbackKey callbackKey;
		private HDDataChannelResponeLooper responeLooper;
		private Messenger callbackMessenger;
		private Class<? extends HDDataChannelResponeHandler> responeHandler;

		public HDDataChannelRequestCallbackHandler(HDDataChannelResponeLooper responeLooper,
				HDDataCallbackKey callbackKey, Messenger callbackMessenger,
				Class<? extends HDDataChannelResponeHandler> responeHandler) {
			this.responeLooper = responeLooper;
			this.callbackKey = callbackKey;
			this.callbackMessenger = callbackMessenger;
			this.responeHandler = responeHandler;
		}

		@Override
		public void callback(HDDataMessage callbackDataMessage) {
			try {
				HDDataChannelResponeMessage responeMessage = new HDDataChannelResponeMessage(callbackDataMessage,
						responeHandler);
				responeMessage.setCallbackMessengerAndKey(callbackMessenger, callbackKey);
				// Hands the result to the response looper's thread; its false return (looper
				// already quit) is not checked here.
				responeLooper.respone(responeMessage);
			} catch (Throwable e) {
				log.e("callback [ERROR]: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns true once the message is queued, not once it is handled; returns false after quit,
	 * for null input, or before run() has created the handler.
	 */
	public boolean request(HDDataChannelRequestMessage requestMessage) {
		if (isQuit) {
			log.e(": Looper is quit.");
			return false;
		}

		try {
			if (requestMessage == null) {
				log.e(": requestMessage is null.");
				return false;
			}
			if (handler == null) {
				log.e(": handler is null.");
				return false;
			}
			Message message = new Message();
			message.getData().putParcelable("HDDATA_CALLBACK_KEY", requestMessage.getCallbackKey());
			message.getData().putParcelable("HDDATA_MESSAGE", requestMessage);
			// The handler reads the key and Messenger back from the Bundle and replyTo to build
			// the callback.
			message.replyTo = requestMessage.getCallbackMessenger();
			handler.sendMessage(message);
			return true;
		} catch (Throwable e) {
			log.e(" [ERROR]: ->", e);
			return false;
		}
	}

	/**
	 * The quit message is queued behind earlier requests, so those still run; isQuit turns true
	 * only when it is handled.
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
