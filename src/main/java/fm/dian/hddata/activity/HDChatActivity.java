/*
 * Tests chat requests over a data channel: onCreate builds the client, registers a chat listener
 * that toasts each incoming chat, fills the inputs with defaults and binds. join parses the room
 * id and sends the text from TXT as the login user. leave parses the room id and LCID and issues a
 * fetch request for up to 100 chats. Both requests report into showTxt through their callbacks,
 * and onDestroy removes the chat listeners before unbinding.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.HDData;
import fm.dian.hddata.business.chat.HDChatHandler;
import fm.dian.hddata.business.chat.HDChatModelMessage;
import fm.dian.hddata.business.model.HDChat;
import fm.dian.hddata.business.model.HDChatFetch;
import fm.dian.hddata.business.model.HDChatText;
import fm.dian.hddata.business.publish.chat.HDChatListenerHandler;
import fm.dian.hddata.business.publish.chat.HDChatListenerHandler.HDChatListener;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDChatActivity extends Activity {
	
	private HDLog log = new HDLog();
	
	private HDDataChannelClient dataChannel;
	private HDDataChannelClientListener dataChannelListener;
	
	/**
	 * Has no client field of its own here; every call passes dataChannel explicitly.
	 */
	private HDChatHandler chatHandler;
	private HDChatListenerHandler chatListenerHandler;
	
	/**
	 * Read on each action: RID holds the room id and LCID the chat id that the fetch starts from.
	 */
	private EditText RID;
	private EditText TXT;
	private EditText LCID;
	
	private EditText showTxt;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
       
        dataChannelListener = new SimpleHDDataChannelListener();
        dataChannel = new HDDataChannelClient(dataChannelListener);
        chatHandler = new HDChatHandler();
        chatListenerHandler = new HDChatListenerHandler();
        
        RID = (EditText) findViewById(R.id.RID);
        showTxt = (EditText) findViewById(R.id.showTxt);
        
        TXT = (EditText) findViewById(R.id.TXT);
        LCID = (EditText) findViewById(R.id.LCID);
        
        // Defaults let join and leave run straight away; for example, LCID "0" parses to
        // lastGroupChatId 0.
        RID.setText(HDTestActivity.ROOM);
        TXT.setText("xxx");
        LCID.setText("0");
        
        // Registered on the same client that onDestroy later clears with removeAllListener.
        chatListenerHandler.addChatListener(dataChannel, new HDChatListener() {
			@Override
			public void onChat(HDChat chat) {
				Toast.makeText(getApplicationContext(), getClass().getSimpleName()+" onChat: "+chat, Toast.LENGTH_SHORT).show();
			}
		});
        
        bind(null); 
    }
    
    @Override
    protected void onDestroy() {
    	// Listeners are removed before unbinding, the reverse of the order in onCreate.
    	chatListenerHandler.removeAllListener(dataChannel);
    	unBind(null);
    	super.onDestroy();
    }
    
    public void bind(View v) {
    	boolean isBind = dataChannel.bind();
    	log.i(getClass().getSimpleName()+" bind: "+ isBind);
    	Toast.makeText(getApplicationContext(), getClass().getSimpleName()+" bind: "+ isBind, Toast.LENGTH_SHORT).show();
    }
    
    public void unBind(View v) {
    	log.i(getClass().getSimpleName()+" unBind ...");
    	dataChannel.unBind();
    }
    
    public void join(View v) {
    	long roomId;
    	String tmp = RID.getText().toString();
    	// A non-numeric or empty RID makes parseLong throw, so an error message goes into showTxt
    	// and nothing is sent.
    	try { 
			roomId = Long.parseLong(tmp);
		} catch (NumberFormatException ex) {
	    	String msg = "请输入正确的频道ID！";
	    	showTxt.setText(msg);
			return;
		}
    	
    	HDChatText chatText = new HDChatText();
    	chatText.roomId = roomId;
    	
    	chatText.data = TXT.getText().toString();
    	// Empty text falls back to the same default the field starts with.
    	if (chatText.data.length()==0)
    		chatText.data = "xxx";
    	
    	
    	// A new HDData is created on each call just to read the login user's id.
    	chatText.userId = new HDData().getLoginUser().userId;
    	
    	
    	boolean isSend = chatHandler.sendText(chatText, dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				// A success that carries any other message type is shown as an error instead of
				// being cast.
				if (!HDChatModelMessage.class.isInstance(dataMessage)) {
					String msg = "onSuccess [ERROR]: dataMessage is not HDChatModelMessage : "+dataMessage;
					showTxt.setText(msg);
					return;
				}
				HDChatModelMessage chatModelMessage = (HDChatModelMessage) dataMessage;
				String msg = "onSuccess: "+chatModelMessage.getRoomId();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
    	
    	log.i("sendText: "+ isSend);
    }
    
    public void leave(View v) {
    	long roomId;
    	String tmp;
    	
    	tmp = RID.getText().toString();
    	try { 
			roomId = Long.parseLong(tmp);
		} catch (NumberFormatException ex) {
	    	String msg = "请输入正确的频道ID！";
	    	showTxt.setText(msg);
			return;
		}
    	
    	// Both fields must parse; if either fails, the same message is shown and nothing is sent.
    	tmp = LCID.getText().toString();
    	HDChatFetch fetch = new HDChatFetch();
    	try { 
    		fetch.lastGroupChatId = Long.parseLong(tmp);
		} catch (NumberFormatException ex) {
	    	String msg = "请输入正确的频道ID！";
	    	showTxt.setText(msg);
			return;
		}
    	
    	fetch.roomId = roomId;
    	// isOlder and count are fixed; only the room and the starting chat id come from the
    	// inputs.
    	fetch.isOlder = true;
    	fetch.count = 100;
    	
    	boolean isSend = chatHandler.fetch(fetch, dataChannel, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = "onTimeout";
				showTxt.setText(msg);
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				if (!HDChatModelMessage.class.isInstance(dataMessage)) {
					String msg = "onSuccess [ERROR]: dataMessage is not HDChatModelMessage : "+dataMessage;
					showTxt.setText(msg);
					return;
				}
				HDChatModelMessage chatModelMessage = (HDChatModelMessage) dataMessage;
				// Shows the count, then the list; a null list is shown as [0] null.
				String msg = "onSuccess: ["+(chatModelMessage.getChats()!=null ? chatModelMessage.getChats().size() : 0)+"] "+chatModelMessage.getChats();
				showTxt.setText(msg);
			}
			
			@Override
			public void onFail() {
				String msg = "onFail";
				showTxt.setText(msg);
			}
		});
    	log.i("fetch: "+ isSend);
    }
    
    private final class SimpleHDDataChannelListener implements HDDataChannelClientListener {
		@Override
		public void onUnBind(boolean isUnBind) {
			// Names HDChatActivity.class explicitly because getClass() here would give this inner
			// class.
			log.i(HDChatActivity.class.getSimpleName()+" onUnBind: "+ isUnBind);
			Toast.makeText(getApplicationContext(), HDChatActivity.class.getSimpleName()+" onUnBind: "+ isUnBind, Toast.LENGTH_SHORT).show();
		}
	}

}
