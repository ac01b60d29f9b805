/*
 * Debug screen for the subscribe feature. It binds an HDDataChannelClient when created and unbinds
 * it when destroyed. Through that channel it asks HDSubscribeHandler for a start/end range of
 * subscribed rooms, and it can also read the locally cached subscribe list of the logged-in user.
 * Every result or error is written into the showTxt field. The public methods take a View so they
 * can act as click handlers; the activity itself calls them with null.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.HDData;
import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.subscribe.HDSubscribeCache;
import fm.dian.hddata.business.subscribe.HDSubscribeHandler;
import fm.dian.hddata.business.subscribe.HDSubscribeModelMessage;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDSubscribeActivity extends Activity {
	private HDLog log = new HDLog();
	
	private EditText showTxt;
	private EditText StartIndex;
	private EditText EndIndex;
	
	/**
	 * Passed into the channel client, which reports unbind outcomes through its onUnBind.
	 */
	private HDDataChannelClientListener dataChannelListener;
	private HDDataChannelClient dataChannel;
	
	private HDSubscribeHandler subscribeHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_subscribe);
		
		dataChannelListener = new SimpleHDDataChannelListener();
		dataChannel = new HDDataChannelClient(dataChannelListener);
		subscribeHandler = new HDSubscribeHandler();
		
		showTxt = (EditText) findViewById(R.id.showTxt);
		StartIndex = (EditText) findViewById(R.id.StartIndex);
		EndIndex = (EditText) findViewById(R.id.EndIndex);
		
		// Default range shown on open is 0 to 10; fetch reads whatever the fields hold at press
		// time.
		StartIndex.setText("0");
		EndIndex.setText("10");
		
		// Binds at once so the channel is bound before any button is pressed; the same method
		// backs the bind button, hence the null view.
		bind(null);
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds before super.onDestroy so the channel is released while the activity is still
		// intact.
		unBind(null);
		
		super.onDestroy();
	}
	
	public void bind(View v) {
		// bind() returns a boolean that is only logged and toasted; a false result does not stop
		// later fetches.
		boolean isBind = dataChannel.bind();
		
		log.i(this.getClass().getSimpleName() + " bind: " + isBind);
		Toast.makeText(getApplicationContext(), this.getClass().getSimpleName() + " bind: " + isBind, Toast.LENGTH_SHORT).show();
	}
	
	public void unBind(View v) {
		log.i(this.getClass().getSimpleName() + " unBind ...");
		
		dataChannel.unBind();
	}
	
	public void fetch(View v) {
		int startIndex = 0,
			endIndex = 0;
		String msg;
		// Each field is parsed on its own; the first non-numeric one, e.g. an empty StartIndex,
		// shows a message and no request is sent. Start is not checked against end, and negative
		// values pass through.
		try {
			startIndex = Integer.parseInt(StartIndex.getText().toString());
		} catch (NumberFormatException e) {
			msg = "请输入正确的StartIndex！";
			showTxt.setText(msg);
			return;
		}
		try {
			endIndex = Integer.parseInt(EndIndex.getText().toString());
		} catch (NumberFormatException e) {
			msg = "请输入正确的EndIndex！";
			showTxt.setText(msg);
			return;
		}
		
		// isSend only says whether the request went out; the reply arrives later through one of
		// the three callbacks, each of which overwrites showTxt.
		boolean isSend = subscribeHandler.fetchSubscribeList(startIndex, endIndex, dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// Checks the type before the cast below; any other message type is shown with its
				// toString instead of throwing ClassCastException.
				if (!HDSubscribeModelMessage.class.isInstance(dataMessage)) {
					String msg = "onSuccess [ERROR]: dataMessage is not HDSubscribeModelMessage : " + dataMessage;
					showTxt.setText(msg);
					return;
				}
				
				HDSubscribeModelMessage subscribeModelMessage = (HDSubscribeModelMessage) dataMessage;
				
				String msg = "onSuccess: " + subscribeModelMessage.getRooms();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		
		log.i("fetchSubscribeList: " + isSend);
	}
	
	public void cache(View v) {
		// Reads the cached list for the current login user.
		HDUser loginUser = new HDData().getLoginUser();
		if (loginUser == null) {
			String msg = "请登录！";
			showTxt.setText(msg);
			return;
		}
		// Read straight from HDSubscribeCache by user id, with no channel round trip.
		String msg = "cache: " + new HDSubscribeCache().getCacheSubscribe(loginUser.userId);
		showTxt.setText(msg);
	}

	/**
	 * Only shows the unbind outcome as a log line and a toast.
	 */
	private final class SimpleHDDataChannelListener implements HDDataChannelClientListener {

		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(HDSubscribeActivity.class.getSimpleName() + " onUnBind: " + isUnBind);
			Toast.makeText(getApplicationContext(), HDSubscribeActivity.class.getSimpleName() + " onUnBind: " + isUnBind, Toast.LENGTH_SHORT).show();
		}
		
	}
}
