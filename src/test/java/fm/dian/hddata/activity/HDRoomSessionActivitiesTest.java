/*
 * Exercises what happens inside a room through the screens: password joins, heartbeat replies
 * before and after joining, and chat that is sent, pushed, fetched and stored. It also covers
 * speaker and online-user pushes, and an online listener added after removeAllListener. setUp
 * starts HDHost, logs in Owner and creates a room, and tearDown stops HDHost. Pushes arrive later
 * than the click, so each one is awaited with HDHost.waitFor on the toast state or on a collected
 * list.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fm.dian.hddata.HDHost;
import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.publish.online.HDOnlineListenerHandler;
import fm.dian.hddata.channel.HDDataChannelClient;

/**
 * What a user does inside a room: join with its password, heartbeat, chat, speak, and who is
 * online.
 */
@RunWith(RobolectricTestRunner.class)
public class HDRoomSessionActivitiesTest {

    /**
     * The user who created the room; the media test expects this user's id as the one speaker.
     */
    private HDUser owner;
    private String room;

    @Before
    public void setUp() throws Exception {
        HDHost.start();
        owner = HDHost.login("Owner");
        room = HDHost.createRoom();
    }

    @After
    public void tearDown() {
        HDHost.stop();
    }

    /**
     * Opens a new auth screen, fills in the room and the password, and clicks join without
     * checking the reply. Callers that need the reply read showTxt from the returned screen.
     */
    private HDAuthActivity join(String password) {
        HDAuthActivity auth = HDHost.open(HDAuthActivity.class);
        HDHost.fill(auth, R.id.RID, room);
        HDHost.fill(auth, R.id.PWD, password);
        HDHost.clickAndRead(auth, "join", R.id.showTxt);
        return auth;
    }

    @Test
    public void passwordJoinLeaveAndHeartbeat() {
        HDRoomActivity rooms = HDHost.open(HDRoomActivity.class);
        HDHost.fill(rooms, R.id.RID, room);
        HDHost.fill(rooms, R.id.PWD, "1234");
        // passwd sets the room's password to 1234 while Owner is logged in. The Guest login after
        // it makes the following calls run as a different user.
        HDHost.clickAndRead(rooms, "passwd", R.id.showTxt);
        HDHost.login("Guest");

        HDHeartbeatActivity heartbeat = HDHost.open(HDHeartbeatActivity.class);
        HDHost.fill(heartbeat, R.id.RID, room);
        // Before any join the heartbeat answers 0. After an OK join it answers the room id, and
        // after leave it answers 0 again.
        assertEquals("onSuccess: 0", HDHost.clickAndRead(heartbeat, "send", R.id.showTxt));

        // An empty password gives NEED_PASSWORD and 9999 gives PASSWORD_INVALIDATE; only 1234
        // gives OK. The same screen is reused, so each retry only replaces the password field.
        HDAuthActivity auth = join("");
        assertEquals("onSuccess: " + room + " NEED_PASSWORD", HDHost.text(auth, R.id.showTxt));
        HDHost.fill(auth, R.id.PWD, "9999");
        assertEquals("onSuccess: " + room + " PASSWORD_INVALIDATE", HDHost.clickAndRead(auth, "join", R.id.showTxt));
        HDHost.fill(auth, R.id.PWD, "1234");
        assertEquals("onSuccess: " + room + " OK", HDHost.clickAndRead(auth, "join", R.id.showTxt));

        assertEquals("onSuccess: " + room, HDHost.clickAndRead(heartbeat, "send", R.id.showTxt));
        assertEquals("onSuccess: " + room, HDHost.clickAndRead(auth, "leave", R.id.showTxt));
        assertEquals("onSuccess: 0", HDHost.clickAndRead(heartbeat, "send", R.id.showTxt));
    }

