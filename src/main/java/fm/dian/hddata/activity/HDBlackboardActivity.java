/*
 * Drives blackboard requests for a fixed room over a data channel client and shows each reply in
 * showTxt. onCreate registers a blackboard listener that prints pushed card ids and the current
 * card. It then binds and, 1000 ms later, joins roomId with an empty password. Buttons send
 * change, delete, close, fetch and send requests through HDBlackboardHandler. onDestroy undoes the
 * setup in reverse: leave the room, remove listeners, then unbind.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.business.auth.HDAuthHandler;
import fm.dian.hddata.business.blackboard.HDBlackboardHandler;
import fm.dian.hddata.business.blackboard.HDCard;
import fm.dian.hddata.business.publish.blackboard.HDBlackboardListenerHandler;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

import java.util.ArrayList;
import java.util.List;

public class HDBlackboardActivity extends Activity {
    private HDLog log = new HDLog(HDBlackboardActivity.class);
    private HDDataChannelClient.HDDataChannelClientListener dataChannelListener;
    private HDAuthHandler authHandler;
    private HDBlackboardHandler blackboardHandler;
    /**
     * Delivers pushed blackboard state, as opposed to the request replies handled by
     * blackboardHandler.
     */
    private HDBlackboardListenerHandler blackboardListenerHandler;

    private HDDataChannelClient dataChannel;

    private EditText RID;
    private EditText showTxt;
    private EditText CBID;

    /**
     * Join and leave use this value; RID's text is only filled in and never read in this class.
     */
    private long roomId = 5393;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackboard);

        dataChannelListener = new SimpleHDDataChannelListener();

        dataChannel = new HDDataChannelClient(dataChannelListener);
        authHandler = new HDAuthHandler();
        blackboardHandler = new HDBlackboardHandler();

        blackboardListenerHandler = new HDBlackboardListenerHandler();

        RID = (EditText) findViewById(R.id.RID);
        showTxt = (EditText) findViewById(R.id.showTxt);
        CBID = (EditText) findViewById(R.id.CBID);

        RID.setText(HDTestActivity.ROOM);
        // CBID is prefilled here but not read by any request method below.
        CBID.setText("0");

        // Registered before bind, so the listener is attached to the channel before any join
        // happens.
        blackboardListenerHandler.addBlackboardListener(dataChannel, new HDBlackboardListenerHandler.HDBlackboardListener() {
            @Override
            public void onBlackboard(List<Long> cardIds, long currentCardId) {
                showTxt.setText("cardIds: " + cardIds + "  currentCardId: " + currentCardId);
            }
        });

        bind(null);

        // View.postDelayed runs the Runnable on the main thread after 1000 ms, so the join is
        // issued only after bind has returned.
        CBID.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The empty string is sent as the password.
                authHandler.joinRoom(roomId, "", dataChannel, new HDDataChannelClient.HDDataCallbackListener() {
                    @Override
                    public void onTimeout() {
                        showTxt.setText("joinRoom onTimeout: ");
                    }

                    @Override
                    public void onSuccess(HDDataMessage dataMessage) {
                        showTxt.setText("joinRoom onSuccess dataMessage: " + dataMessage);
                    }

                    @Override
                    public void onFail() {
                        showTxt.setText("joinRoom onFail: ");
                    }
                });
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // The null callback means the leave result is never reported. Listeners are removed before
        // unbind so nothing stays registered on the released channel.
        authHandler.leaveRoom(roomId, dataChannel, null);
        blackboardListenerHandler.removeAllListener(dataChannel);
        unBind(null);
        super.onDestroy();
    }

    /**
     * Same as a plain bind-and-report, but the class's simple name prefixes both the log line and
     * the toast.
     */
    public void bind(View v) {
        boolean isBind = dataChannel.bind();
        log.i(this.getClass().getSimpleName() + " bind: " + isBind);
        Toast.makeText(getApplicationContext(), this.getClass().getSimpleName() + " bind: " + isBind,
                Toast.LENGTH_SHORT).show();
    }

    public void unBind(View v) {
        log.i(this.getClass().getSimpleName() + " unBind ...");
        dataChannel.unBind();
    }

    /**
     * Always sends card id 0. The reply text, or a timeout or fail notice, goes to showTxt.
     */
    public void change(View v) {
        long cardId = 0;
        blackboardHandler.change(cardId, dataChannel, new HDDataChannelClient.HDDataCallbackListener() {
            @Override
            public void onTimeout() {
                showTxt.setText("change onTimeout: ");
            }

            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                showTxt.setText("change onSuccess dataMessage: " + dataMessage);
            }

            @Override
            public void onFail() {
                showTxt.setText("change onFail: ");
            }
        });
    }

    /**
     * Sends an empty card-id list, so no specific cards are named in the request.
     */
    public void delete(View v) {
        List<Long> cardIds = new ArrayList<Long>();
        blackboardHandler.delete(cardIds, dataChannel, new HDDataChannelClient.HDDataCallbackListener() {
            @Override
            public void onTimeout() {
                showTxt.setText("delete onTimeout: ");
            }

            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                showTxt.setText("delete onSuccess dataMessage: " + dataMessage);
            }

            @Override
            public void onFail() {
                showTxt.setText("delete onFail: ");
            }
        });
    }

    /**
     * Takes no card arguments; only the channel and the callback are passed.
     */
    public void close(View v) {
        blackboardHandler.close(dataChannel, new HDDataChannelClient.HDDataCallbackListener() {
            @Override
            public void onTimeout() {
                showTxt.setText("close onTimeout: ");
            }

            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                showTxt.setText("close onSuccess dataMessage: " + dataMessage);
            }

            @Override
            public void onFail() {
                showTxt.setText("close onFail: ");
            }
        });
    }

    /**
     * Requests with an empty card-id list; the reply message is printed whole via its toString.
     */
    public void fetch(View v) {
        List<Long> cardIds = new ArrayList<Long>();
        blackboardHandler.fetch(cardIds, dataChannel, new HDDataChannelClient.HDDataCallbackListener() {
            @Override
            public void onTimeout() {
                showTxt.setText("fetch onTimeout: ");
            }

            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                showTxt.setText("fetch onSuccess dataMessage: " + dataMessage);
            }

            @Override
            public void onFail() {
                showTxt.setText("fetch onFail: ");
            }
        });
    }

    /**
     * Sends card id 0 with an empty HDCard list.
     */
    public void send(View v) {
        long cardId = 0;
        List<HDCard> cards = new ArrayList<HDCard>();

        blackboardHandler.send(cardId, cards, dataChannel, new HDDataChannelClient.HDDataCallbackListener() {
            @Override
            public void onTimeout() {
                showTxt.setText("send onTimeout: ");
            }

            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                showTxt.setText("send onSuccess dataMessage: " + dataMessage);
            }

            @Override
            public void onFail() {
                showTxt.setText("send onFail: ");
            }
        });
    }

    /**
     * Reports the unbind result with this class's name so it is distinguishable in the log and
     * toast.
     */
    private final class SimpleHDDataChannelListener implements HDDataChannelClient.HDDataChannelClientListener {

        @Override
        public void onUnBind(boolean isUnBind) {
            log.i(HDBlackboardActivity.class.getSimpleName() + " onUnBind: " + isUnBind);
            Toast.makeText(getApplicationContext(), HDBlackboardActivity.class.getSimpleName() + " onUnBind: " + isUnBind,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
