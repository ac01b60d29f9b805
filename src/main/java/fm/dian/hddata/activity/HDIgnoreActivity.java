/*
 * Test screen for per-room user ignores. onCreate creates one channel client that an
 * HDIgnoreHandler and an HDCoreVersionListenerHandler both use, prefills the room and user fields,
 * binds the channel and registers an ignore-change listener. onDestroy removes that listener
 * before unbinding. ignore, create and cancel send requests for a room's ignore list, for adding
 * one ignore and for cancelling one, and each callback checks for an HDIgnoreModelMessage before
 * writing into showTxt. cache and isIgnore call the handler directly and show its return value
 * without any callback. Each method that needs an ID parses it from the text fields and stops with
 * a message when parsing fails.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.HDData;
import fm.dian.hddata.business.model.HDRoomUserIgnore;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.publish.core.HDCoreVersionListenerHandler;
import fm.dian.hddata.business.publish.core.HDCoreVersionListenerHandler.HDCoreVersionOnChangeListener;
import fm.dian.hddata.business.service.core.ignore.HDIgnoreCache;
import fm.dian.hddata.business.service.core.ignore.HDIgnoreHandler;
import fm.dian.hddata.business.service.core.ignore.HDIgnoreModelMessage;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.List;

/**
 * @Fun
 * 用于测试忽视消息
 */
public class HDIgnoreActivity extends Activity {
	
	private HDLog							log							= new HDLog();

	private HDDataChannelClient				dataChannel;
	private HDIgnoreHandler					ignoreHandler;
	/**
	 * Adds the ignore-change listener in onCreate and removes every listener in onDestroy. Both
	 * calls take dataChannel.
	 */
	private HDCoreVersionListenerHandler	coreVersionHandler;

	/** DataChannel 的监听 */
	private HDDataChannelClientListener   	dataChannelListener;

