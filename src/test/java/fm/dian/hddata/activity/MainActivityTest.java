/*
 * Checks the main list screen. With no login, a dialog sends the user to HDApiActivity; with a
 * login, the list has 24 entries and the seventh one opens HDRoomActivity. HDRoomActivity then
 * shows a room id saved earlier from HDTestActivity. A last test checks that the user and
 * subscribe screens ask for a login when none exists.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fm.dian.hddata.HDHost;
import fm.dian.hddata.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        HDHost.start();
    }

    @After
    public void tearDown() {
        HDHost.stop();
    }

    @Test
    public void withoutLoginTheDialogSendsToLogin() {
        MainActivity main = HDHost.open(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("没有登录用户，请登录！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button must finish main; the wait ensures this before the next started
        // activity is checked.
        HDHost.waitFor("finish", main::isFinishing);
        assertEquals(HDApiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listOpensEachScreenAndTheTestRoomIsKept() {
        HDHost.login("Main");
        HDTestActivity test = HDHost.open(HDTestActivity.class);
        assertEquals("Test room [DEBUG: false]", HDHost.text(test, R.id.title));
        // The room id 42, typed here and submitted with the room button, is what HDRoomActivity is
        // expected to show at the end.
        HDHost.fill(test, R.id.RID, "42");
        HDHost.click(test, "room");

        MainActivity main = HDHost.open(MainActivity.class);
        assertEquals("HDData [1.0]", HDHost.text(main, R.id.title));
        ListView list = main.findViewById(R.id.listView);
        assertEquals(24, list.getAdapter().getCount());
        // Index 6 is the seventh entry. The click goes to its function_title view, not to the row
        // itself.
        list.getAdapter().getView(6, null, list).findViewById(R.id.function_title).performClick();
        assertEquals(HDRoomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("42", HDHost.text(HDHost.open(HDRoomActivity.class), R.id.RID));
    }

    @Test
    public void screensThatNeedTheLoginUserAskForIt() {
        // No user logs in during this test, so both screens answer 请登录！.
        HDUserActivity user = HDHost.open(HDUserActivity.class);
        assertEquals("请登录！", HDHost.clickAndRead(user, "update", R.id.showTxt));
        HDSubscribeActivity subscribe = HDHost.open(HDSubscribeActivity.class);
        assertEquals("请登录！", HDHost.clickAndRead(subscribe, "cache", R.id.showTxt));
    }
}
