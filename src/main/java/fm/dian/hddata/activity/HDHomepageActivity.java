/*
 * Test screen for homepage data. onCreate creates a channel client and an HDHomepageHandler, fills
 * the index fields with 0 and 10, and binds the channel, which onDestroy unbinds. roomList parses
 * both index fields and sends a room-list request, while banner sends a request with no arguments.
 * Each callback checks that the reply is an HDHomepageModelMessage and writes its outcome into
 * showTxt. The two cache methods do not use the channel and print whatever a new HDHomepageCache
 * returns.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.business.homepage.HDHomepageCache;
import fm.dian.hddata.business.homepage.HDHomepageHandler;
import fm.dian.hddata.business.homepage.HDHomepageModelMessage;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDHomepageActivity extends Activity {

	private HDLog					log					= new HDLog(HDHomepageActivity.class);

	private HDDataChannelClient		dataChannel;
	private HDHomepageHandler		homepageHandler;

	/** DataChannel 的监听 */
	private HDDataChannelClientListener	dataChannelListener;

	/** 界面UI */
	private EditText					showTxt;
	/**
	 * Start and end of the room range sent by roomList. They are prefilled in onCreate, so an
	 * untouched screen requests 0 and 10.
	 */
	private EditText					StartIndex;
	private EditText					EndIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_activity_homepage);
		
		dataChannelListener = new SimpleHDDataChannelListener();/** 本Activity 的 DataChannel 的监听 */
		dataChannel = new HDDataChannelClient(dataChannelListener);
		homepageHandler = new HDHomepageHandler();
		
		showTxt  = (EditText)this.findViewById(R.id.showTxt);
		StartIndex = (EditText)this.findViewById(R.id.StartIndex);
		EndIndex   = (EditText)this.findViewById(R.id.EndIndex);
		
		StartIndex.setText("0");
		EndIndex.setText("10");
		
		// Binds on every creation. The result is only reported and not checked before requests are
		// made.
		bind(null);
	}

	@Override
	protected void onDestroy() {
		unBind(null);
		super.onDestroy();
	}

	/**
	 * @Fun 绑定service
	 * @param view
	 */
	public void bind(View view) {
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
	 * Parses StartIndex first and aborts on the first field that is not an int. If both are bad,
	 * only the StartIndex message appears. No check that start is below end is made here.
	 */
	public void roomList(View view) {		
		int startIndex = 0;
		int endIndex   = 0;
		try {
			startIndex = Integer.parseInt(StartIndex.getText().toString());
		} catch (NumberFormatException e) {
			String msg = "请输入正确的StartIndex！";
			showTxt.setText(msg);
			return; 
		}
		
		try {
			endIndex = Integer.parseInt(EndIndex.getText().toString());
		} catch (NumberFormatException e) {
			String msg = "请输入正确的EndIndex！";
			showTxt.setText(msg);	
			return;
		}
		
		// The returned flag is only logged, so a request that was not sent leaves showTxt
		// unchanged.
		boolean isSend = homepageHandler.roomList(startIndex, endIndex, dataChannel, new HDDataCallbackListener() {
			@Override
			public void onTimeout() {
				final String msg = "onTimeout";
				showTxt.setText(msg);
			}

			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// 结果判断
				if (!HDHomepageModelMessage.class.isInstance(dataMessage)) {// 判断dataMessage是否HDHomepageModelMessage的实例
					final String msg = "onSuccess [ERROR]: dataMessage is not HDHomepageModelMessage : "
							+ dataMessage;
					showTxt.setText(msg);
					return;
				}
				HDHomepageModelMessage modelMessage = (HDHomepageModelMessage) dataMessage;// 强制类型转换
				String msg = "onSuccess: " + modelMessage.getRooms();// 获取HDHomepageModelMessage中有意义的信息
				showTxt.setText(msg);
			}

			@Override
			public void onFail() {
				final String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		log.i("roomList: " + isSend);
	}
	
	public void banner(View view) {
		// Same callback shape as roomList, but the success text comes from getBanners on the same
		// message type.
		boolean isSend = homepageHandler.banner(dataChannel, new HDDataCallbackListener() {
			@Override
			public void onTimeout() {
				final String msg = "onTimeout";
				showTxt.setText(msg);
			}

			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// 结果判断
				if (!HDHomepageModelMessage.class.isInstance(dataMessage)) {// 判断dataMessage是否HDHomepageModelMessage的实例
					final String msg = "onSuccess [ERROR]: dataMessage is not HDHomepageModelMessage : "
							+ dataMessage;
					showTxt.setText(msg);
					return;
				}
				HDHomepageModelMessage modelMessage = (HDHomepageModelMessage) dataMessage;// 强制类型转换
				String msg = "onSuccess: " + modelMessage.getBanners();// 获取HDHomepageModelMessage中有意义的信息
				showTxt.setText(msg);
			}

			@Override
			public void onFail() {
				final String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		log.i("banner: " + isSend);
	}
	
	public void roomListCache(View view) {		
		// A fresh cache object is made per tap. String concatenation turns a null result into the
		// text "null".
		String msg = "roomListCache: " + new HDHomepageCache().getCacheRoomList();
		showTxt.setText(msg);
	}
	
	public void bannerCache(View view) {		
		String msg = "bannerCache: " +  new HDHomepageCache().getCacheBanner();
		showTxt.setText(msg);
	}

	
	/**
	 * @Fun DataChannel监听处理
	 */
	private final class SimpleHDDataChannelListener implements
			HDDataChannelClientListener {

		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(HDHomepageActivity.class.getSimpleName() + " onUnBind: " + isUnBind);
			Toast.makeText(getApplicationContext(),
					HDHomepageActivity.class.getSimpleName() + " onUnBind: " + isUnBind, Toast.LENGTH_SHORT).show();
		}
	}
}
