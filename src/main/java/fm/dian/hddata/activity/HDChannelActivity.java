/*
 * Drives a data channel client from button handlers for manual testing: onCreate builds an
 * HDDataChannelClient with a listener and binds it, and onDestroy unbinds it. Each action wraps a
 * message in an HDDataChannelRequestMessage together with a request-handler class and a
 * response-handler class. It sends that request and reports the returned boolean and any later
 * timeout, success or fail callback through the log and a toast. sendn fires a burst of simple
 * requests and tallies the outcomes in the shared SENDN array, timed from startTime. The four
 * debug actions change a flag on the activity's HDLog and then send both current flags through the
 * channel.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataCallbackListener;
import fm.dian.hddata.channel.HDDataChannelClient.HDDataChannelClientListener;
import fm.dian.hddata.channel.handler.HDDataChannelRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelResponeHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.hddata.channel.message.debug.HDDataChannelDebugLogRequestHandler;
import fm.dian.hddata.channel.message.debug.HDDataDebugLogRequestMessage;
import fm.dian.hddata.util.HDLog;

import java.util.Arrays;

public class HDChannelActivity extends Activity {
	
	/**
	 * Logger whose debug and network-debug flags the debug actions set and then read back into
	 * their requests.
	 */
	private HDLog log = new HDLog(HDChannelActivity.class);
	
	/**
	 * Created in onCreate; every action in this class sends through this one client.
	 */
	private HDDataChannelClient dataChannel;
	private HDDataChannelClientListener dataChannelListener;
	
	/**
	 * Set by sendn just before its loop; callbacks subtract it from the current time to log the
	 * milliseconds elapsed since the burst began.
	 */
	private long startTime;
	/**
	 * Counter array shared by sendn's loop and its callbacks; each sendn call replaces it with a
	 * fresh array.
	 */
	private int[] SENDN;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        
        // The listener has to exist first because it is handed to the client's constructor; it
        // reports unbind results.
        dataChannelListener = new SimpleHDDataChannelListener();
        dataChannel = new HDDataChannelClient(dataChannelListener);
        
        // Binds at once so the send actions work without a manual bind press; null is fine because
        // bind never reads its View.
        bind(null);
        
    }

    @Override
	protected void onDestroy() {
		// Releases the binding made in onCreate before the superclass teardown runs.
		unBind(null);
		super.onDestroy();
	}

    
    /**
     * Has the single View parameter that Android onClick handlers need; the boolean is only
     * reported, and no action checks it before sending.
     */
    public void bind(View v) {
    	boolean isBind = dataChannel.bind();
    	log.i(" bind: "+ isBind);
    	Toast.makeText(getApplicationContext(), " bind: "+ isBind, Toast.LENGTH_SHORT).show();
    }
    
    public void unBind(View v) {
    	log.i(" unBind ...");
    	dataChannel.unBind();
    }
    
    public void send(View v) throws Throwable {
    	// The client is given handler classes, not instances; the simple request and response pair
    	// is used for a plain round trip.
    	Class<? extends HDDataChannelRequestHandler> requestHandler = HDDataChannelSimpleRequestHandler.class;
    	Class<? extends HDDataChannelResponeHandler> responeHandler = HDDataChannelSimpleResponeHandler.class;
    	HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(new HDDataSimpleMessage(), requestHandler, responeHandler);
    	// isSend only says whether the request was handed off; the outcome arrives later through
    	// the callbacks below.
    	boolean isSend = dataChannel.send(requestMessage, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = " Callback: onTimeout";
	    		log.i(msg);
	    		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				String msg = " Callback: onSuccess "+ dataMessage.toString();
	    		log.i(msg);
	    		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFail() {
				String msg = " Callback: onFail";
	    		log.i(msg);
	    		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
    	
    	log.i(" send: "+ isSend);
    	Toast.makeText(getApplicationContext(), " send: "+ isSend, Toast.LENGTH_SHORT).show();
    }
    
    public void sendn(View v) throws Throwable {
    	
    	// Fixed burst size, so after the loop SENDN[0] is 1000, while SENDN[1] counts only the
    	// sends that returned true.
    	int n = 1000;
    	Log.i("HDData", "[HDData]  send N: "+n);
    	
    	// Taken before the first send so that the logged time covers the whole burst, including
    	// the loop itself.
    	startTime = System.currentTimeMillis();
    	
    	// counters: [0] attempted, [1] sent, [2] timeout, [3] success, [4] fail
    	SENDN = new int[5];
		// Each pass builds a fresh request message and a fresh callback, so no message or listener
		// object is shared between requests.
		while (n > 0) {
			--n; ++SENDN[0];
			Class<? extends HDDataChannelRequestHandler> requestHandler = HDDataChannelSimpleRequestHandler.class;
	    	Class<? extends HDDataChannelResponeHandler> responeHandler = HDDataChannelSimpleResponeHandler.class;
			HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(new HDDataSimpleMessage(), requestHandler, responeHandler);
			// The callbacks read the SENDN and startTime fields when they fire, not values
			// captured now, so a callback that arrives after another sendn call counts into the
			// new array and is timed against the new start.
			boolean isSend = dataChannel.send(requestMessage, new HDDataCallbackListener() {
				@Override
				public void onTimeout() {
					++SENDN[2];
					// Each log line prints the whole array; for example, [1000, 1000, 0, 250, 0]
					// means all 1000 were sent and 250 have succeeded so far.
					String msg = "SENDN: "+Arrays.toString(SENDN) + " Time: "+ (System.currentTimeMillis()-startTime);
					Log.i("HDData", "[HDData] "+msg);
				}
				
				@Override
				public void onSuccess(HDDataMessage dataMessage) {
					++SENDN[3];
					String msg = "SENDN: "+Arrays.toString(SENDN) + " Time: "+ (System.currentTimeMillis()-startTime);
					Log.i("HDData", "[HDData] "+msg);
				}
				
				@Override
				public void onFail() {
					++SENDN[4];
					String msg = "SENDN: "+Arrays.toString(SENDN) + " Time: "+ (System.currentTimeMillis()-startTime);
					Log.i("HDData", "[HDData] "+msg);
				}
			});
			// Counted after send returns and kept apart from the callback tallies, so sent minus
			// (timeout + success + fail) gives the number still awaiting a callback.
			if (isSend) {
				++SENDN[1];
			}
		}
    }
    
    public void debugLogTrue(View v) throws Throwable {
    	// The flag changes first so that the message built next carries the new value.
    	log.debug(true);
    	// Both flags are read back from log, so the request carries the full pair and not just the
    	// flag this action changed.
    	HDDataDebugLogRequestMessage debugLogRequestMessage = new HDDataDebugLogRequestMessage(log.isDebugging(), log.isDebugNetwork());
    	
    	// Debug requests swap in the debug request handler but keep the simple response handler,
    	// so replies come back through the same three callbacks that send uses.
    	Class<? extends HDDataChannelRequestHandler> requestHandler = HDDataChannelDebugLogRequestHandler.class;
    	Class<? extends HDDataChannelResponeHandler> responeHandler = HDDataChannelSimpleResponeHandler.class;
    	HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(debugLogRequestMessage, requestHandler, responeHandler);
    	boolean isSend = dataChannel.send(requestMessage, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = " Callback: onTimeout";
	    		log.i(msg);
	    		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				String msg = " Callback: onSuccess "+ dataMessage.toString();
	    		log.i(msg);
	    		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFail() {
				String msg = " Callback: onFail";
	    		log.i(msg);
	    		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
    	log.i(" debugLog: "+ isSend);
    	Toast.makeText(getApplicationContext(), " debugLog: "+ isSend, Toast.LENGTH_SHORT).show();
    }
    
    public void debugLogFalse(View v) throws Throwable {
    	// Mirror of debugLogTrue with the debugging flag cleared; the network flag goes out
    	// unchanged.
    	log.debug(false);
    	HDDataDebugLogRequestMessage debugLogRequestMessage = new HDDataDebugLogRequestMessage(log.isDebugging(), log.isDebugNetwork());
    	
    	Class<? extends HDDataChannelRequestHandler> requestHandler = HDDataChannelDebugLogRequestHandler.class;
    	Class<? extends HDDataChannelResponeHandler> responeHandler = HDDataChannelSimpleResponeHandler.class;
    	HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(debugLogRequestMessage, requestHandler, responeHandler);
    	boolean isSend = dataChannel.send(requestMessage, new HDDataCallbackListener() {
			
			@Override
			public void onTimeout() {
				String msg = " Callback: onTimeout";
	    		log.i(msg);
	    		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(HDDataMessage dataMessage) {
				String msg = " Callback: onSuccess "+ dataMessage.toString();
	    		log.i(msg);
	    		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFail() {
				String msg = " Callback: onFail";
	    		log.i(msg);
	    		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
    	log.i(" debugLog: "+ isSend);
    	Toast.makeText(getApplicationContext(), " debugLog: "+ isSend, Toast.LENGTH_SHORT).show();
    }
    
    public void debugNetworkTrue(View v) throws Throwable {
    	// Changes only the network flag; the debugging flag goes out at whatever value the last
    	// debugLog action left it.
    	log.debugNetwork(true);
    	HDDataDebugLogRequestMessage debugLogRequestMessage = new HDDataDebugLogRequestMessage(log.isDebugging(), log.isDebugNetwork());
    	
    	Class<? extends HDDataChannelRequestHandler> requestHandler = HDDataChannelDebugLogRequestHandler.class;
    	Class<? extends HDDataChannelResponeHandler> responeHandler = HDDataChannelSimpleResponeHandler.class;
    	HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(debugLogRequestMessage, requestHandler, responeHandler);
    	boolean isSend = dataChannel.send(requestMessage, new HDDataCallbackListener() {
    		
    		@Override
    		public void onTimeout() {
    			String msg = " Callback: onTimeout";
    			log.i(msg);
    			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    		}
    		
    		@Override
    		public void onSuccess(HDDataMessage dataMessage) {
    			String msg = " Callback: onSuccess "+ dataMessage.toString();
    			log.i(msg);
    			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    		}
    		
    		@Override
    		public void onFail() {
    			String msg = " Callback: onFail";
    			log.i(msg);
    			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    		}
    	});
    	log.i(" debugNetwork: "+ isSend);
    	Toast.makeText(getApplicationContext(), " debugNetwork: "+ isSend, Toast.LENGTH_SHORT).show();
    }
    
    public void debugNetworkFalse(View v) throws Throwable {
    	// Mirror of debugNetworkTrue with the network flag cleared.
    	log.debugNetwork(false);
    	HDDataDebugLogRequestMessage debugLogRequestMessage = new HDDataDebugLogRequestMessage(log.isDebugging(), log.isDebugNetwork());
    	
    	Class<? extends HDDataChannelRequestHandler> requestHandler = HDDataChannelDebugLogRequestHandler.class;
    	Class<? extends HDDataChannelResponeHandler> responeHandler = HDDataChannelSimpleResponeHandler.class;
    	HDDataChannelRequestMessage requestMessage = new HDDataChannelRequestMessage(debugLogRequestMessage, requestHandler, responeHandler);
    	boolean isSend = dataChannel.send(requestMessage, new HDDataCallbackListener() {
    		
    		@Override
    		public void onTimeout() {
    			String msg = " Callback: onTimeout";
    			log.i(msg);
    			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    		}
    		
    		@Override
    		public void onSuccess(HDDataMessage dataMessage) {
    			String msg = " Callback: onSuccess "+ dataMessage.toString();
    			log.i(msg);
    			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    		}
    		
    		@Override
    		public void onFail() {
    			String msg = " Callback: onFail";
    			log.i(msg);
    			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    		}
    	});
    	log.i(" debugNetwork: "+ isSend);
    	Toast.makeText(getApplicationContext(), " debugNetwork: "+ isSend, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * An inner class so it can use the activity's log and application context; the client is given
     * it in onCreate.
     */
    private final class SimpleHDDataChannelListener implements HDDataChannelClientListener {
		@Override
		public void onUnBind(boolean isUnBind) {
			log.i(" onUnBind: "+ isUnBind);
			Toast.makeText(getApplicationContext(), " onUnBind: "+ isUnBind, Toast.LENGTH_SHORT).show();
		}
	}
    
}
