/*
 * Drives the follow, admin and ignore screens through HDHost against a room made in setUp. Each
 * step clicks a button by its name and asserts on the text the click leaves in showTxt. setUp
 * starts HDHost, logs in Member and creates the room, and tearDown stops HDHost. The admin test
 * also waits for the room's admin-change push to show in the latest toast. The last test builds
 * reply models by hand and round-trips them through an Android Parcel, with no screen involved.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fm.dian.hddata.HDHost;
import fm.dian.hddata.R;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.admin.HDAdminModelMessage;
import fm.dian.hddata.business.service.core.admin.HDAdminRequestMessage;
import fm.dian.hddata.business.service.core.follow.HDFollowModelMessage;
import fm.dian.hddata.business.service.core.follow.HDFollowRequestMessage;
import fm.dian.hddata.business.service.core.ignore.HDIgnoreModelMessage;
import fm.dian.hddata.business.service.core.ignore.HDIgnoreRequestMessage;
import fm.dian.hddata.channel.message.HDDataSimpleMessage;

/**
 * Follows, admins and ignores of a room, and the CORE push that their changes send.
 */
@RunWith(RobolectricTestRunner.class)
public class HDMembersActivitiesTest {

    /**
     * The user logged in by setUp; rows made by the follow and ignore screens are expected to
     * carry its userId.
     */
    private HDUser user;
    private String room;

    @Before
    public void setUp() throws Exception {
        HDHost.start();
        user = HDHost.login("Member");
        // The room id is typed into each screen's room field before any button is clicked.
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
        // create makes a follow by the logged-in user, so its reply names that user. rfollow lists
        // follows by room and ufollow lists them by user, so both replies name the room. rcache
        // must also show a row for this user.
        assertTrue(HDHost.clickAndRead(screen, "create", R.id.showTxt).contains("userId=" + user.userId));
        assertTrue(HDHost.clickAndRead(screen, "rfollow", R.id.showTxt).contains("roomId=" + room));
        assertTrue(HDHost.clickAndRead(screen, "ufollow", R.id.showTxt).contains("roomId=" + room));
        assertTrue(HDHost.clickAndRead(screen, "rcache", R.id.showTxt).contains("userId=" + user.userId));
        assertEquals("isFollow: true", HDHost.clickAndRead(screen, "isFollow", R.id.showTxt));

        // The cancel reply is not checked here; the isFollow and rfollow reads after it prove that
        // the follow is gone.
        HDHost.clickAndRead(screen, "cancel", R.id.showTxt);
        assertEquals("isFollow: false", HDHost.clickAndRead(screen, "isFollow", R.id.showTxt));
        // An empty list is no table, which the model turns into an empty list.
        assertEquals("onSuccess: []", HDHost.clickAndRead(screen, "rfollow", R.id.showTxt));
    }

    @Test
    public void adminChangeIsPushedToTheRoom() {
        // Member joins the room and must get OK before Other logs in, because the push waits below
        // depend on that join.
        HDAuthActivity auth = HDHost.open(HDAuthActivity.class);
        HDHost.fill(auth, R.id.RID, room);
        assertEquals("onSuccess: " + room + " OK", HDHost.clickAndRead(auth, "join", R.id.showTxt));

        // After this login, the create below adds Other rather than Member, as its userId check
        // shows.
        HDUser other = HDHost.login("Other");
        HDAdminActivity screen = HDHost.open(HDAdminActivity.class);
        HDHost.fill(screen, R.id.RID_Admin, room);
        assertTrue(HDHost.clickAndRead(screen, "create", R.id.showTxt).contains("userId=" + other.userId));
        // Waits until the latest toast is the push text ending in 2. After cancel, the expected
        // text ends in 1 and level reads null instead of ADMIN.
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

    @Test
    public void anEmptyReplyIsStillEmptyOnTheScreensSideOfTheParcel() {
        // Each of the three model types is given an Add action but no data, so each starts out
        // empty.
        HDFollowModelMessage follow = new HDFollowModelMessage();
        follow.setActionType(HDFollowRequestMessage.HDFollowRequestActionType.AddFollow);
        HDAdminModelMessage admin = new HDAdminModelMessage();
        admin.setActionType(HDAdminRequestMessage.HDAdminRequestActionType.AddAdmin);
        HDIgnoreModelMessage ignore = new HDIgnoreModelMessage();
        ignore.setActionType(HDIgnoreRequestMessage.HDIgnoreRequestActionType.AddIgnore);
        for (HDDataSimpleMessage sent : new HDDataSimpleMessage[] { follow, admin, ignore }) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(sent, 0);
            // Rewinds the parcel so that the read starts at the object just written; without this,
            // readParcelable would read from the end of the data.
            parcel.setDataPosition(0);
            HDDataSimpleMessage read = parcel.readParcelable(HDDataSimpleMessage.class.getClassLoader());
            // The simple class name is the failure message, so a failure names which of the three
            // types lost its emptiness in the round trip.
            assertTrue(read.getClass().getSimpleName(), read.isNull());
        }
    }
}