    @Test
    public void chatIsSentPushedToEveryScreenFetchedAndSaved() {
        // No password was set on this room, so an empty one joins it.
        join("");
        HDChatActivity first = HDHost.open(HDChatActivity.class);
        HDChatActivity second = HDHost.open(HDChatActivity.class);
        HDHost.fill(first, R.id.RID, room);
        HDHost.fill(first, R.id.TXT, "hello");
        // The toast count is taken before the send, so the wait counts only the toasts from this
        // send. Two are expected, one for each open chat screen.
        int toasts = ShadowToast.shownToastCount();
        assertEquals("onSuccess: " + room, HDHost.clickAndRead(first, "join", R.id.showTxt));
        HDHost.waitFor("push on both screens", () -> ShadowToast.shownToastCount() >= toasts + 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(" onChat: HDChat [messageType=TEXT") && ShadowToast.getTextOfLatestToast().contains("roomId=" + room));

        HDHost.fill(second, R.id.RID, room);
        // The leave button on this screen fetches the chat. The reply must start with [1] and hold
        // data=hello, the message sent from the first screen.
        String fetched = HDHost.clickAndRead(second, "leave", R.id.showTxt);
        assertTrue(fetched, fetched.startsWith("onSuccess: [1] ") && fetched.contains("data=hello"));

        HDChatDBActivity db = HDHost.open(HDChatDBActivity.class);
        HDHost.fill(db, R.id.RID, room);
        // A count of 1 shows that the message was stored once, although two screens were notified
        // of it.
        assertEquals("Count: 1", HDHost.clickAndRead(db, "count", R.id.showTxt));
        assertTrue(HDHost.clickAndRead(db, "list", R.id.showTxt).contains("data=hello"));
    }

    @Test
    public void chatOutsideTheRoomIsNotStored() {
        HDChatActivity chat = HDHost.open(HDChatActivity.class);
        HDHost.fill(chat, R.id.RID, room);
        // There is no join before this send, so the fetch reply is [0] [].
        assertEquals("onSuccess: " + room, HDHost.clickAndRead(chat, "join", R.id.showTxt));
        assertEquals("onSuccess: [0] []", HDHost.clickAndRead(chat, "leave", R.id.showTxt));
    }

    @Test
    public void speakersAndOnlineUsersArePushed() {
        // Both screens are opened before the join. String.valueOf turns a null toast text into
        // "null", so the wait does not throw before the first toast appears.
        HDMediaActivity media = HDHost.open(HDMediaActivity.class);
        HDOnlineActivity online = HDHost.open(HDOnlineActivity.class);
        join("");
        HDHost.waitFor("online push", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals(" onLine: 1"));

        // Owner joining media answers OK, and the push lists Owner's id as the one speaker.
        // Leaving later gives 0 and an empty list.
        assertTrue(HDHost.clickAndRead(media, "join", R.id.showTxt).contains("responseStatus=OK"));
        HDHost.waitFor("media push", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .equals(" addMediaListener onMedia: 1 - [" + owner.userId + "]"));

        HDHost.fill(online, R.id.RID, room);
        assertEquals("onSuccess: 1", HDHost.clickAndRead(online, "join", R.id.showTxt));
        // Owner is the only user in the first list, and the other two lists are empty.
        assertTrue(HDHost.clickAndRead(online, "leave", R.id.showTxt).startsWith("onSuccess: [" + owner.userId + "] - [] - []"));
        assertEquals("onSuccess: null - null - null", HDHost.clickAndRead(online, "onlineRoom", R.id.showTxt));

        assertTrue(HDHost.clickAndRead(media, "leave", R.id.showTxt).contains("responseStatus=OK"));
        HDHost.waitFor("media push", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .equals(" addMediaListener onMedia: 0 - []"));

        HDHost.login("Listener");
        // After the Listener login, a media join answers FORBIDDEN instead of OK.
        assertTrue(HDHost.clickAndRead(media, "join", R.id.showTxt).contains("responseStatus=FORBIDDEN"));
    }

    @Test
    public void aListenerAddedAfterRemovingAllIsHeard() {
        // The channel is built with null and bound here directly, outside any screen.
        HDDataChannelClient channel = new HDDataChannelClient(null);
        channel.bind();
        HDOnlineListenerHandler handler = new HDOnlineListenerHandler();
        handler.addOnlineListener(channel, (roomId, number) -> { });
        // The first listener is removed by removeAllListener. The test passes only if the listener
        // added after that still hears number 1 once the join below happens.
        handler.removeAllListener(channel);
        List<Long> heard = new ArrayList<>();
        handler.addOnlineListener(channel, (roomId, number) -> heard.add(number));
        join("");
        HDHost.waitFor("online push", () -> heard.contains(1L));
    }
}
