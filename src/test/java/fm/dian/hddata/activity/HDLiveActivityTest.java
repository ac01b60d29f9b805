/*
 * Runs the live screen in a room the test creates, checking join, chat, speak and leave through
 * the screen's fields and the state string of HDAudioEngine. A second test restarts the agent and
 * expects the screen to be back in the room. It then closes the screen while still in the room and
 * expects its heartbeat handler to hold no pending message.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import fm.dian.hddata.HDHost;
import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.jnihdaudio.HDAudioEngine;

@RunWith(RobolectricTestRunner.class)
public class HDLiveActivityTest {

    @Before
    public void setUp() throws Exception {
        HDHost.start();
    }

    @After
    public void tearDown() {
        HDHost.stop();
    }

    @Test
    public void joinChatSpeakAndLeave() {
        HDUser host = HDHost.login("Host");
        String room = HDHost.createRoom();

        HDLiveActivity live = HDHost.open(HDLiveActivity.class);
        HDHost.waitFor("title", () -> HDHost.text(live, R.id.TITLE).equals("Live [UID: " + host.userId + " - 0.0.0.0] "));
        HDHost.fill(live, R.id.RID, room);
        HDHost.click(live, "join");
        HDHost.waitFor("online", () -> HDHost.text(live, R.id.ONLINE).equals("1"));
        // Joining starts the engine in the room with capture off.
        HDHost.waitFor("playing", () -> HDAudioEngine.state().startsWith("room=" + room + " capturing=false"));

        HDHost.fill(live, R.id.TXT, "7");
        HDHost.click(live, "send");
        ListView chats = live.findViewById(R.id.listView1);
        // One click with 7 in the box must end with five chat rows and 8 left in the box.
        HDHost.waitFor("five chats", () -> chats.getAdapter().getCount() == 5);
        assertEquals("8", HDHost.text(live, R.id.TXT));

        HDHost.click(live, "speakStart");
        HDHost.waitFor("speaking", () -> HDAudioEngine.state().contains("capturing=true"));
        // The speaker line reaches the screen apart from the engine state, so each is waited on
        // separately.
        HDHost.waitFor("speakers", () -> HDHost.text(live, R.id.SPEAK).equals("1[~_~] []"));
        HDHost.click(live, "speakStop");
        HDHost.waitFor("silent", () -> HDHost.text(live, R.id.SPEAK).equals("0 []"));
        HDHost.waitFor("capture off", () -> HDAudioEngine.state().contains("capturing=false"));

        HDHost.click(live, "leave");
        // Once the screen has left, the engine reports room 0.
        HDHost.waitFor("left", () -> HDAudioEngine.state().startsWith("room=0"));
    }

    @Test
    public void anAgentReconnectMakesTheScreenJoinAgain() throws Exception {
        HDHost.login("Again");
        String room = HDHost.createRoom();
        // The controller is kept, unlike with HDHost.open, so the screen can be paused, stopped
        // and destroyed at the end.
        ActivityController<HDLiveActivity> screen = Robolectric.buildActivity(HDLiveActivity.class).setup();
        HDLiveActivity live = screen.get();
        HDHost.fill(live, R.id.RID, room);
        HDHost.click(live, "join");
        HDHost.waitFor("online", () -> HDHost.text(live, R.id.ONLINE).equals("1"));

        // A new agent connection is in no room until the screen joins again.
        HDAgentActivity agent = HDHost.open(HDAgentActivity.class);
        HDHost.click(agent, "agentStop");
        HDHost.click(agent, "agentStart");
        HDHeartbeatActivity heartbeat = HDHost.open(HDHeartbeatActivity.class);
        HDHost.fill(heartbeat, R.id.RID, room);
        // clickAndRead runs inside the wait, so heartbeats keep being sent until one is answered
        // with the room id.
        HDHost.waitFor("joined again", () -> HDHost.clickAndRead(heartbeat, "send", R.id.showTxt).equals("onSuccess: " + room));

        // Closed while in the room: the leave reply is lost with the unbind, yet no heartbeat
        // stays scheduled.
        screen.pause().stop().destroy();
        // heartbeatSender is private, so reflection reads it; after destroy it must have no
        // message with what 0 queued.
        Field sender = HDLiveActivity.class.getDeclaredField("heartbeatSender");
        sender.setAccessible(true);
        assertFalse(((Handler) sender.get(live)).hasMessages(0));
    }
}
