/*
 * Lets the user join or leave a room over a data channel client and shows each outcome in showTxt.
 * onCreate builds the client around an unbind listener and binds it before any button can call
 * join or leave; onDestroy unbinds it. join and leave read the room id from RID (join also sends
 * PWD's text) and report through callbacks. A successful join starts the HDHeartbeatHandler
 * singleton's heartbeat for the room id in the reply.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.business.auth.HDAuthHandler;
import fm.dian.hddata.business.auth.HDAuthModelMessage;
import fm.dian.hddata.business.heartbeat.HDHeartbeatHandler;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDAuthActivity extends Activity {

    private HDLog log = new HDLog(HDAuthActivity.class);

    /**
     * Passed into the client's constructor; its only callback reports the unbind result.
     */
    private HDDataChannelClient.HDDataChannelClientListener dataChannelListener;
    private HDAuthHandler authHandler;

    private HDDataChannelClient dataChannel;

    private EditText RID;
    private EditText PWD;
    private EditText showTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // Must exist before the client, which takes it as a constructor argument.
        dataChannelListener = new SimpleHDDataChannelListener();

        dataChannel = new HDDataChannelClient(dataChannelListener);
        authHandler = new HDAuthHandler();

        RID = (EditText) findViewById(R.id.RID);
        PWD = (EditText) findViewById(R.id.PWD);
        showTxt = (EditText) findViewById(R.id.showTxt);

        RID.setText(HDTestActivity.ROOM);

        // The View parameter is unused, so null is passed when binding directly from code.
        bind(null);
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy so the client is released while the activity is still
        // usable.
        unBind(null);
        super.onDestroy();
    }

    /**
     * Only logs and toasts the result; a false return is not retried and does not stop later join
     * or leave calls.
     */
    public void bind(View v) {
        boolean isBind = dataChannel.bind();
        log.i(" bind: " + isBind);
        Toast.makeText(getApplicationContext(), " bind: " + isBind,
                Toast.LENGTH_SHORT).show();
    }

    public void unBind(View v) {
        log.i(" unBind ...");
        dataChannel.unBind();
    }
    /**
     * An unparsable RID, such as "" or "12a", makes parseLong throw, so a prompt is shown and no
     * request is sent. "-5" parses and is sent as is.
     */
    public void join(View v) {
        long roomId = 0;
        String tmp = RID.getText().toString();
        String passwd = PWD.getText().toString();

        try {
            roomId = Long.parseLong(tmp);
        } catch (NumberFormatException e) {
            String msg = "请输入正确的频道ID！";
            showTxt.setText(msg);
            return;
        }

        // isSend is only logged; the reply arrives later through exactly one of the three
        // callbacks below.
        boolean isSend = authHandler.joinRoom(roomId, passwd, dataChannel,
                new HDDataChannelClient.HDDataCallbackListener() {
                    @Override
                    public void onTimeout() {
                        String msg = "onTimeout";
                        showTxt.setText(msg);
                    }

                    @Override
                    public void onSuccess(HDDataMessage dataMessage) {
                        // isInstance is false for null, so a null reply also takes this error
                        // branch.
                        if (!HDAuthModelMessage.class.isInstance(dataMessage)) {
                            String msg = "onSuccess [ERROR]: dataMessage is not HDAuthModelMessage : "
                                    + dataMessage;
                            showTxt.setText(msg);
                            return;
                        }
                        HDAuthModelMessage roomModelMessage = (HDAuthModelMessage) dataMessage;

                        String msg = "onSuccess: " + roomModelMessage.getRoomId() + " "
                                + roomModelMessage.getAuthResponeType();
                        showTxt.setText(msg);

                        // 启动心跳
                        HDHeartbeatHandler.getInstance().heartbeat(roomModelMessage.getRoomId(), dataChannel, null);
                    }

                    @Override
                    public void onFail() {
                        String msg = "onFail";
                        showTxt.setText(msg);
                    }
                });

        log.i("joinRoom: " + isSend);
    }

    /**
     * Same parsing and early return as join, but no password is sent.
     */
    public void leave(View v) {
        long roomId = 0;
        String tmp = RID.getText().toString();

        try {
            roomId = Long.parseLong(tmp);
        } catch (NumberFormatException e) {
            String msg = "请输入正确的频道ID！";
            showTxt.setText(msg);
            return;
        }

        boolean isSend = authHandler.leaveRoom(roomId, dataChannel,
                new HDDataChannelClient.HDDataCallbackListener() {
                    @Override
                    public void onTimeout() {
                        String msg = "onTimeout";
                        showTxt.setText(msg);
                    }

                    @Override
                    public void onSuccess(HDDataMessage dataMessage) {
                        if (!HDAuthModelMessage.class.isInstance(dataMessage)) {
                            String msg = "onSuccess [ERROR]: dataMessage is not HDAuthModelMessage : "
                                    + dataMessage;
                            showTxt.setText(msg);
                            return;
                        }
                        HDAuthModelMessage roomModelMessage = (HDAuthModelMessage) dataMessage;

                        // Unlike join, this shows only the room id and does not touch the
                        // heartbeat.
                        String msg = "onSuccess: " + roomModelMessage.getRoomId();
                        showTxt.setText(msg);
                    }

                    @Override
                    public void onFail() {
                        String msg = "onFail";
                        showTxt.setText(msg);
                    }
                });

        log.i("leaveRoom: " + isSend);
    }

    /**
     * Surfaces the unbind result through both the log and a toast.
     */
    private final class SimpleHDDataChannelListener implements
            HDDataChannelClient.HDDataChannelClientListener {

        @Override
        public void onUnBind(boolean isUnBind) {
            log.i(" onUnBind: " + isUnBind);
            Toast.makeText(getApplicationContext(), HDAuthActivity.class.getSimpleName()
                    + " onUnBind: " + isUnBind, Toast.LENGTH_SHORT).show();
        }
    }

}
