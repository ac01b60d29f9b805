/*
 * Debug screen for the user service. It binds an HDDataChannelClient on create and unbinds it on
 * destroy. It pre-fills the UID field with the logged-in user's id. Through HDUserHandler it can
 * fetch a user by id over the channel, push an edited logged-in user back, or read a user from the
 * local cache without a request. All replies and errors go to showTxt.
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
import fm.dian.hddata.business.service.core.user.HDUserHandler;
import fm.dian.hddata.business.service.core.user.HDUserModelMessage;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.core.HDTableUser;

public class HDUserActivity extends Activity {
	private HDLog log = new HDLog();
	
	private EditText UID;
	private EditText showTxt;
	
	/**
	 * Handed to the channel client, which reports unbind outcomes through its onUnBind.
	 */
	private HDDataChannelClientListener dataChannelListener;
	private HDDataChannelClient dataChannel;
	
	private HDUserHandler userHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hd_user);
		
		dataChannelListener = new SimpleHDDataChannelListener();
		dataChannel = new HDDataChannelClient(dataChannelListener);
		userHandler = new HDUserHandler();
		
		UID = (EditText) findViewById(R.id.UID);
		showTxt = (EditText) findViewById(R.id.showTxt);
		
		// With no logged-in user the UID field stays empty, so user and cache show the invalid-id
		// message until an id is typed.
		HDUser loginUser = new HDData().getLoginUser();
		if (loginUser != null) {
			UID.setText(loginUser.userId + "");
		}
		
		// Binds during creation so requests can be sent right away; the bind button reuses this
		// with a null view.
		bind(null);
	}
	
	@Override
	protected void onDestroy() {
		unBind(null);
		
		super.onDestroy();
	}
	
	public void bind(View v) {
		// The boolean is only logged and toasted; a failed bind does not block later requests.
		boolean isBind = dataChannel.bind();
		
		log.i(this.getClass().getSimpleName() + " bind: " + isBind);
		Toast.makeText(getApplicationContext(), this.getClass().getSimpleName() + " bind: " + isBind, Toast.LENGTH_SHORT).show();
	}
	
	public void unBind(View v) {
		log.i(this.getClass().getSimpleName() + " unBind ...");
		
		dataChannel.unBind();
	}
	
	public void user(View v) {
		long userId = 0L;
		// Long.parseLong rejects an empty or non-numeric entry; in that case the message is shown
		// and nothing is sent.
		String tmp = UID.getText().toString();		
		try {
			userId = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的用户ID！";
			showTxt.setText(msg);
			return;
		}
		
		// isSend only reports that the request was dispatched; the user arrives later in
		// onSuccess, or onTimeout/onFail fires instead.
		boolean isSend = userHandler.getUserByUserId(userId, dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// Type guard before the cast; a reply of another type is displayed instead of
				// throwing.
				if (!HDUserModelMessage.class.isInstance(dataMessage)) {
					String msg = "onSuccess [ERROR]: dataMessage is not HDUserModelMessage : " + dataMessage;
					showTxt.setText(msg);
					return;
				}
				
				HDUserModelMessage userModelMessage = (HDUserModelMessage) dataMessage;
				
				String msg = "onSuccess: " + userModelMessage.getUser();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		
		log.i("GetUserByUserId: " + isSend);
	}
	
	public void update(View v) {
		HDUser user = new HDData().getLoginUser();
		// Update works only on the logged-in user; without one it stops here.
		if (user == null) {
			String msg = "请登录！";
			showTxt.setText(msg);
			return;
		}
		// Fixed test values written into the user object from getLoginUser before it is sent.
		user.nickname = "C2";
		user.gender = HDTableUser.HDUser.GenderType.MALE;
		
		// The reply goes through the same type-checked callback shape as user(), showing the
		// returned user.
		boolean isSend = userHandler.updateLoginUser(user, dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				if (!HDUserModelMessage.class.isInstance(dataMessage)) {
					String msg = "onSuccess [ERROR]: dataMessage is not HDUserModelMessage : " + dataMessage;
					showTxt.setText(msg);
					return;
				}
				
				HDUserModelMessage userModelMessage = (HDUserModelMessage) dataMessage;
				
				String msg = "onSuccess: " + userModelMessage.getUser();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		
		log.i("updateLoginUser: " + isSend);
	}
	
	/**
	 * Uses the same id parsing as user() but reads the handler's cache synchronously; a missing
	 * entry prints "CacheUser: null" through string concatenation.
	 */
	public void cache(View v) throws Throwable {
		long userId = 0L;
		String tmp = UID.getText().toString();		
		try {
			userId = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的用户ID！";
			showTxt.setText(msg);
			return;
		}
		
		HDUser user = userHandler.getCacheUserByUserId(userId);
		
		String msg = "CacheUser: " + user;
		showTxt.setText(msg);
	}

	/**
	 * Only reports the unbind outcome through a log line and a toast.
	 */
	private final class SimpleHDDataChannelListener implements HDDataChannelClientListener {

		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(HDUserActivity.class.getSimpleName() + " onUnBind: " + isUnBind);
			Toast.makeText(getApplicationContext(), HDUserActivity.class.getSimpleName() + " onUnBind: " + isUnBind, Toast.LENGTH_SHORT).show();
		}
		
	}
}
