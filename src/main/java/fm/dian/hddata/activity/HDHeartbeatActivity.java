/*
 * Test screen that sends a heartbeat for a room through the handler returned by
 * HDHeartbeatHandler.getInstance over an HDDataChannelClient. onCreate builds the channel and
 * binds it, and onDestroy unbinds it. send parses the room ID, submits the heartbeat with a
 * callback and logs whether it was sent. The reply arrives later on one of three callbacks, which
 * write a timeout, a failure, or the room ID carried in the reply to showTxt.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.business.heartbeat.HDHeartbeatHandler;
import fm.dian.hddata.business.heartbeat.HDHeartbeatModelMessage;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

/**
 * 
 * Desc: 心跳操作相关接口测试
 * 
 */
public class HDHeartbeatActivity extends Activity {
	private HDLog log = new HDLog();
	private EditText RID, showTxt;
	
	private HDHeartbeatHandler heartbeatHandler;
	
	/** 数据通道客户端 **/
	private HDDataChannelClient dataChannel;
	private HDDataChannelClient.HDDataChannelClientListener dataChannelListener;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_heartbeat);
		
		dataChannelListener = new SimpleHDDataChannelListener();
		dataChannel = new HDDataChannelClient(dataChannelListener);

		heartbeatHandler = HDHeartbeatHandler.getInstance();
		
		RID = (EditText) findViewById(R.id.RID);
		showTxt = (EditText) findViewById(R.id.showTxt);
		
		RID.setText(HDTestActivity.ROOM);
		
		// Bound at creation so that send has a channel to use; onDestroy pairs this call with
		// unBind.
		bind(null);
	}

	@Override
	protected void onDestroy() {
		unBind(null);
		super.onDestroy();
	}

	public void bind(View view) {
		boolean isBind = dataChannel.bind();
		
		log.i(this.getClass().getSimpleName() + " bind: " + isBind);
		Toast.makeText(getApplicationContext(), this.getClass().getSimpleName() + " bind: " + isBind
				, Toast.LENGTH_SHORT).show();
	}
	
	public void unBind(View view) {
		log.i(this.getClass().getSimpleName() + " unBind ...");
		dataChannel.unBind();
	}
	

	public void send(View view) {
		long roomId = 0;
		
		// 获取频道ID
		String tmp = RID.getText().toString();
		try {
			// Empty or non-numeric input makes parseLong throw, so a message is shown and no
			// heartbeat is sent.
			roomId = Long.parseLong(tmp);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}
		
		// isSend only tells whether the heartbeat was handed off; the outcome comes through the
		// callbacks.
		boolean isSend = heartbeatHandler.heartbeat(roomId, dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// isInstance also rejects null, so the cast below only runs on a real
				// HDHeartbeatModelMessage.
				if (!HDHeartbeatModelMessage.class.isInstance(dataMessage)) {  // 无效
					String msg = "onSuccess [ERROR]: dataMessage is not HDHeartbeatModelMessage : " + dataMessage;
					showTxt.setText(msg);
					return;
				}
				
				HDHeartbeatModelMessage roomModelMessage = (HDHeartbeatModelMessage) dataMessage;
				// Only the reply's room ID is displayed, which lets the tester compare it against
				// the value typed into RID.
				String msg = "onSuccess: " + roomModelMessage.getRoomId();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		
		log.i("heartbeat: " + isSend);
	}

	/**
	 * 简单实现数据通道监听器
	 */
	private final class SimpleHDDataChannelListener implements HDDataChannelClientListener {
		/**
		 * Reports the unbind result through the log and a toast, matching what bind shows.
		 */
		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(HDHeartbeatActivity.class.getSimpleName() + " onUnBind: " + isUnBind);
			Toast.makeText(getApplicationContext(), HDHeartbeatActivity.class.getSimpleName() + " onUnBind: " + isUnBind
					, Toast.LENGTH_SHORT).show();
		}
	}

}
