/*
 * Checks that stopping and restarting the agent shows in its HDData log lines. After a restart the
 * agent must open two new connections to the backend, join room 5393 again and answer a heartbeat
 * with that room id.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import fm.dian.hddata.HDHost;
import fm.dian.hddata.R;

@RunWith(RobolectricTestRunner.class)
public class HDAgentActivityTest {

    @Before
    public void setUp() throws Exception {
        HDHost.start();
    }

    @After
    public void tearDown() {
        HDHost.stop();
    }

    /**
     * Counts the HDData log lines that end with the given text; a count, rather than a yes or no,
     * lets a new start message be told apart from one logged earlier.
     */
    private static long logged(String line) {
        return ShadowLog.getLogsForTag("HDData").stream().filter(l -> l.msg.endsWith(line)).count();
    }

    @Test
    public void stopAndStartAreToldByTheAgentHealth() {
        HDAgentActivity screen = HDHost.open(HDAgentActivity.class);
        HDHost.click(screen, "agentStop");
        HDHost.waitFor("stopped", () -> logged("onAgent: Logic:false Media: false") == 1);

        HDHeartbeatActivity heartbeat = HDHost.open(HDHeartbeatActivity.class);
        HDHost.fill(heartbeat, R.id.RID, "5393");
        // The accepted count and the number of start messages are taken before agentStart, so the
        // waits below pass only on a new pair of connections and a new log line.
        int accepted = HDHost.backend.accepted.get();
        long started = logged("onAgent: Logic:true Media: true");
        // The click goes to the agent screen opened first, which is still alive behind the
        // heartbeat screen.
        HDHost.click(screen, "agentStart");
        HDHost.waitFor("started", () -> logged("onAgent: Logic:true Media: true") > started);
        HDHost.waitFor("connected", () -> HDHost.backend.accepted.get() >= accepted + 2);
        HDAuthActivity auth = HDHost.open(HDAuthActivity.class);
        HDHost.fill(auth, R.id.RID, "5393");
        HDHost.clickAndRead(auth, "join", R.id.showTxt);
        assertEquals("onSuccess: 5393", HDHost.clickAndRead(heartbeat, "send", R.id.showTxt));
    }
}
