/*
 * Logs in a fresh user before each test. The user screen is then driven through fetch, update and
 * cache, and the room screen through create, update, fetch, search, password lock and cancel. Each
 * step checks the text the button leaves and, where it matters, what HDRoomCache holds afterwards.
 * Screen-side input checks are covered too: a non-numeric user id and a short password each bring
 * a fixed message instead of a reply.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fm.dian.hddata.HDHost;
import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.room.HDRoomCache;

/**
 * The user and room screens against the CORE service.
 */
@RunWith(RobolectricTestRunner.class)
public class HDCoreActivitiesTest {

    private HDUser user;

    @Before
    public void setUp() throws Exception {
        HDHost.start();
        user = HDHost.login("Core");
    }

    @After
    public void tearDown() {
        HDHost.stop();
    }

    @Test
    public void userIsFetchedUpdatedAndCached() {
        HDUserActivity screen = HDHost.open(HDUserActivity.class);
        // The user screen comes up with UID already set to the logged-in user's id.
        assertEquals(String.valueOf(user.userId), HDHost.text(screen, R.id.UID));
        assertTrue(HDHost.clickAndRead(screen, "user", R.id.showTxt).startsWith("onSuccess: HDUser [userId=" + user.userId));
        // update sets the nickname to C2, and cache must then show the stored copy carrying that
        // change.
        assertTrue(HDHost.clickAndRead(screen, "update", R.id.showTxt).contains("nickname=C2"));
        assertTrue(HDHost.clickAndRead(screen, "cache", R.id.showTxt).contains("nickname=C2"));
        HDHost.fill(screen, R.id.UID, "x");
        assertEquals("请输入正确的用户ID！", HDHost.clickAndRead(screen, "user", R.id.showTxt));
    }

    @Test
    public void roomIsCreatedFetchedFoundLockedAndCancelled() {
        HDRoomActivity screen = HDHost.open(HDRoomActivity.class);
        assertTrue(HDHost.clickAndRead(screen, "create", R.id.showTxt).contains("name=CC"));
        // The create reply leaves the new id in RID, and the room is already in HDRoomCache
        // without any fetch.
        long roomId = Long.parseLong(HDHost.text(screen, R.id.RID));
        assertEquals("CC", new HDRoomCache().getRoom(roomId).name);

        assertTrue(HDHost.clickAndRead(screen, "update", R.id.showTxt).contains("name=xxx"));
        assertTrue(HDHost.clickAndRead(screen, "room", R.id.showTxt).contains("roomId=" + roomId + ", avatar=, name=xxx"));

        // RID is emptied so that only the search reply can fill it again, as the check after the
        // search expects.
        HDHost.fill(screen, R.id.RID, "");
        HDHost.fill(screen, R.id.SR, "room" + roomId);
        assertTrue(HDHost.clickAndRead(screen, "search", R.id.showTxt).contains("webaddr=room" + roomId));
        assertEquals(String.valueOf(roomId), HDHost.text(screen, R.id.RID));
        HDHost.fill(screen, R.id.SR, "nowhere");
        // A search that matches nothing still succeeds, with a null room.
        assertEquals("onSuccess: null", HDHost.clickAndRead(screen, "search", R.id.showTxt));

        HDHost.fill(screen, R.id.PWD, "12");
        // Two digits are refused on the screen itself with the four-digit message.
        assertEquals("请输入4位密码！", HDHost.clickAndRead(screen, "passwd", R.id.showTxt));
        HDHost.fill(screen, R.id.PWD, "1234");
        assertTrue(HDHost.clickAndRead(screen, "passwd", R.id.showTxt).contains("authType=passwd, passwd=1234"));
        // As on a phone where the room was never loaded: the reply still reaches the screen.
        new HDRoomCache().removeRoom(roomId);
        HDHost.fill(screen, R.id.PWD, "4321");
        assertTrue(HDHost.clickAndRead(screen, "passwd", R.id.showTxt).contains("passwd=4321"));

        assertTrue(HDHost.clickAndRead(screen, "cancel", R.id.showTxt).contains("isCanceled=true"));
        // Cancelling the room also removes it from HDRoomCache.
        assertEquals(null, new HDRoomCache().getRoom(roomId));
    }
}
