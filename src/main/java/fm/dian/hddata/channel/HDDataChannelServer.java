package fm.dian.hddata.channel;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import fm.dian.hddata.business.publish.agent.HDAgentPublishHandler;
import fm.dian.hddata.business.service.core.user.HDUserCache;
import fm.dian.hddata.business.publish.agent.HDAgentPublishModelMessage;
import fm.dian.hddata.channel.looper.HDDataChannelRequestLooper;
import fm.dian.hddata.channel.looper.HDDataChannelResponeLooper;
import fm.dian.hddata.channel.message.HDDataCallbackKey;
import fm.dian.hddata.channel.message.HDDataChannelPublishMessage;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.channel.publish.HDDataChannelPublish;
import fm.dian.hddata.hdagent.HDAgentRunner;
import fm.dian.hddata.util.HDLog;

import java.util.Enumeration;

/**
 * The service side of the channel. It runs the request and respone loopers, the publish fan-out
 * and the agent, takes requests from the clients' Messengers and registers them for pushes.
 */
public class HDDataChannelServer extends Service {

	/**
	 * How often, 50 ms apart, a request is offered again while the loopers are still starting.
	 */
	private static final int REQUEST_RETRIES = 40;

	private static HDDataChannelServer server;

	private HDLog log = new HDLog(HDDataChannelServer.class);
	private HDDataChannelResponeLooper responeLooper;
	private HDDataChannelRequestLooper requestLooper;
	private HDDataChannelPublish channelPublish;
	private HDAgentRunner agentRunner;
	private boolean isAgentStopped = true;
	private Messenger messenger;

	@Override
	public void onCreate() {
		super.onCreate();
		// The respone looper and the publish fan-out point at each other, so both are built and
		// wired before either looper starts.
		responeLooper = new HDDataChannelResponeLooper();
		channelPublish = new HDDataChannelPublish(responeLooper);
		responeLooper.setChannelPublish(channelPublish);
		channelPublish.initHDDataPublishVersionListener();
		responeLooper.start();
		requestLooper = new HDDataChannelRequestLooper(responeLooper);
		requestLooper.start();
		messenger = new Messenger(new IncomingHandler());
		server = this;
		agentStart();
		log.i(" onCreate done.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system restart the service after it is killed, with a null
		// intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		// Cleared first, so a control request that still runs finds no server and its reply keeps
		// the default status.
		server = null;
		agentStop();
		requestLooper.quit();
		responeLooper.quit();
		super.onDestroy();
	}

	/**
	 * The service that runs now, or null; request handlers are made by reflection and reach the
	 * agent through it.
	 */
	public static HDDataChannelServer getServer() {
		return server;
	}

	/**
	 * A runner thread cannot start twice, so each start after a stop makes a new one.
	 */
	public synchronized boolean agentStart() {
		if (!isAgentStopped) {
			return false;
		}
		isAgentStopped = false;
		agentRunner = new HDAgentRunner(channelPublish);
		agentRunner.startup();
		publishAgentWhenRunning(agentRunner);
		return true;
	}

	public synchronized boolean agentStop() {
		if (isAgentStopped) {
			return false;
		}
		isAgentStopped = true;
		agentRunner.shutdown();
		publishAgent(false);
		return true;
	}

	/**
	 * The agent reports no state of its own, so its health is told by its runner: good once the
	 * runner has the config and loops, bad once it is stopped.
	 */
	private void publishAgentWhenRunning(final HDAgentRunner runner) {
		// The checks run on the main thread, the same thread as IncomingHandler.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A later start or a stop makes this runner stale, and the polling ends here.
				if (runner != agentRunner || isAgentStopped) {
					return;
				}
				if (runner.isRun()) {
					publishAgent(true);
					// A new agent connection is in no room: the clients that were in one join again.
					Enumeration<Messenger> messengers = channelPublish.getPublishListenerMessenger();
					while (messengers.hasMoreElements()) {
						tell(messengers.nextElement(), HDDataChannelMessageType.CHANNEL_STATUS_JOIN_ROOM, null);
					}
				} else {
					// Polls again every 100 ms for as long as this runner is current and not
					// stopped.
					handler.postDelayed(this, 100);
				}
			}
		});
	}

	/**
	 * Logic and media health always get the same value.
	 */
	private void publishAgent(boolean isGood) {
		HDAgentPublishModelMessage message = new HDAgentPublishModelMessage();
		message.setGoodForLogicService(isGood);
		message.setGoodForMediaService(isGood);
		responeLooper.publish(new HDDataChannelPublishMessage(message, HDAgentPublishHandler.class));
	}

	@SuppressLint("HandlerLeak")
	private final class IncomingHandler extends Handler {

		private IncomingHandler() {
			// Registrations, requests and their retries all run on the main thread, in the order
			// they arrive.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HDDataChannelMessageType.CHANNEL_REGISTER_PUBLISH.value()) {
				channelPublish.registerVersionListenerMessenger(msg.replyTo);
				// A client that comes later is told the agent's health too.
				if (!isAgentStopped && agentRunner.isRun()) {
					publishAgent(true);
				}
			} else if (msg.what == HDDataChannelMessageType.CHANNEL_UNREGISTER_PUBLISH.value()) {
				channelPublish.unRegisterVersionListenerMessenger(msg.replyTo);
			} else if (msg.what == HDDataChannelMessageType.CHANNEL_REQUEST_DATA.value()) {
				// Without this class loader the Bundle cannot find this package's Parcelable
				// classes when it unparcels.
				msg.getData().setClassLoader(HDDataMessage.class.getClassLoader());
				HDDataChannelRequestMessage requestMessage = msg.getData().getParcelable("HDDATA_MESSAGE");
				HDDataCallbackKey callbackKey = msg.getData().getParcelable("HDDATA_CALLBACK_KEY");
				// The reply goes back to the sender's Messenger under the key it sent.
				requestMessage.setCallbackMessengerAndKey(msg.replyTo, callbackKey);
				// Requests go out without a user while nobody is logged in: the client is asked to log in.
				if (msg.arg1 == 0 && new HDUserCache().getLoginUser() == null) {
					tell(msg.replyTo, HDDataChannelMessageType.CHANNEL_STATUS_LOGIN, null);
				}
				// request returns false while the looper cannot take the request yet.
				if (requestLooper.request(requestMessage)) {
					return;
				}
				// At most 40 retries 50 ms apart, about 2 s, and only while the looper thread is
				// alive.
				if (msg.arg1 < REQUEST_RETRIES && requestLooper.isAlive()) {
					// The incoming message is recycled after handleMessage returns, so the retry
					// is a copy, with its data, replyTo and what.
					Message retry = Message.obtain(msg);
					retry.arg1 = msg.arg1 + 1;
					sendMessageDelayed(retry, 50);
					return;
				}
				// The refusal carries the callback key so the client can end the matching request.
				tell(msg.replyTo, HDDataChannelMessageType.CHANNEL_REQUEST_REFUSED, callbackKey);
			}
		}
	}

	/**
	 * A failed send, for example to a client that has died, is only logged. callbackKey may be
	 * null, and the message then carries none.
	 */
	private void tell(Messenger replyTo, HDDataChannelMessageType type, HDDataCallbackKey callbackKey) {
		try {
			Message message = Message.obtain(null, type.value());
			message.getData().putParcelable("HDDATA_CALLBACK_KEY", callbackKey);
			replyTo.send(message);
		} catch (Throwable e) {
			log.e(" tell [ERROR]: " + e.getMessage(), e);
		}
	}
}
