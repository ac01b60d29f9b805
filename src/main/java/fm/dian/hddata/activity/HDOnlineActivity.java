/*
 * Sends three online-presence queries through an HDDataChannelClient, each reading its arguments
 * from text fields and writing the reply into showTxt. onCreate builds the channel, the request
 * handler and a listener handler, fills the fields with defaults, registers an online listener
 * that toasts each pushed user count, and binds. onDestroy removes the listeners and then unbinds.
 * join asks for a room's user count, leave for a slice of that room's user list, and onlineRoom
 * for a slice of the room list. Each query parses its fields first and stops with a message in
 * showTxt at the first field that is not a valid long.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.business.online.HDOnlineHandler;
import fm.dian.hddata.business.online.HDOnlineModelMessage;
import fm.dian.hddata.business.publish.online.HDOnlineListenerHandler;
import fm.dian.hddata.business.publish.online.HDOnlineListenerHandler.HDOnlineListener;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDOnlineActivity extends Activity {

	private HDDataChannelClient dataChannel;
	private HDDataChannelClientListener dataChannelListener;
	private HDOnlineHandler onlineHandler;
	
	private HDOnlineListenerHandler onlineListenerHandler;
	
	private HDLog log = new HDLog();

	/**
	 * RID holds the room id used by join and leave; StartIndex and EndIndex bound the slice
	 * requested by leave and onlineRoom.
	 */
	private EditText RID;
	private EditText showTxt;
	private EditText StartIndex;
	private EditText EndIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_activity);
		
		dataChannelListener = new SimpleHDDataChannelListener();
		dataChannel = new HDDataChannelClient(dataChannelListener);
		
		onlineHandler = new HDOnlineHandler();
		
		onlineListenerHandler = new HDOnlineListenerHandler();
		
		RID = (EditText)findViewById(R.id.RID);
		showTxt = (EditText)findViewById(R.id.showTxt);
		StartIndex = (EditText)findViewById(R.id.StartIndex);
		EndIndex = (EditText)findViewById(R.id.EndIndex);
				
		// Defaults let the queries run without typing: the room id comes from HDTestActivity.ROOM
		// and the slice runs from 0 to 10.
		RID.setText(HDTestActivity.ROOM);
		StartIndex.setText("0");
		EndIndex.setText("10");
		
		// online
		onlineListenerHandler.addOnlineListener(dataChannel, new HDOnlineListener() {
			
			@Override
			public void onLine(long roomId, long onlineUserNumber) {
				// getClass() inside the anonymous listener gives that listener's class rather than
				// the activity's.
				Toast.makeText(getApplicationContext(), getClass().getSimpleName() + " onLine: " + onlineUserNumber, Toast.LENGTH_SHORT).show();
			}
		});
		
		// bind
		this.bind(null);
	}
	
	@Override
	protected void onDestroy() {
		// remove
		onlineListenerHandler.removeAllListener(dataChannel);
		
		// Listeners are removed while the channel is still bound, and the channel is unbound
		// afterwards.
		this.unBind(null);
		super.onDestroy();
	}
	
	/** 绑定服务 **/
	public void bind(View v){
		// The View argument is ignored, so onCreate passes null; the bind result is only logged
		// and toasted.
		boolean isBind = dataChannel.bind();
		
		log.i(this.getClass().getSimpleName() + " bind: " + isBind);
		Toast.makeText(getApplicationContext(), this.getClass().getSimpleName() + " bind: " + isBind, Toast.LENGTH_SHORT).show();
	}
	
	/** 解绑服务 **/
	public void unBind(View v){
		
		log.i(this.getClass().getSimpleName() + " unBind ...");
		
		dataChannel.unBind();
	}
	
	public void join(View v) {
		// The zero start value is never sent, because a failed parse returns before any request.
		long roomId = 0;
		
		try {
			String tmp = RID.getText().toString();
			// Long.parseLong rejects empty text, surrounding spaces and values outside the long
			// range; for example "12a" or "" both throw and reach the catch, which asks for a
			// valid channel ID.
			roomId = Long.parseLong(tmp);
        } catch (NumberFormatException e) {
        	String msg = "请输入正确的频道ID！";
	        showTxt.setText(msg);
        	return ;
        }
		
		// Only the sent flag is known here; the count arrives later and asynchronously in
		// onSuccess.
		boolean isSend = onlineHandler.fetchOnlineUserNumber(roomId, dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
		        showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// isInstance is false for null too, so a null reply is reported as the error text.
				if (!HDOnlineModelMessage.class.isInstance(dataMessage)) {
					String msg = "onSuccess [ERROR]: dataMessage is not HDOnlineModelMessage : " + dataMessage;
			        showTxt.setText(msg);
					
					return ;
				}
				
				HDOnlineModelMessage onlineModelMessage = (HDOnlineModelMessage)dataMessage;
				// Only the online user number is taken from the reply.
				String msg = "onSuccess: " + onlineModelMessage.getOnlineUserNumber();
		        showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
		        showTxt.setText(msg);
			}
		});
		
		log.i("fetchOnlineUserNumber: " + isSend);
	}
	
	/**
	 * leave sends a user-list query for the room; it sends no leave request.
	 */
	public void leave(View v) {
		long roomId = 0;
		long startIndex = 0;
		long endIndex = 0;
		
		try {
			String tmp = RID.getText().toString();
			roomId = Long.parseLong(tmp);
        } catch (NumberFormatException e) {
        	String msg = "请输入正确的频道ID！";
	        showTxt.setText(msg);
        	return ;
        }
		// Fields are parsed in the order room, start, end, so the message names the first bad
		// field. With the defaults "0" and "10", startIndex becomes 0 and endIndex 10. The two
		// values are passed on as parsed, with no comparison between them.
		try {
			startIndex = Long.parseLong(StartIndex.getText().toString());
		} catch (NumberFormatException e) {
			String msg = "请输入正确的StartIndex！";
			showTxt.setText(msg);
			return ;
		}
		try {
			endIndex = Long.parseLong(EndIndex.getText().toString());
		} catch (NumberFormatException e) {
			String msg = "请输入正确的EndIndex！";
			showTxt.setText(msg);
			return ;
		}
		
		boolean isSend = onlineHandler.fetchOnlineUserList(roomId, startIndex, endIndex, dataChannel, new HDDataCallbackListener() {
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
		        showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				if (!HDOnlineModelMessage.class.isInstance(dataMessage)) {
					String msg = "onSuccess [ERROR]: dataMessage is not HDOnlineModelMessage : " + dataMessage;
			        showTxt.setText(msg);
					
					return ;
				}
				
				HDOnlineModelMessage onlineModelMessage = (HDOnlineModelMessage)dataMessage;
				// The reply is shown as owner, admin and normal user ids plus the anonymous web
				// user count, joined by " - ".
				String msg = "onSuccess: " + onlineModelMessage.getOwnerUserIds() + " - " + onlineModelMessage.getAdminUserIds() + " - " + onlineModelMessage.getNormalUserIds() + " - " + onlineModelMessage.getWebAnonymousUserNumber();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		
		log.i("fetchOnlineUserList: " + isSend);
	}
	
	/**
	 * Takes no room id, so only the two index fields are parsed, in the same order and with the
	 * same messages as leave.
	 */
	public void onlineRoom(View v) {
		long startIndex = 0;
		long endIndex = 0;
		
		try {
			startIndex = Long.parseLong(StartIndex.getText().toString());
		} catch (NumberFormatException e) {
			String msg = "请输入正确的StartIndex！";
			showTxt.setText(msg);
			return ;
		}
		try {
			endIndex = Long.parseLong(EndIndex.getText().toString());
		} catch (NumberFormatException e) {
			String msg = "请输入正确的EndIndex！";
			showTxt.setText(msg);
			return ;
		}
		
		boolean isSend = onlineHandler.fetchOnlineRoomList(startIndex, endIndex, dataChannel, new HDDataCallbackListener() {
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
		        showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				if (!HDOnlineModelMessage.class.isInstance(dataMessage)) {
					String msg = "onSuccess [ERROR]: dataMessage is not HDOnlineModelMessage : " + dataMessage;
			        showTxt.setText(msg);
					
					return ;
				}
				
				HDOnlineModelMessage onlineModelMessage = (HDOnlineModelMessage)dataMessage;
				// Uses the same model type as the user list, but the anonymous web count is left
				// out of the text.
				String msg = "onSuccess: " + onlineModelMessage.getOwnerUserIds() + " - " + onlineModelMessage.getAdminUserIds() + " - " + onlineModelMessage.getNormalUserIds();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		
		log.i("fetchOnlineRoomList: " + isSend);
	}
	
	/**
	 * Implements only onUnBind, reporting unbind results by log and toast.
	 */
	private final class SimpleHDDataChannelListener implements HDDataChannelClientListener {
		
		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(HDOnlineActivity.class.getSimpleName() + " onUnBind: " + isUnBind);
			Toast.makeText(getApplicationContext(), HDOnlineActivity.class.getSimpleName() + " onUnBind: " + isUnBind, Toast.LENGTH_SHORT).show();
		}
	}

}
