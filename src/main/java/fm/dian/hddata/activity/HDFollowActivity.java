/*
 * Test screen that drives follow operations between a room and a user through HDFollowHandler over
 * an HDDataChannelClient, and also reads the follow cache. onCreate creates the channel and binds
 * it, and onDestroy unbinds it, so the remote requests rfollow, ufollow, cancel and create
 * normally go out on a bound channel. Each remote request parses IDs from RID and UID, passes a
 * callback to the handler and logs whether the request was sent. The result arrives later through
 * onTimeout, onSuccess or onFail, and each of these writes to showTxt. rcache, ucache and isFollow
 * return their answer directly and are not given the channel.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.HDData;
import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDRoomUserFollow;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.follow.HDFollowCache;
import fm.dian.hddata.business.service.core.follow.HDFollowHandler;
import fm.dian.hddata.business.service.core.follow.HDFollowModelMessage;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.List;

public class HDFollowActivity extends Activity {
	private HDLog log = new HDLog();
	/**
	 * RID and UID are the room and user ID inputs; showTxt shows both input errors and request
	 * results.
	 */
	private EditText showTxt, RID, UID;
	
	private HDFollowHandler followHandler;
	
	/** 数据通道客户端 **/
	private HDDataChannelClient dataChannel;
	/**
	 * Receives the channel's onUnBind notifications; see SimpleHDDataChannelListener below.
	 */
	private HDDataChannelClient.HDDataChannelClientListener dataChannelListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_follow);
		
		dataChannelListener = new SimpleHDDataChannelListener();
		dataChannel = new HDDataChannelClient(dataChannelListener);

		followHandler = new HDFollowHandler();
		
		RID = (EditText) findViewById(R.id.RID);
		UID = (EditText) findViewById(R.id.UID);
		showTxt = (EditText) findViewById(R.id.showTxt);
		
		RID.setText(HDTestActivity.ROOM);
		
		HDUser loginUser = new HDData().getLoginUser();
		// UID is prefilled only when a user is logged in; otherwise it keeps whatever the layout
		// sets.
		if (loginUser != null) {
			UID.setText("" + loginUser.userId);
		}
		
		// Binding at creation prepares the channel before any button is pressed; the unBind(null)
		// call in onDestroy is the matching step.
		bind(null);
	}

	@Override
	protected void onDestroy() {
		unBind(null);
		super.onDestroy();
	}
	
	public void bind(View view) {
		// The boolean from bind is only reported, through the log and a toast; no request method
		// checks it.
		boolean isBind = dataChannel.bind();
		
		log.i(this.getClass().getSimpleName() + " bind: " + isBind);
		Toast.makeText(getApplicationContext(), this.getClass().getSimpleName() + " bind: " + isBind
				, Toast.LENGTH_SHORT).show();
	}
	
	public void unBind(View view) {
		log.i(this.getClass().getSimpleName() + " unBind ...");
		dataChannel.unBind();
	}

	
	public void rfollow(View view) {
		long roomId = 0;
		
		// 获取频道ID
		String tmp = RID.getText().toString();
		try {
			roomId = Long.parseLong(tmp);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}
		
		// isSend only tells whether the request was handed off; the actual answer comes later
		// through one of the three callbacks below.
		boolean isSend = followHandler.getFollowByRoomId(roomId, dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// isInstance is also false for null, so a null or wrongly typed reply is shown as
				// an error instead of failing on the cast.
				if (!HDFollowModelMessage.class.isInstance(dataMessage)) {  // 无效
					String msg = "onSuccess [ERROR]: dataMessage is not HDFollowModelMessage : " + dataMessage;
					showTxt.setText(msg);
					return;
				}
				
				HDFollowModelMessage modelMessage = (HDFollowModelMessage) dataMessage;
				// Room and user queries show getFollows, the list; cancel and create show
				// getFollow, a single record.
				String msg = "onSuccess: " + modelMessage.getFollows();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		
		log.i("getFollowByRoomId: " + isSend);
	}
	
	public void ufollow(View view) {
		long userId = 0;
		
		// 获取用户ID
		String tmp = UID.getText().toString();
		try {
			userId = Long.parseLong(tmp);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的用户ID！";
			showTxt.setText(msg);
			return;
		}
		
		// Same flow as rfollow, but keyed by the user ID from UID.
		boolean isSend = followHandler.getFollowByUserId(userId, dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				if (!HDFollowModelMessage.class.isInstance(dataMessage)) {  // 无效
					String msg = "onSuccess [ERROR]: dataMessage is not HDFollowModelMessage : " + dataMessage;
					showTxt.setText(msg);
					return;
				}
				
				HDFollowModelMessage modelMessage = (HDFollowModelMessage) dataMessage;
				String msg = "onSuccess: " + modelMessage.getFollows();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		
		log.i("getFollowByUserId: " + isSend);
	}
	
	public void cancel(View view) {

		long roomId = 0, userId = 0;
		
		// 获取频道ID和用户ID
		String tmpRID = RID.getText().toString();
		String tmpUID = UID.getText().toString();
		// The room ID is checked first, so when both fields are bad only the room message appears.
		try {
			roomId = Long.parseLong(tmpRID);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}
		
		try {
			userId = Long.parseLong(tmpUID);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的用户ID！";
			showTxt.setText(msg);
			return;
		}
		
		// Needs both IDs; the reply carries a single follow record, which is read through
		// getFollow.
		boolean isSend = followHandler.cancelFollow(roomId, userId, dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				if (!HDFollowModelMessage.class.isInstance(dataMessage)) {  // 无效
					String msg = "onSuccess [ERROR]: dataMessage is not HDFollowModelMessage : " + dataMessage;
					showTxt.setText(msg);
					return;
				}
				
				HDFollowModelMessage modelMessage = (HDFollowModelMessage) dataMessage;
				String msg = "onSuccess: " + modelMessage.getFollow();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		
		log.i("cancelFollow: " + isSend);
	}
	
	public void create(View view) {
		
		long roomId = 0, userId = 0;
		
		// 获取频道ID和用户ID
		String tmpRID = RID.getText().toString();
		String tmpUID = UID.getText().toString();
		try {
			roomId = Long.parseLong(tmpRID);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}
		
		try {
			userId = Long.parseLong(tmpUID);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的用户ID！";
			showTxt.setText(msg);
			return;
		}

		// Mirror of cancel: same two IDs and the same reply handling, but it calls addFollow.
		boolean isSend = followHandler.addFollow(roomId, userId, dataChannel, new HDDataCallbackListener() {
			
					@Override
					public void onTimeout() {
						String msg = "onTimeout";
						showTxt.setText(msg);
					}
					
					@Override
					public void onSuccess(HDDataMessage dataMessage) {
						if (!HDFollowModelMessage.class.isInstance(dataMessage)) {  // 无效
							String msg = "onSuccess [ERROR]: dataMessage is not HDFollowModelMessage : " + dataMessage;
							showTxt.setText(msg);
							return;
						}
						
						HDFollowModelMessage modelMessage = (HDFollowModelMessage) dataMessage;
						String msg = "onSuccess: " + modelMessage.getFollow();
						showTxt.setText(msg);
					}
					
					@Override
					public void onFail() {
						String msg = "onFail";
						showTxt.setText(msg);
					}
				});
		
		log.i("addFollow: " + isSend);
	
	}
	
	public void rcache(View view) throws Throwable {
		
		long roomId = 0;
		
		// 获取频道ID
		String tmp = RID.getText().toString();
		try {
			roomId = Long.parseLong(tmp);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}
		
		// Read from the handler's cache synchronously; string concatenation shows a null result as
		// "null".
		List<HDRoomUserFollow> listFollows = followHandler.getCacheFollowByRoomId(roomId);
		String msg = "getCacheFollowByRoomId: " + listFollows;
		showTxt.setText(msg);
	}
	
	
	public void ucache(View view) throws Throwable {
		
		long userId = 0;
		
		// 获取用户ID
		String tmp = UID.getText().toString();
		try {
			userId = Long.parseLong(tmp);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的用户ID！";
			showTxt.setText(msg);
			return;
		}
		
		// Same cache lookup as rcache, keyed by user ID instead of room ID.
		List<HDRoomUserFollow> listFollows = followHandler.getCacheFollowByUserId(userId);
		String msg = "getCacheFollowByUserId: " + listFollows;
		showTxt.setText(msg);
	}
	
	public void isFollow(View view) throws Throwable {
		
		long userId = 0, roomId = 0;
		String tmp = RID.getText().toString();
		try {
			roomId = Long.parseLong(tmp);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}
		
		tmp = UID.getText().toString();
		try {
			userId = Long.parseLong(tmp);

		} catch (NumberFormatException e) {
			String msg = "请输入正确的用户ID！";
			showTxt.setText(msg);
			return;
		}
		
		// A new HDFollowCache is created for each check instead of going through followHandler.
		boolean isFollow = new HDFollowCache().isFollow(roomId, userId);
		String msg = "isFollow: " + isFollow;
		showTxt.setText(msg);
	}
	
	
	/**
	 *  简单实现数据通道监听器
	 */
	private final class SimpleHDDataChannelListener implements HDDataChannelClientListener {
		/**
		 * Only onUnBind is implemented; it reports the unbind result through the log and a toast,
		 * the same way bind reports its result.
		 */
		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(HDFollowActivity.class.getSimpleName() + " onUnBind: " + isUnBind);
			Toast.makeText(getApplicationContext(), HDFollowActivity.class.getSimpleName() + " onUnBind: " + isUnBind
					, Toast.LENGTH_SHORT).show();
		}
	}
}
