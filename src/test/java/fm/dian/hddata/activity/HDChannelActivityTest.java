/*
 * Exercises the channel between a screen's client and the service that HDHost starts. A send comes
 * back through onSuccess, and a burst of sends is tallied in a SENDN log line. Debug switches
 * clicked on the screen change the static HDLog flags. An unbound client refuses to send, and an
 * unanswered request shows onTimeout within a bounded time. A request from a bare client with no
 * login calls that client's onLogin listener.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fm.dian.hddata.HDHost;
import fm.dian.hddata.channel.HDDataChannelClient;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleRequestHandler;
import fm.dian.hddata.channel.handler.HDDataChannelSimpleResponeHandler;
import fm.dian.hddata.channel.message.HDDataChannelRequestMessage;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;
import fm.dian.hddata.R;
import fm.dian.hddata.util.HDLog;

@RunWith(RobolectricTestRunner.class)
public class HDChannelActivityTest {

    @Before
    public void setUp() throws Exception {
        HDHost.start();
    }

    @After
    public void tearDown() {
        HDHost.stop();
    }

    @Test
    public void sendComesBackThroughOnSuccess() {
        HDChannelActivity screen = HDHost.open(HDChannelActivity.class);
        HDHost.click(screen, "send");
        // String.valueOf guards the wait: before any toast the latest text is null, which becomes
        // the string "null" here instead of throwing.
        HDHost.waitFor("echo", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("onSuccess"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("HDDataSimpleMessage"));
    }

    @Test
    public void sendnCountersAddUp() {
        HDChannelActivity screen = HDHost.open(HDChannelActivity.class);
        HDHost.click(screen, "sendn");
        // lastSendn reads only the latest SENDN line, so the wait passes once the final tally
        // reads 1000, 1000, 0, 1000, 0, whatever earlier lines showed.
        HDHost.waitFor("all replies", () -> lastSendn().contains("[1000, 1000, 0, 1000, 0]"));
    }

    @Test
    public void debugTogglesReachTheService() {
        HDChannelActivity screen = HDHost.open(HDChannelActivity.class);
        // A fresh HDLog reads the same static switches the service sets, so it reports their state
        // without changing them.
        HDLog log = new HDLog();
        HDHost.click(screen, "debugNetworkFalse");
        HDHost.waitFor("reply", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("onSuccess"));
        assertFalse(log.isDebugNetwork());
        assertTrue(ShadowLog.getLogsForTag("HDData").stream().anyMatch(l -> l.msg.endsWith("DebugNetwork: false")));

        HDHost.click(screen, "debugLogFalse");
        HDHost.waitFor("service applied", () -> ShadowLog.getLogsForTag("HDData").stream()
                .anyMatch(l -> l.msg.endsWith("DebugLog: false")));
        assertFalse(log.isDebugging());
        // Turning debug logging off must leave network logging off, as the first click set it.
        assertEquals(false, log.isDebugNetwork());
    }

    @Test
    public void unboundSendIsRefusedAndUnansweredRequestTimesOutOnce() {
        HDChannelActivity screen = HDHost.open(HDChannelActivity.class);
        HDHost.click(screen, "unBind");
        HDHost.click(screen, "send");
        // The refusal comes back at once: the toast is already there right after the click, with
        // no looper run.
        assertEquals(" send: false", ShadowToast.getTextOfLatestToast());

        HDHost.login("Waiter");
        // With the agent stopped, the user request below has no one to answer it.
        HDHost.click(HDHost.open(HDAgentActivity.class), "agentStop");
        HDHost.waitFor("stopped", () -> ShadowLog.getLogsForTag("HDData").stream()
                .anyMatch(l -> l.msg.endsWith("onAgent: Logic:false Media: false")));
        HDUserActivity user = HDHost.open(HDUserActivity.class);
        HDHost.click(user, "user");
        // The main looper clock is moved on by hand: after 9 s nothing is shown yet, and after 11
        // s in all the screen shows onTimeout, so the timeout falls between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("", HDHost.text(user, R.id.showTxt));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("onTimeout", HDHost.text(user, R.id.showTxt));
    }

    @Test
    public void aRequestWithoutLoginAsksTheClientToLogIn() {
        boolean[] asked = new boolean[1];
        // The client is built with a null argument and is tied to no screen; only its status
        // listener is watched.
        HDDataChannelClient client = new HDDataChannelClient(null);
        client.setDataChannelOnStatusListener(new HDDataChannelClient.HDDataChannelOnStatusListener() {
            @Override
            public void onLogin() {
                asked[0] = true;
            }

            @Override
            public void onJoinRoom() {
            }
        });
        client.bind();
        // send returns false until the bind has completed, so the wait keeps retrying it until one
        // send is accepted.
        HDHost.waitFor("bound", () -> client.send(new HDDataChannelRequestMessage(new HDDataSimpleMessage(),
                HDDataChannelSimpleRequestHandler.class, HDDataChannelSimpleResponeHandler.class), null));
        HDHost.waitFor("asked", () -> asked[0]);
    }

    /**
     * Returns the latest HDData log line that contains SENDN, or an empty string if there is none.
     */
    private static String lastSendn() {
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HDData")) {
            if (item.msg.contains("SENDN")) {
                last = item.msg;
            }
        }
        return last;
    }
}
