/*
 * Drives room operations over a data channel from a test screen. onCreate builds one
 * HDDataChannelClient and one HDRoomHandler, fills the room-id field from HDTestActivity.ROOM and
 * binds the channel, and onDestroy unbinds it. Each button handler reads and checks the id,
 * password or webaddr field, passes the request and the shared dataChannel to roomHandler, and
 * logs whether the request was sent. Results arrive later through a per-call
 * HDDataCallbackListener, which writes onTimeout, onFail or the returned room into showTxt. create
 * and search also copy a returned roomId back into the id field, so later calls act on that room.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDRoom;
import fm.dian.hddata.business.service.core.room.HDRoomHandler;
import fm.dian.hddata.business.service.core.room.HDRoomModelMessage;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;

public class HDRoomActivity extends Activity {

    private HDLog log = new HDLog(HDRoomActivity.class);
    /**
     * One client serves every roomHandler call in this activity; it is built and bound in onCreate
     * and unbound in onDestroy.
     */
    private HDDataChannelClient dataChannel;
    private HDDataChannelClient.HDDataChannelClientListener dataChannelListener;
    /**
     * Besides sending requests, the handler keeps cached rooms, which update and cache read by id
     * without any request.
     */
    private HDRoomHandler roomHandler;

    /**
     * RID holds the room id as text; most handlers parse it to a long, and create and search
     * overwrite it with a returned roomId.
     */
    private EditText RID;
    /**
     * showTxt is the single output area, shared by validation messages and every asynchronous
     * callback result.
     */
    private EditText showTxt;
    /**
     * SR holds the webaddr used only by search.
     */
    private EditText SR;

    /**
     * PWD holds the room password used only by passwd.
     */
    private EditText PWD;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_room);

        // The listener is created first because the client takes it in its constructor.
        dataChannelListener = new SimpleHDDataChannelListener();
        dataChannel = new HDDataChannelClient(dataChannelListener);
        roomHandler = new HDRoomHandler();

        RID = (EditText)findViewById(R.id.RID);
        showTxt = (EditText)findViewById(R.id.showTxt);
        SR = (EditText)findViewById(R.id.SR);
        PWD = (EditText)findViewById(R.id.PWD);

        // Prefilling the id lets the room, cancel, update, cache and passwd buttons work without
        // typing an id first.
        RID.setText(HDTestActivity.ROOM);

        // bind ignores its View argument, so it can be called here with null as well as from a
        // layout click.
        bind(null);
    }

    @Override
    protected void onDestroy() {
        unBind(null);
        super.onDestroy();
    }

    /**
     * The toast and log show only the boolean returned by dataChannel.bind(); they do not wait for
     * or confirm a later connection.
     */
    public void bind(View v) {
        boolean isBind = dataChannel.bind();
        log.i(" bind: " + isBind);
        Toast.makeText(getApplicationContext(),  " bind: " + isBind, Toast.LENGTH_SHORT).show();
    }
    public void unBind(View v) {
        log.i(" unBind ...");
        // No return value is read here; the listener given to the client in onCreate has an
        // onUnBind callback.
        dataChannel.unBind();
    }
    /**
     * 	获取频道
     */
    public void room(View v) {
        // Long.parseLong rejects empty text, spaces, non-digits and values outside the long range;
        // for example "" or "12a" shows the error and returns before anything is sent.
        String tmp = RID.getText().toString();
        long roomId  = 0;
        try {
            roomId = Long.parseLong(tmp);
        } catch (NumberFormatException e) {
            String msg = "请输入正确的频道ID！";
            showTxt.setText(msg);
            return;
        }
        // isSend only tells whether the request was handed to the channel; the outcome comes later
        // through exactly one of the three callbacks below.
        boolean isSend = roomHandler.getRoomByRoomId(roomId, dataChannel, new HDDataChannelClient.HDDataCallbackListener(){
            @Override
            public void onTimeout() {
                String msg = "onTimeout";
                showTxt.setText(msg);
            }
            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                // isInstance is false for null too, so a null message takes this error branch
                // instead of failing in the cast below.
                if (!HDRoomModelMessage.class.isInstance(dataMessage)) {
                    String msg = "onSuccess [ERROR]: dataMessage is not HDRoomModelMessage : "+dataMessage;
                    showTxt.setText(msg);
                    return;
                }
                HDRoomModelMessage roomModelMessage = (HDRoomModelMessage)dataMessage;
                String msg = "onSuccess: "+roomModelMessage.getRoom();
                showTxt.setText(msg);
            }
            @Override
            public void onFail() {
                String msg = "onFail";
                showTxt.setText(msg);
            }
        });
        log.i("getRoomByRoomId: " + isSend);
    }
    /**
     * 	取消关注频道
     */
    public void cancel(View v) {
        String tmp = RID.getText().toString();
        long roomId  = 0;
        try {
            roomId = Long.parseLong(tmp);
        } catch (NumberFormatException e) {
            String msg = "请输入正确的频道ID！";
            showTxt.setText(msg);
            return;
        }
        // Same parse-then-send pattern as room, with the same callback handling; only the handler
        // method differs.
        boolean isSend = roomHandler.cancelRoomByRoomId(roomId, dataChannel, new HDDataChannelClient.HDDataCallbackListener(){
            @Override
            public void onTimeout() {
                String msg = "onTimeout";
                showTxt.setText(msg);
            }
            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                if (!HDRoomModelMessage.class.isInstance(dataMessage)) {
                    String msg = "onSuccess [ERROR]: dataMessage is not HDRoomModelMessage : "+dataMessage;
                    showTxt.setText(msg);
                    return;
                }
                HDRoomModelMessage roomModelMessage = (HDRoomModelMessage)dataMessage;
                String msg = "onSuccess: "+roomModelMessage.getRoom();
                showTxt.setText(msg);
            }
            @Override
            public void onFail() {
                String msg = "onFail";
                showTxt.setText(msg);
            }
        });
        log.i("getRoomByRoomId: " + isSend);
    }
    /**
     * 	更新频道
     */
    public void update(View v) {
        String tmp = RID.getText().toString();
        long roomId  = 0;
        try {
            roomId = Long.parseLong(tmp);
        } catch (NumberFormatException e) {
            String msg = "请输入正确的频道ID！";
            showTxt.setText(msg);
            return;
        }
        // update works only on a room already in the handler's cache, for example one loaded by an
        // earlier room call; if it is not cached, the invalid-id message is shown even though the
        // id parsed.
        HDRoom room = roomHandler.getCacheRoomByRoomId(roomId);
        if (room == null) {
            String msg = "请输入正确的频道ID！";
            showTxt.setText(msg);
            return;
        }
        // The cached HDRoom object itself is edited and then passed to updateRoom, so the new name
        // is set on that cached instance before any reply.
        room.name = "xxx";
        boolean isSend = roomHandler.updateRoom(room, dataChannel, new HDDataChannelClient.HDDataCallbackListener(){
            @Override
            public void onTimeout() {
                String msg = "onTimeout";
                showTxt.setText(msg);
            }
            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                if (!HDRoomModelMessage.class.isInstance(dataMessage)) {
                    String msg = "onSuccess [ERROR]: dataMessage is not HDRoomModelMessage : "+dataMessage;
                    showTxt.setText(msg);
                    return;
                }
                HDRoomModelMessage roomModelMessage = (HDRoomModelMessage)dataMessage;
                String msg = "onSuccess: "+roomModelMessage.getRoom();
                showTxt.setText(msg);
            }
            @Override
            public void onFail() {
                String msg = "onFail";
                showTxt.setText(msg);
            }
        });
        log.i("updateRoom: " + isSend);
    }
    /**
     * 	创建频道
     */
    public void create(View v) {
        // No id is parsed here; the new room is built only from the fixed name and description,
        // and the server reply supplies its roomId.
        HDRoom room = new HDRoom();
        room.name = "CC";
        room.description = "CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC";
        boolean isSend = roomHandler.createRoom(room, dataChannel, new HDDataChannelClient.HDDataCallbackListener(){
            @Override
            public void onTimeout() {
                String msg = "onTimeout";
                showTxt.setText(msg);
            }
            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                if (!HDRoomModelMessage.class.isInstance(dataMessage)) {
                    String msg = "onSuccess [ERROR]: dataMessage is not HDRoomModelMessage : "+dataMessage;
                    showTxt.setText(msg);
                    return;
                }
                HDRoomModelMessage roomModelMessage = (HDRoomModelMessage)dataMessage;
                String msg = "onSuccess: "+roomModelMessage.getRoom();
                showTxt.setText(msg);
                // Guarding against a null room avoids a NullPointerException on roomId; writing
                // the id into RID makes the new room the target of later calls.
                if (roomModelMessage.getRoom() != null)
                    RID.setText(roomModelMessage.getRoom().roomId+"");
            }
            @Override
            public void onFail() {
                String msg = "onFail";
                showTxt.setText(msg);
            }
        });
        log.i("createRoom: " + isSend);
    }
    /**
     * 	搜索频道(webaddr)
     */
    public void search(View v) {
        String webaddr = SR.getText().toString();
        // An empty webaddr is rejected before any request is made.
        if (webaddr == null || webaddr.length() < 1) {
            showTxt.setText("请输入 webaddr.");
            return;
        }

        boolean isSend = roomHandler.searchRoom(webaddr, dataChannel, new HDDataChannelClient.HDDataCallbackListener(){
            @Override
            public void onTimeout() {
                String msg = "onTimeout";
                showTxt.setText(msg);
            }
            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                if (!HDRoomModelMessage.class.isInstance(dataMessage)) {
                    String msg = "onSuccess [ERROR]: dataMessage is not HDRoomModelMessage : "+dataMessage;
                    showTxt.setText(msg);
                    return;
                }
                HDRoomModelMessage roomModelMessage = (HDRoomModelMessage)dataMessage;
                String msg = "onSuccess: "+roomModelMessage.getRoom();
                showTxt.setText(msg);
                // As in create, a found room's id replaces the RID text so the id-based buttons
                // act on the search result.
                if (roomModelMessage.getRoom() != null)
                    RID.setText(roomModelMessage.getRoom().roomId+"");
            }
            @Override
            public void onFail() {
                String msg = "onFail";
                showTxt.setText(msg);
            }
        });
        log.i("searchRoom: " + isSend);
    }

    /**
     * 	获取缓存中的频道
     */
    public void cache(View v) throws Throwable {
        String tmp = RID.getText().toString();
        long roomId  = 0;
        try {
            roomId = Long.parseLong(tmp);
        } catch (NumberFormatException e) {
            String msg = "请输入正确的频道ID！";
            showTxt.setText(msg);
            return;
        }
        // This reads only the handler's local cache and sends nothing; an uncached id shows
        // "CacheRoom: null".
        HDRoom room = roomHandler.getCacheRoomByRoomId(roomId);
        String msg = "CacheRoom: "+room;
        showTxt.setText(msg);
    }

    /**
     * 	更新频道密码(空或4位)
     */
    public void passwd(View v) throws Throwable {
        String tmp = RID.getText().toString();
        String passwd = PWD.getText().toString();
        // The password may be empty or exactly 4 characters: "" and "1234" pass, while "123" and
        // "12345" are rejected. This check runs before the id is parsed, so a bad password is
        // reported first.
        if (passwd.length() > 0 && passwd.length() != 4) {
            String msg = "请输入4位密码！";
            showTxt.setText(msg);
            return;
        }
        long roomId  = 0;
        try {
            roomId = Long.parseLong(tmp);
        } catch (NumberFormatException e) {
            String msg = "请输入正确的频道ID！";
            showTxt.setText(msg);
            return;
        }

        // The room id and password text are passed as given; an empty password is sent unchanged.
        boolean isSend = roomHandler.updatePasswd(roomId, passwd, dataChannel, new HDDataChannelClient.HDDataCallbackListener(){
            @Override
            public void onTimeout() {
                String msg = "onTimeout";
                showTxt.setText(msg);
            }
            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                if (!HDRoomModelMessage.class.isInstance(dataMessage)) {
                    String msg = "onSuccess [ERROR]: dataMessage is not HDRoomModelMessage : "+dataMessage;
                    showTxt.setText(msg);
                    return;
                }
                HDRoomModelMessage roomModelMessage = (HDRoomModelMessage)dataMessage;
                String msg = "onSuccess: "+roomModelMessage.getRoom();
                showTxt.setText(msg);
            }
            @Override
            public void onFail() {
                String msg = "onFail";
                showTxt.setText(msg);
            }
        });
        log.i("updatePasswd: " + isSend);
    }


    /**
     * Implements only onUnBind, which logs and toasts the unbind result using the outer activity's
     * log and application context.
     */
    private final class SimpleHDDataChannelListener implements HDDataChannelClient.HDDataChannelClientListener {
        @Override
        public void onUnBind( boolean isUnBind) {
            log.i(HDRoomActivity.class.getSimpleName()+" onUnBind: " + isUnBind);
            Toast.makeText(getApplicationContext(),  HDRoomActivity.class.getSimpleName()+" onUnBind: " + isUnBind, Toast.LENGTH_SHORT).show();
        }
    }


}
