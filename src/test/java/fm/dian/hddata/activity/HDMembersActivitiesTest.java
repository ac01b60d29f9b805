package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fm.dian.hddata.HDHost;
import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDUser;

/**
 * Follows, admins and ignores of a room, and the CORE push that their changes send.
 */
@RunWith(RobolectricTestRunner.class)
public class HDMembersActivitiesTest {

    private HDUser user;
    private String room;

    @Before
    public void setUp() throws Exception {
        HDHost.start();
        user = HDHost.login("Member");
        room = HDHost.createRoom();
    }

    @After
    public void tearDown() {
        HDHost.stop();
    }

    @Test
    public void followThenListByRoomAndUserThenUnfollow() {
        HDFollowActivity screen = HDHost.open(HDFollowActivity.class);
        HDHost.fill(screen, R.id.RID, room);
        assertTrue(HDHost.clickAndRead(screen, "create", R.id.showTxt).contains("userId=" + user.userId));
        assertTrue(HDHost.clickAndRead(screen, "rfollow", R.id.showTxt).contains("roomId=" + room));
        assertTrue(HDHost.clickAndRead(screen, "ufollow", R.id.showTxt).contains("roomId=" + room));
        assertTrue(HDHost.clickAndRead(screen, "rcache", R.id.showTxt).contains("userId=" + user.userId));
        assertEquals("isFollow: true", HDHost.clickAndRead(screen, "isFollow", R.id.showTxt));

        HDHost.clickAndRead(screen, "cancel", R.id.showTxt);
        assertEquals("isFollow: false", HDHost.clickAndRead(screen, "isFollow", R.id.showTxt));
        // An empty list is no table, which the model turns into an empty list.
        assertEquals("onSuccess: []", HDHost.clickAndRead(screen, "rfollow", R.id.showTxt));
    }

    @Test
    public void adminChangeIsPushedToTheRoom() {
        HDAuthActivity auth = HDHost.open(HDAuthActivity.class);
        HDHost.fill(auth, R.id.RID, room);
        assertEquals("onSuccess: " + room + " OK", HDHost.clickAndRead(auth, "join", R.id.showTxt));

        HDUser other = HDHost.login("Other");
        HDAdminActivity screen = HDHost.open(HDAdminActivity.class);
        HDHost.fill(screen, R.id.RID_Admin, room);
        assertTrue(HDHost.clickAndRead(screen, "create", R.id.showTxt).contains("userId=" + other.userId));
        HDHost.waitFor("push", () -> " addAdminChangeListener onChange: 2".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HDHost.clickAndRead(screen, "admin", R.id.showTxt).contains("userId=" + other.userId));
        assertEquals("getCacheAdminLevelByRoomIdAndUserId: ADMIN", HDHost.clickAndRead(screen, "level", R.id.showTxt));

        HDHost.clickAndRead(screen, "cancel", R.id.showTxt);
        HDHost.waitFor("push", () -> " addAdminChangeListener onChange: 1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("getCacheAdminLevelByRoomIdAndUserId: null", HDHost.clickAndRead(screen, "level", R.id.showTxt));
    }

    @Test
    public void ignoreThenListThenCancel() {
        HDIgnoreActivity screen = HDHost.open(HDIgnoreActivity.class);
        HDHost.fill(screen, R.id.RID, room);
        assertTrue(HDHost.clickAndRead(screen, "create", R.id.showTxt).contains("userId=" + user.userId));
        assertTrue(HDHost.clickAndRead(screen, "ignore", R.id.showTxt).contains("roomId=" + room));
        assertEquals("isIgnore: true", HDHost.clickAndRead(screen, "isIgnore", R.id.showTxt));
        HDHost.clickAndRead(screen, "cancel", R.id.showTxt);
        assertEquals("isIgnore: false", HDHost.clickAndRead(screen, "isIgnore", R.id.showTxt));
    }
}
