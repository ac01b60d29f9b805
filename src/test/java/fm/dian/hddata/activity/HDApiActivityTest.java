/*
 * Drives the API screen. Its Login button fills text1 with the cached user, whose id and stored
 * token must then appear in the From that HDDataFrom builds for requests. Its config and feedback
 * buttons report success only by toast, so those waits watch the latest toast text.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fm.dian.hddata.HDData;
import fm.dian.hddata.HDHost;
import fm.dian.hddata.R;
import fm.dian.hddata.util.HDDataFrom;
import fm.dian.hddata.util.HDToken;
import fm.dian.service.rpc.HDFrom;

@RunWith(RobolectricTestRunner.class)
public class HDApiActivityTest {

    @Before
    public void setUp() throws Exception {
        HDHost.start();
    }

    @After
    public void tearDown() {
        HDHost.stop();
    }

    @Test
    public void loginCachesUserAndTokenThatEveryRequestCarries() {
        HDApiActivity screen = HDHost.open(HDApiActivity.class);
        String shown = HDHost.clickAndRead(screen, "Login", R.id.text1);
        long userId = new HDData().getLoginUser().userId;
        // The shown text is the nickname followed by the user id in brackets; for user 42 it reads
        // HDData-qq [42].
        assertEquals("HDData-qq [" + userId + "]", shown);

        HDFrom.From from = new HDDataFrom().getFrom();
        assertEquals(userId, from.getUserId());
        // The token travels as bytes, so it is read back as UTF-8 to compare with the one HDToken
        // keeps in HDCache.
        assertEquals(HDToken.getInstance().getToken().getToken(), from.getToken().toStringUtf8());
        assertTrue(from.getUuid().size() > 0);

        // The same account logs back in as the same user; a new account is a new user.
        assertEquals(shown, HDHost.clickAndRead(screen, "Login", R.id.text1));
        assertNotEquals(shown, HDHost.clickAndRead(screen, "newUser", R.id.text1));
    }

    @Test
    public void configAndFeedbackAnswer() {
        HDApiActivity screen = HDHost.open(HDApiActivity.class);
        HDHost.click(screen, "URLConfig");
        HDHost.waitFor("config", () -> "InitURLConfig 成功！".equals(ShadowToast.getTextOfLatestToast()));

        // Feedback needs a logged-in user; text1 is then reused as the feedback input, overwriting
        // what the login reply put there.
        HDHost.clickAndRead(screen, "Login", R.id.text1);
        HDHost.fill(screen, R.id.text1, "Nice app");
        HDHost.click(screen, "Feedback");
        HDHost.waitFor("feedback", () -> "Feedback 成功！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
