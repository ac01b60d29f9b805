/*
 * Messages go out through serverMessenger once the service is connected, and come back to
 * clientMessenger, whose handler runs on the main looper and dispatches by msg.what. Each request
 * with a listener is kept in callbacks under a fresh key and is also posted as a delayed timeout
 * task. take() removes the entry and cancels its timer, so whichever comes first (the reply, the
 * timeout or failAll) is the only one reported. Publishes are matched by message class, and status
 * messages go to the single status listener.
 */
package fm.dian.hddata.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import fm.dian.hddata.channel.message.HDDataCallbackKey;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDContext;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen's end of the channel. It binds to HDDataChannelServer, sends requests with a callback
 * key, and hands each reply, push and status to its listeners on the main thread. A request that
 * was handed over gets exactly one of onSuccess, onFail and onTimeout.
 */
public final class HDDataChannelClient {

	/**
	 * Longer than the agent's 2500 ms, so the agent's own timeout reply comes first.
	 */
	private static final long CALLBACK_TIMEOUT = 10000;

	public interface HDDataCallbackListener {
		void onSuccess(HDDataMessage dataMessage);

		void onFail();

		void onTimeout();
	}

	public interface HDDataChannelClientListener {
		void onUnBind(boolean isUnBind);
	}

	public interface HDDataChannelOnPublishListener {
		void onPublish(HDDataMessage publishMessage);
	}

	public interface HDDataChannelOnStatusListener {
		void onLogin();

		void onJoinRoom();
	}

	/**
	 * A publish reaches the listener only when the message is an instance of messageClass.
	 */
	private static final class PublishEntry {
		private final Class<? extends HDDataMessage> messageClass;
		private final HDDataChannelOnPublishListener listener;

		private PublishEntry(Class<? extends HDDataMessage> messageClass, HDDataChannelOnPublishListener listener) {
			this.messageClass = messageClass;
			this.listener = listener;
		}
	}

	/**
	 * A listener waiting for its reply; run, it reports the timeout.
	 */
	private final class PendingCallback implements Runnable {
		private final HDDataCallbackKey callbackKey;
		private final HDDataCallbackListener listener;

		private PendingCallback(HDDataCallbackKey callbackKey, HDDataCallbackListener listener) {
			this.callbackKey = callbackKey;
			this.listener = listener;
		}

		@Override
		public void run() {
			// A null result means the reply already came or failAll already ran, so no second
			// callback fires.
			if (take(callbackKey) != null) {
				listener.onTimeout();
			}
		}
	}

