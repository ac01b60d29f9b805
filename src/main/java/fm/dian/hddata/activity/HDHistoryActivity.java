/*
 * Test screen for room history. onCreate builds one HDDataChannelClient that both an
 * HDHistoryHandler and an HDHistoryListenerHandler use, registers a recording-state listener and
 * binds the channel, and onDestroy unbinds it. The two button methods read a room ID from the RID
 * field and stop with a toast when it is not a long. Otherwise they send a request through the
 * handler with a callback that checks the reply's type before showing one field of it. Every
 * outcome (timeout, failure, wrong reply type or success) ends in a short toast and never in a
 * change to the layout.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.business.history.HDHistoryHandler;
import fm.dian.hddata.business.history.HDHistoryResponseMessage;
import fm.dian.hddata.business.history.HDHistoryResponseMessageCount;
import fm.dian.hddata.business.history.model.HDHistoryRecordModel;
import fm.dian.hddata.business.publish.history.HDHistoryListenerHandler;
import fm.dian.hddata.business.publish.history.HDHistoryListenerHandler.HDHistoryListener;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

/**
 * @Fun
 * 用于测试历史消息
 */
public class HDHistoryActivity extends Activity {

	private HDLog					log					= new HDLog(HDHistoryActivity.class);

	/**
	 * Created in onCreate and passed to every handler call, so bind, unBind and both request
	 * methods all act on this one channel instance.
	 */
	private HDDataChannelClient		dataChannel;
	private HDHistoryHandler		historyHandler;
	private HDHistoryListenerHandler historyListenerHandler;

	/** DataChannel 的监听 */
	private HDDataChannelClientListener	dataChannelListener;

	/** 界面UI */
	private EditText					RID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_activity_history);
		initUI();
		dataChannelListener = new SimpleHDDataChannelListener();
		// The listener is handed over at construction, so unbind notifications for this channel go
		// to SimpleHDDataChannelListener for its whole life.
		dataChannel = new HDDataChannelClient(dataChannelListener);
		historyHandler = new HDHistoryHandler();
		historyListenerHandler = new HDHistoryListenerHandler();
		
		// Registered on the same channel before bind is called. The listener only toasts the room
		// ID and recording flag it receives.
		historyListenerHandler.addHistoryListener(dataChannel, new HDHistoryListener() {
			@Override
			public void onHistory(long roomId, boolean recording) {
				Toast.makeText(getApplicationContext(), "roomId: " + roomId + "  recording:" + recording,
						Toast.LENGTH_SHORT).show();
			}
		});
		// 绑定service
		bind(null);
	}

	/**
	 * @Fun 初始化UI
	 */
	private void initUI() {
		RID = (EditText) findViewById(R.id.RID);
	}

	@Override
	protected void onDestroy() {
		// Releases the channel bound in onCreate. The View parameter is not read, so null is
		// passed here just as for bind.
		unBind(null);
		super.onDestroy();
	}

	/**
	 * @Fun 绑定service
	 * @param view
	 */
	public void bind(View view) {
		// The bind result is only logged and toasted. A false value does not stop later button
		// taps from sending requests.
		boolean isBind = dataChannel.bind();
		log.i(" bind: " + isBind);
		Toast.makeText(getApplicationContext(), " bind: "
				+ isBind, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @Fun 解绑service
	 * @param view
	 */
	public void unBind(View view) {
		log.i(" unBind ...");
		dataChannel.unBind();
	}

	/**
	 * @Fun 加载历史消息
	 * @param view
	 */
	public void loadHistory(View view) {
		log.i("loadHistory");
		String rid = RID.getText().toString();// 频道ID

		final long roomId;
		try {
			// Long.parseLong throws for an empty field, for non-digits or for a value beyond the
			// long range, for example "" or "abc", and then no request is sent. A signed value
			// such as "-5" parses and is sent.
			roomId = Long.parseLong(rid);
		} catch (NumberFormatException e) {
			Toast.makeText(HDHistoryActivity.this, "请输入正确的频道ID！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Fixed request window of offset 0 and limit 20, so every tap asks for the same window.
		int offset = 0;
		int limit = 20;
		// 获取历史记录
		historyHandler.fetchHistory(roomId, offset, limit, dataChannel, new HDDataCallbackListener() {
			@Override
			public void onTimeout() {
				final String msg = "onTimeout";
				Toast.makeText(HDHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// 结果判断
				if (!HDHistoryResponseMessage.class.isInstance(dataMessage)) {// 判断dataMessage是否HDHistoryResponseMessage的实例
					final String msg = "onSuccess [ERROR]: dataMessage is not HDHistoryResponseMessage : "
							+ dataMessage;
					Toast.makeText(HDHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
					return;
				}
				HDHistoryResponseMessage modelMessage = (HDHistoryResponseMessage) dataMessage;// 强制类型转换
				String msg = "onSuccess: " + modelMessage.getPublishedTotal();// 获取HDHistoryResponseMessage中有意义的信息
				// Null when the reply reports isNull() or has an empty record list, otherwise the
				// first record. The || short-circuits, so getPublishedRecord is not read when
				// isNull() is true.
				HDHistoryRecordModel hdHistoryRecordModel = modelMessage.isNull() || modelMessage.getPublishedRecord().isEmpty() ? null : modelMessage.getPublishedRecord().get(0);
				Toast.makeText(HDHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail() {
				final String msg = "onFail";
				Toast.makeText(HDHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @Fun 加载历史消息总数
	 * @param view
	 */
	public void loadHistoryCount(View view) {
		log.i("loadHistory ");
		String rid = RID.getText().toString();// 频道ID

		final long roomId;
		try {
			roomId = Long.parseLong(rid);
		} catch (NumberFormatException e) {
			Toast.makeText(HDHistoryActivity.this, "请输入正确的频道ID！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Same parsing rules as loadHistory. Only the room ID is sent, and the reply is expected
		// to be the count message type.
		historyHandler.getHistoryCount(roomId, dataChannel, new HDDataCallbackListener() {
			@Override
			public void onTimeout() {
				final String msg = "onTimeout";
				Toast.makeText(HDHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// 结果判断
				if (!HDHistoryResponseMessageCount.class.isInstance(dataMessage)) {// 判断dataMessage是否HDHistoryResponseMessageCount的实例
					final String msg = "onSuccess [ERROR]: dataMessage is not HDHistoryResponseMessageCount : "
							+ dataMessage;
					Toast.makeText(HDHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
					return;
				}
				HDHistoryResponseMessageCount modelMessage = (HDHistoryResponseMessageCount) dataMessage;// 强制类型转换
				String msg = "onSuccess: " + modelMessage.getPublished();// 获取HDHistoryResponseMessageCount中有意义的信息
				Toast.makeText(HDHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail() {
				final String msg = "onFail";
				Toast.makeText(HDHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @Fun DataChannel监听处理
	 */
	private final class SimpleHDDataChannelListener implements HDDataChannelClientListener {

		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(" onUnBind: " + isUnBind);
			Toast.makeText(getApplicationContext(),
					HDAuthActivity.class.getSimpleName() + " onUnBind: " + isUnBind, Toast.LENGTH_SHORT).show();
		}
	}

}
