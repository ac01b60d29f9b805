/*
 * A test screen for room admin operations over a data channel. onCreate binds the channel and
 * registers a listener that toasts the cached admin count when a room's admins change. Buttons
 * parse the room and user IDs from text fields. Some send requests through HDAdminHandler, whose
 * callbacks write the outcome into showTxt. Others read the handler's cache synchronously.
 * onDestroy removes the listeners before it unbinds the channel.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.HDData;
import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDRoomUserAdmin;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.publish.core.HDCoreVersionListenerHandler;
import fm.dian.hddata.business.service.core.admin.HDAdminCache;
import fm.dian.hddata.business.service.core.admin.HDAdminHandler;
import fm.dian.hddata.business.service.core.admin.HDAdminModelMessage;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.message.HDDataMessage;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.core.HDTableRoomUserAdmin;

import java.util.List;

public class HDAdminActivity extends Activity {

    private HDLog log = new HDLog(HDAdminActivity.class);

    /**
     * Bound in onCreate and unbound in onDestroy; every admin request and the change listener go
     * through it.
     */
    private HDDataChannelClient dataChannel;
    private HDDataChannelClient.HDDataChannelClientListener dataChannelListener;

    private HDAdminHandler adminHandler;
    private HDCoreVersionListenerHandler coreVersionHandler;

    private EditText RID;
    private EditText UID;
    private EditText showTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        dataChannelListener = new SimpleHDDataChannelListener();
        dataChannel = new HDDataChannelClient(dataChannelListener);
        adminHandler = new HDAdminHandler();
        coreVersionHandler = new HDCoreVersionListenerHandler();

        RID = (EditText) findViewById(R.id.RID_Admin);
        UID = (EditText) findViewById(R.id.UID_Admin);
        showTxt = (EditText) findViewById(R.id.showTxt);

        // Prefills the room ID. The user ID is filled only when a login user is cached. With no
        // user, UID stays empty, so create, cancel and level report an invalid user ID because
        // Long.parseLong("") throws.
        RID.setText(HDTestActivity.ROOM);
        HDUser u = new HDData().getLoginUser();
        if (u != null) {
            UID.setText(u.userId + "");
        }

        // Reuses the button handler with a null view, since bind ignores its argument.
        bind(null);

        coreVersionHandler.addAdminChangeListener(dataChannel, new HDCoreVersionListenerHandler.HDCoreVersionOnChangeListener() {

            @Override
            public void onChange(long roomId) {
                // Reads the admin list from the cache for the changed room and shows only its size
                // in a toast.
                String msg = " addAdminChangeListener onChange: " + new HDAdminCache().getCacheAdminByRoomId(roomId).size();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed with the same channel they were registered on, while it is still
        // bound.
        coreVersionHandler.removeAllListener(dataChannel);
        unBind(null);
        super.onDestroy();
    }

    public void bind(View view) {
        // The boolean returned by bind is only logged and toasted; nothing else checks it.
        boolean isBind = dataChannel.bind();
        log.i(" bind: " + isBind);
        Toast.makeText(getApplicationContext(), " bind: " + isBind, Toast.LENGTH_SHORT).show();
    }

    public void unBind(View view) {
        log.i(" unBind ...");
        dataChannel.unBind();
    }

    /**
     * Asks for the room's admin list. isSend only records whether the request went out; the result
     * arrives later in exactly one of onTimeout, onSuccess or onFail.
     */
    public void admin(View view) {
        long roomId = 0;
        String roomIdStr = RID.getText().toString();
        try {
            roomId = Long.parseLong(roomIdStr);
        } catch (NumberFormatException e) {
            showTxt.setText("请输入正确的频道ID！");
            return;
        }

        boolean isSend = adminHandler.getAdminByRoomId(roomId, dataChannel, new HDDataChannelClient.HDDataCallbackListener() {

            @Override
            public void onTimeout() {
                showTxt.setText("onTimeout");
            }

            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                // Guards the cast. A null message also fails isInstance, so it shows the error
                // text instead of throwing.
                if (!HDAdminModelMessage.class.isInstance(dataMessage)) {
                    showTxt.setText("onSuccess [ERROR]: dataMessage is not HDAdminModelMessage : " + dataMessage);
                    return;
                }
                HDAdminModelMessage message = (HDAdminModelMessage) dataMessage;
                // Shows the whole list from getAdmins, whereas the add and cancel callbacks show
                // the single admin from getAdmin.
                showTxt.setText("onSuccess: " + message.getAdmins());
            }

            @Override
            public void onFail() {
                showTxt.setText("onFail");
            }

        });
        log.i("getAdminByRoomId: " + isSend);
    }

    /**
     * Makes no request and does not use the channel; it shows whatever the handler's cache
     * currently holds for the room.
     */
    public void cache(View view) throws Throwable {
        long roomId = 0;
        String roomIdStr = RID.getText().toString();
        try {
            roomId = Long.parseLong(roomIdStr);
        } catch (NumberFormatException e) {
            showTxt.setText("请输入正确的频道ID！");
            return;
        }

        List<HDRoomUserAdmin> listAdmins = adminHandler.getCacheAdminByRoomId(roomId);
        showTxt.setText("getCacheAdminByRoomId: " + listAdmins);
    }

    /**
     * Validates the room ID before the user ID. When both are bad, only the channel ID message
     * appears.
     */
    public void create(View view) {
        long roomId = 0;
        long userId = 0;
        String roomIdStr = RID.getText().toString();
        String userIdStr = UID.getText().toString();
        try {
            roomId = Long.parseLong(roomIdStr);
        } catch (NumberFormatException e) {
            showTxt.setText("请输入正确的频道ID！");
            return;
        }
        try {
            userId = Long.parseLong(userIdStr);
        } catch (NumberFormatException e) {
            showTxt.setText("请输入正确的用户ID！");
            return;
        }

        // Same callback handling as admin(), but on success it shows the single admin carried in
        // the reply.
        boolean isSend = adminHandler.addAdmin(roomId, userId, dataChannel, new HDDataChannelClient.HDDataCallbackListener() {

            @Override
            public void onTimeout() {
                showTxt.setText("onTimeout");
            }

            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                if (!HDAdminModelMessage.class.isInstance(dataMessage)) {
                    showTxt.setText("onSuccess [ERROR]: dataMessage is not HDAdminModelMessage : " + dataMessage);
                    return;
                }
                HDAdminModelMessage message = (HDAdminModelMessage) dataMessage;
                showTxt.setText("onSuccess: " + message.getAdmin());
            }

            @Override
            public void onFail() {
                showTxt.setText("onFail");
            }

        });
        log.i("addAdmin: " + isSend);
    }

    public void cancel(View view) {
        long roomId = 0;
        long userId = 0;
        String roomIdStr = RID.getText().toString();
        String userIdStr = UID.getText().toString();
        try {
            roomId = Long.parseLong(roomIdStr);
        } catch (NumberFormatException e) {
            showTxt.setText("请输入正确的频道ID！");
            return;
        }
        try {
            userId = Long.parseLong(userIdStr);
        } catch (NumberFormatException e) {
            showTxt.setText("请输入正确的用户ID！");
            return;
        }

        // Mirrors create() but calls cancelAdmin. The reply is checked and shown the same way.
        boolean isSend = adminHandler.cancelAdmin(roomId, userId, dataChannel, new HDDataChannelClient.HDDataCallbackListener() {

            @Override
            public void onTimeout() {
                showTxt.setText("onTimeout");
            }

            @Override
            public void onSuccess(HDDataMessage dataMessage) {
                if (!HDAdminModelMessage.class.isInstance(dataMessage)) {
                    showTxt.setText("onSuccess [ERROR]: dataMessage is not HDAdminModelMessage : " + dataMessage);
                    return;
                }
                HDAdminModelMessage message = (HDAdminModelMessage) dataMessage;
                showTxt.setText("onSuccess: " + message.getAdmin());
            }

            @Override
            public void onFail() {
                showTxt.setText("onFail");
            }

        });
        log.i("cancelAdmin: " + isSend);
    }

    public void level(View view) throws Throwable {
        long roomId = 0;
        long userId = 0;
        String roomIdStr = RID.getText().toString();
        String userIdStr = UID.getText().toString();
        try {
            roomId = Long.parseLong(roomIdStr);
        } catch (NumberFormatException e) {
            showTxt.setText("请输入正确的频道ID！");
            return;
        }
        try {
            userId = Long.parseLong(userIdStr);
        } catch (NumberFormatException e) {
            showTxt.setText("请输入正确的用户ID！");
            return;
        }

        // A synchronous cache lookup of the level for this room and user pair; it sends no
        // request.
        HDTableRoomUserAdmin.HDRoomUserAdmin.AdminLevelType adminLevelType = adminHandler.getCacheAdminLevelByRoomIdAndUserId(roomId, userId);
        showTxt.setText("getCacheAdminLevelByRoomIdAndUserId: " + adminLevelType);
    }

    /**
     * Reports only unbind results; bind results are handled directly in bind().
     */
    private final class SimpleHDDataChannelListener implements HDDataChannelClient.HDDataChannelClientListener {

        @Override
        public void onUnBind(boolean isUnBind) {
            log.i(HDAdminActivity.class.getSimpleName() + " onUnBind: " + isUnBind);
            Toast.makeText(getApplicationContext(), HDAdminActivity.class.getSimpleName() + " onUnBind: " + isUnBind, Toast.LENGTH_SHORT).show();
        }

    }

}