	private HDLog log = new HDLog(HDDataChannelClient.class);
	private HDDataChannelClientListener clientListener;
	private HDDataChannelOnStatusListener statusListener;
	private Messenger serverMessenger;
	private boolean isBind = false;
	/**
	 * An entry lives only from a successful send until the first of reply, timeout or failure.
	 */
	private final Map<HDDataCallbackKey, PendingCallback> callbacks = new HashMap<HDDataCallbackKey, PendingCallback>();
	/**
	 * Listeners run in the order their keys were first added; putting an existing key replaces its
	 * listener but keeps its place.
	 */
	private final Map<String, PublishEntry> publishListeners = new LinkedHashMap<String, PublishEntry>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The bundle needs this app's class loader before its Parcelables can be read.
			msg.getData().setClassLoader(HDDataMessage.class.getClassLoader());
			HDDataMessage dataMessage = msg.getData().getParcelable("HDDATA_MESSAGE");
			HDDataCallbackKey callbackKey = msg.getData().getParcelable("HDDATA_CALLBACK_KEY");
			if (msg.what == HDDataChannelMessageType.CHANNEL_PUBLICH_DATA.value()) {
				// Iterates over a copy, so a listener may add or remove publish listeners during
				// the loop.
				for (PublishEntry entry : new ArrayList<PublishEntry>(publishListeners.values())) {
					// A null message matches no class, so it reaches no listener.
					if (entry.messageClass.isInstance(dataMessage)) {
						entry.listener.onPublish(dataMessage);
					}
				}
			} else if (msg.what == HDDataChannelMessageType.CHANNEL_STATUS_LOGIN.value()) {
				if (statusListener != null) {
					statusListener.onLogin();
				}
			} else if (msg.what == HDDataChannelMessageType.CHANNEL_STATUS_JOIN_ROOM.value()) {
				if (statusListener != null) {
					statusListener.onJoinRoom();
				}
			} else {
				// Every other what is treated as a reply to a request and is matched by its
				// callback key.
				HDDataCallbackListener listener = take(callbackKey);
				if (listener == null) {
					// Already answered, timed out, or sent without a listener.
					return;
				}
				// Only a refusal counts as failure; any other reply goes to onSuccess, even if its
				// message is null.
				if (msg.what == HDDataChannelMessageType.CHANNEL_REQUEST_REFUSED.value()) {
					listener.onFail();
				} else {
					listener.onSuccess(dataMessage);
				}
			}
		}
	};

	/**
	 * Wraps the main-thread handler, so everything the server sends is handled on the main thread.
	 */
	private final Messenger clientMessenger = new Messenger(handler);

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			log.i(" onServiceConnected: " + name);
			serverMessenger = new Messenger(service);
			// Registers for publishes as soon as the server messenger exists.
			sendToServer(HDDataChannelMessageType.CHANNEL_REGISTER_PUBLISH.value());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			log.e(" onServiceDisconnected: " + name);
			serverMessenger = null;
			// Replies cannot arrive after a disconnect, so every pending request gets onFail at
			// once.
			failAll();
		}
	};

	public HDDataChannelClient(HDDataChannelClientListener clientListener) {
		this.clientListener = clientListener;
	}

	public boolean bind() {
		// Repeated calls do nothing; isBind follows what bindService returned, so it stays false
		// when the service could not be bound.
		if (isBind) {
			return true;
		}
		Context context = HDContext.getInstance().getContext();
		isBind = context.bindService(new Intent(context, HDDataChannelServer.class), connection,
				Context.BIND_AUTO_CREATE);
		return isBind;
	}

	/**
	 * Requests still waiting get onFail, since their replies can no longer arrive.
	 */
	public void unBind() {
		// Captured before the reset, so onUnBind reports whether this call actually unbound.
		boolean wasBind = isBind;
		if (isBind) {
			// Sent before unbinding, while the server messenger can still deliver it.
			sendToServer(HDDataChannelMessageType.CHANNEL_UNREGISTER_PUBLISH.value());
			HDContext.getInstance().getContext().unbindService(connection);
			isBind = false;
		}
		serverMessenger = null;
		failAll();
		if (clientListener != null) {
			clientListener.onUnBind(wasBind);
		}
	}

	/**
	 * @return false, with no callback to follow, when the request could not be handed over.
	 */
	public boolean send(HDDataChannelRequestMessage requestMessage, HDDataCallbackListener callbackListener) {
		if (serverMessenger == null || requestMessage == null) {
			log.e(" send [ERROR]: not connected or requestMessage is null.");
			return false;
		}
		// A fresh key per request ties the reply to this listener.
		HDDataCallbackKey callbackKey = new HDDataCallbackKey();
		requestMessage.setCallbackMessengerAndKey(clientMessenger, callbackKey);
		Message message = Message.obtain(null, HDDataChannelMessageType.CHANNEL_REQUEST_DATA.value());
		message.getData().putParcelable("HDDATA_CALLBACK_KEY", callbackKey);
		message.getData().putParcelable("HDDATA_MESSAGE", requestMessage);
		message.replyTo = clientMessenger;
		try {
			serverMessenger.send(message);
		} catch (Throwable e) {
			log.e(" send [ERROR]: " + e.getMessage(), e);
			return false;
		}
		// Registered only after the hand-over succeeds, so a failed send leaves nothing pending;
		// with a null listener, the reply is dropped in handleMessage.
		if (callbackListener != null) {
			PendingCallback pending = new PendingCallback(callbackKey, callbackListener);
			callbacks.put(callbackKey, pending);
			// After 10000 ms with no reply, PendingCallback runs and reports onTimeout.
			handler.postDelayed(pending, CALLBACK_TIMEOUT);
		}
		return true;
	}

	public void addOnPublishListener(String key, Class<? extends HDDataMessage> messageClass,
			HDDataChannelOnPublishListener listener) {
		// Reusing a key replaces the earlier listener.
		publishListeners.put(key, new PublishEntry(messageClass, listener));
	}

	public void removeOnPublishListener(String key) {
		publishListeners.remove(key);
	}

	public void setDataChannelOnStatusListener(HDDataChannelOnStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	private HDDataCallbackListener take(HDDataCallbackKey callbackKey) {
		if (callbackKey == null) {
			return null;
		}
		// Removing the entry and cancelling its timer together makes every later lookup for this
		// key return null.
		PendingCallback pending = callbacks.remove(callbackKey);
		if (pending == null) {
			return null;
		}
		handler.removeCallbacks(pending);
		return pending.listener;
	}

	private void failAll() {
		// Copies the keys first, because take removes entries from the map during the loop.
		List<HDDataCallbackKey> keys = new ArrayList<HDDataCallbackKey>(callbacks.keySet());
		for (HDDataCallbackKey callbackKey : keys) {
			HDDataCallbackListener listener = take(callbackKey);
			if (listener != null) {
				listener.onFail();
			}
		}
	}

	/**
	 * Does nothing while disconnected; a send error is only logged.
	 */
	private void sendToServer(int what) {
		if (serverMessenger == null) {
			return;
		}
		Message message = Message.obtain(null, what);
		message.replyTo = clientMessenger;
		try {
			serverMessenger.send(message);
		} catch (Throwable e) {
			log.e(" sendToServer [ERROR]: " + e.getMessage(), e);
		}
	}
}
