/*
 * Checks that HDCache values can be read through a different instance, then runs two smoke-test
 * classes. Their expected lines are looked for in the HDData tag captured by Robolectric's
 * ShadowLog. setUp gives HDContext the Robolectric application and turns on HDLog debug before
 * each test.
 */
package fm.dian.hddata.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import fm.dian.hddata.test.HDFollowCacheTest;
import fm.dian.hddata.test.HDUserCacheTest;
import fm.dian.hddata.util.HDContext;
import fm.dian.hddata.util.HDLog;

@RunWith(RobolectricTestRunner.class)
public class HDCacheTest {

    @Before
    public void setUp() {
        HDContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        new HDLog().debug(true);
    }

    @Test
    public void aNewCacheReadsWhatAnotherStored() {
        // setString takes the value first and the key second. A new HDCache reading the key shows
        // the value is not kept per instance.
        assertTrue(new HDCache().setString("5393", "TEST_ROOM_KEY"));
        assertEquals("5393", new HDCache().getString("TEST_ROOM_KEY"));

        new HDCache().remove("TEST_ROOM_KEY");
        assertNull(new HDCache().getString("TEST_ROOM_KEY"));
    }

    @Test
    public void smokeTestsLogCachedValuesAndTheRemovedUserGone() {
        HDUserCacheTest.test();
        HDFollowCacheTest.test();

        List<String> lines = new ArrayList<>();
        // Only the HDData tag is read. Two lines are compared exactly, including the [HDData]
        // prefix, so a change in log format fails this test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HDData")) {
            lines.add(item.msg);
        }
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("nickname") && l.contains("zzz")));
        assertTrue(lines.toString(), lines.contains("[HDData] Not cache user: 100000"));
        assertTrue(lines.toString(), lines.contains("[HDData] 2 getCacheFollowByRoomId: 1"));
    }
}