	/** 界面UI */
	private EditText              			RID, UID;
	private EditText              			showTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_activity_ignore);
		
		dataChannelListener = new SimpleHDDataChannelListener();/** 本Activity 的 DataChannel 的监听 */
		dataChannel = new HDDataChannelClient(dataChannelListener);
		ignoreHandler = new HDIgnoreHandler();
		coreVersionHandler = new HDCoreVersionListenerHandler();
		RID = (EditText)this.findViewById(R.id.RID);
		UID = (EditText)this.findViewById(R.id.UID);
		showTxt  = (EditText)this.findViewById(R.id.showTxt);
		// The room field defaults to HDTestActivity.ROOM. The user field is filled only when a
		// logged-in user exists and otherwise keeps the layout's content.
		RID.setText(HDTestActivity.ROOM);
		HDUser user = new HDData().getLoginUser();
		if(user != null) {
			UID.setText(user.userId+"");
		}
		bind(null);
		
		// 监听core Version变化
		coreVersionHandler.addIgnoreChangeListener(dataChannel, new HDCoreVersionOnChangeListener() {
			@Override
			public void onChange(long roomId) {
				Toast.makeText(getApplicationContext(),
						getClass().getSimpleName() + " addIgnoreChangeListener onChange: "
								+ new HDIgnoreCache().getCacheIgnoreByRoomId(roomId).size(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// 取消Core Version变化的监听
		coreVersionHandler.removeAllListener(dataChannel);
		unBind(null);
		super.onDestroy();
	}

	/**
	 * @Fun 绑定service
	 * @param view
	 */
	public void bind(View view) {
		boolean isBind = dataChannel.bind();
		log.i(this.getClass().getSimpleName() + " bind: " + isBind);
		Toast.makeText(getApplicationContext(), this.getClass().getSimpleName() + " bind: "
				+ isBind, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @Fun 解绑service
	 * @param view
	 */
	public void unBind(View view) {
		log.i(this.getClass().getSimpleName() + " unBind ...");
		dataChannel.unBind();
	}
	
	/**
	 * Parses only RID. On success it requests the whole ignore list of that room, which the
	 * callback shows through getIgnores.
	 */
	public void ignore(View view) {
		String tmp = RID.getText().toString();
		long rid = 0;
		try {
			rid = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}
		
		boolean isSend = ignoreHandler.getIgnoreByRoomId(rid, dataChannel, new HDDataCallbackListener() {
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}

			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// 结果判断
				if (!HDIgnoreModelMessage.class.isInstance(dataMessage)) {// 判断dataMessage是否HDIgnoreModelMessage的实例
					final String msg = "onSuccess [ERROR]: dataMessage is not HDIgnoreModelMessage : "
							+ dataMessage;
					showTxt.setText(msg);
					return;
				}
				HDIgnoreModelMessage modelMessage = (HDIgnoreModelMessage) dataMessage;// 强制类型转换
				String msg = "onSuccess: " + modelMessage.getIgnores();// 获取HDIgnoreModelMessage中有意义的信息
				showTxt.setText(msg);
			}

			@Override
			public void onFail() {
				final String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		log.i("getIgnoreByRoomId: " + isSend);
	}
	
	/**
	 * Reads the handler's cached list for the room without sending a request or passing a
	 * callback. The list is shown through its string form.
	 */
	public void cache(View view) throws Throwable {
		String tmp = RID.getText().toString();
		long rid = 0;
		try {
			rid = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			String msg = "请输入正确的频道ID！";
			showTxt.setText(msg);
			return;
		}
		List<HDRoomUserIgnore> listIgnores = ignoreHandler.getCacheIgnoreByRoomId(rid);
		String msg = "getCacheIgnoreByRoomId: " +  listIgnores;
		showTxt.setText(msg);
	}

	/**
	 * @Fun 添加一次忽视
	 * @param view
	 */
	public void create(View view) {
		// Both IDs start at 0 but are only used after both parses succeed. The room is checked
		// first, so with both fields bad only the room message appears.
		long roomId = 0L, userId = 0L;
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

		// On success this shows getIgnore, the single ignore record from the reply, unlike ignore,
		// which shows getIgnores.
		boolean isSend = ignoreHandler.addIgnore(roomId, userId, dataChannel, new HDDataCallbackListener() {
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}

			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// 结果判断
				if (!HDIgnoreModelMessage.class.isInstance(dataMessage)) {// 判断dataMessage是否HDIgnoreModelMessage的实例
					final String msg = "onSuccess [ERROR]: dataMessage is not HDIgnoreModelMessage : "
							+ dataMessage;
					showTxt.setText(msg);
					return;
				}
				HDIgnoreModelMessage modelMessage = (HDIgnoreModelMessage) dataMessage;// 强制类型转换
				String msg = "onSuccess: " + modelMessage.getIgnore();// 获取HDIgnoreModelMessage中有意义的信息
				showTxt.setText(msg);
			}

			@Override
			public void onFail() {
				final String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		log.i("addIgnore: " + isSend);
	}

	/**
	 * Same parsing order and callback handling as create, but sends cancelIgnore for the room and
	 * user pair.
	 */
	public void cancel(View view) {
		long roomId = 0L, userId = 0L;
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
		
		boolean isSend = ignoreHandler.cancelIgnore(roomId, userId, dataChannel, new HDDataCallbackListener() {
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}

			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// 结果判断
				if (!HDIgnoreModelMessage.class.isInstance(dataMessage)) {// 判断dataMessage是否HDIgnoreModelMessage的实例
					final String msg = "onSuccess [ERROR]: dataMessage is not HDIgnoreModelMessage : "
							+ dataMessage;
					showTxt.setText(msg);
					return;
				}
				HDIgnoreModelMessage modelMessage = (HDIgnoreModelMessage) dataMessage;// 强制类型转换
				String msg = "onSuccess: " + modelMessage.getIgnore();// 获取HDIgnoreModelMessage中有意义的信息
				showTxt.setText(msg);
			}

			@Override
			public void onFail() {
				final String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		log.i("cancelIgnore: " + isSend);
	}

	
	public void isIgnore(View view) {
		long roomId = 0L, userId = 0L;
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

		// A direct query to the handler with no callback. The returned flag is both logged and
		// shown.
		boolean isIgnore = ignoreHandler.isIgnoreByRoomIdAndUserId(roomId, userId);
		String msg = "isIgnore: " + isIgnore;
		log.i(msg);
		showTxt.setText(msg);		
	}
	
	/**
	 * @Fun DataChannel监听处理
	 */
	private final class SimpleHDDataChannelListener implements
			HDDataChannelClientListener {

		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(HDIgnoreActivity.class.getSimpleName() + " onUnBind: " + isUnBind);
			Toast.makeText(getApplicationContext(),
					HDIgnoreActivity.class.getSimpleName() + " onUnBind: " + isUnBind, Toast.LENGTH_SHORT).show();
		}
	}
}
