/*
 * Sends the speak-start and speak-stop requests through an HDDataChannelClient from one screen.
 * onCreate builds the channel, the request handler and the listener handler, registers a media
 * listener that toasts each pushed user-id list, then binds the channel. onDestroy removes the
 * listeners and only then unbinds. join and leave each send one request with a callback that
 * writes the outcome into showTxt, while the log records only whether the request was sent. The
 * channel, its listener and both handlers are created once in onCreate and shared by every later
 * call.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.business.media.HDMediaHandler;
import fm.dian.hddata.business.media.HDMediaModelMessage;
import fm.dian.hddata.business.publish.media.HDMediaListenerHandler;
import fm.dian.hddata.business.publish.media.HDMediaListenerHandler.HDMediaListener;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.List;

public class HDMediaActivity extends Activity {

	/**
	 * Shared by both handlers and by bind/unBind, so every request and every listener registration
	 * goes through this one client instance.
	 */
	private HDDataChannelClient dataChannel;
	private HDDataChannelClientListener dataChannelListener;
	private HDMediaHandler mediaHandler;
	
	private HDMediaListenerHandler mediaListenerHandler;
	
	private HDLog log = new HDLog();

	private EditText showTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_activity);
		
		// The channel listener is built first because the client takes it at construction; it only
		// reports unbind results.
		dataChannelListener = new SimpleHDDataChannelListener();
		dataChannel = new HDDataChannelClient(dataChannelListener);
		
		mediaHandler = new HDMediaHandler();
		
		mediaListenerHandler = new HDMediaListenerHandler();
		
		showTxt = (EditText)findViewById(R.id.showTxt);
		
		// media
		mediaListenerHandler.addMediaListener(dataChannel, new HDMediaListener() {
			
			@Override
			public void onMedia(long roomId, List<Long> mediaUserIds) {
				// getClass() here resolves to the anonymous listener's class, not the activity,
				// because it is called inside that class; mediaUserIds is used without a null
				// check.
				Toast.makeText(getApplicationContext(), getClass().getSimpleName() + " addMediaListener onMedia: " + mediaUserIds.size() + " - " + mediaUserIds, Toast.LENGTH_SHORT).show();
			}
		});
		
		// bind
		this.bind(null);
	}
	
	@Override
	protected void onDestroy() {
		// remove
		mediaListenerHandler.removeAllListener(dataChannel);
		
		// Listeners are removed while the channel is still bound, and only then is the channel
		// unbound.
		this.unBind(null);
		super.onDestroy();
	}
	
	/** 绑定服务 **/
	public void bind(View v){
		// The View argument is ignored, which is why onCreate can pass null; the bind result is
		// only logged and toasted, never stored, so nothing later checks it.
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
		// join starts speaking; it does not join a room. The returned flag only says whether the
		// request was sent, and the result arrives later in one of the three callbacks.
		boolean isSend = mediaHandler.speakStart(dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
		        showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// isInstance also rejects null, so a null reply lands here and is shown as error
				// text containing "null".
				if (!HDMediaModelMessage.class.isInstance(dataMessage)) {
					String msg = "onSuccess [ERROR]: dataMessage is not HDMediaModelMessage : " + dataMessage;
			        showTxt.setText(msg);
					
					return ;
				}
				
				HDMediaModelMessage mediaModelMessage = (HDMediaModelMessage)dataMessage;
				String msg = "onSuccess: " + mediaModelMessage;
		        showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
		        showTxt.setText(msg);
			}
		});
		
		log.i("speakStart: " + isSend);
	}
	
	public void leave(View v) {
		// Mirror of join, sending speakStop with the same callback shape; both paths write the
		// same showTxt, so whichever reply arrives last is what stays on screen.
		boolean isSend = mediaHandler.speakStop(dataChannel, new HDDataCallbackListener() {
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
		        showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				if (!HDMediaModelMessage.class.isInstance(dataMessage)) {
					String msg = "onSuccess [ERROR]: dataMessage is not HDMediaModelMessage : " + dataMessage;
			        showTxt.setText(msg);
					
					return ;
				}
				
				HDMediaModelMessage mediaModelMessage = (HDMediaModelMessage)dataMessage;
				String msg = "onSuccess: " + mediaModelMessage;
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
		
		log.i("speakStop: " + isSend);
	}
	
	/**
	 * Implements only onUnBind, so this listener reports unbind results by log and toast and
	 * reacts to nothing else.
	 */
	private final class SimpleHDDataChannelListener implements HDDataChannelClientListener {
		
		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(HDMediaActivity.class.getSimpleName() + " onUnBind: " + isUnBind);
			Toast.makeText(getApplicationContext(), HDMediaActivity.class.getSimpleName() + " onUnBind: " + isUnBind, Toast.LENGTH_SHORT).show();
		}
	}

}
