/*
 * Drives the signup screen through signup, confirmation, login, a token exchange and a three-step
 * password reset. It also checks the screen's replies for empty fields, a wrong code and a wrong
 * password. Each confirmation code is read from HDHost.backend.logic.confirmationCode for the same
 * phone number.
 */
package fm.dian.hddata.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fm.dian.hddata.HDData;
import fm.dian.hddata.HDHost;
import fm.dian.hddata.R;
import fm.dian.hddata.util.HDToken;

@RunWith(RobolectricTestRunner.class)
public class HDSignupActivityTest {

    private HDSignupActivity screen;

    @Before
    public void setUp() throws Exception {
        HDHost.start();
        screen = HDHost.open(HDSignupActivity.class);
    }

    @After
    public void tearDown() {
        HDHost.stop();
    }

    /**
     * Clicks the named button and returns the text it leaves in showTxt.
     */
    private String click(String word) {
        return HDHost.clickAndRead(screen, word, R.id.showTxt);
    }

    @Test
    public void signupConfirmLoginAndResetPassword() {
        // Builds a phone number from the clock, so it differs from run to run. For example,
        // nanoTime 123456789012345 gives 6789012345 after the modulo, so the phone is 16789012345.
        String phone = "1" + System.nanoTime() % 10000000000L;
        HDHost.fill(screen, R.id.Phone, phone);
        HDHost.fill(screen, R.id.PWD, "secret");
        assertEquals("Signup: true  error: ", click("signup"));

        HDHost.fill(screen, R.id.Code, HDHost.backend.logic.confirmationCode(phone));
        assertEquals("signupConfirm: true  error: ", click("signupConfirm"));

        assertTrue(click("login").startsWith("Signup: true  user: "));
        assertEquals(phone, new HDData().getLoginUser().phoneNumber);
        // The token is saved before the exchange so that the test can check the exchange replaced
        // it.
        String token = HDToken.getInstance().getToken().getToken();
        assertEquals("exchangeNewToken: true error: ", click("exchangeNewToken"));
        assertTrue(!token.equals(HDToken.getInstance().getToken().getToken()));

        // reset2 needs a code that is read only after reset1. The login after reset3 uses the new
        // password still left in PWD.
        assertEquals("resetPassword1: true  error: ", click("reset1"));
        HDHost.fill(screen, R.id.Code, HDHost.backend.logic.confirmationCode(phone));
        assertEquals("resetPassword2: true  error: ", click("reset2"));
        HDHost.fill(screen, R.id.PWD, "changed");
        assertEquals("resetPassword3: true  error: ", click("reset3"));
        assertTrue(click("login").startsWith("Signup: true"));
    }

    @Test
    public void refusedPasswordAndWrongCodeAndEmptyFields() {
        HDHost.fill(screen, R.id.Phone, "");
        assertEquals("请输入正确的Phone！", click("login"));

        // The prefix 2 keeps this number apart from the first test's numbers, which start with 1.
        String phone = "2" + System.nanoTime() % 10000000000L;
        HDHost.fill(screen, R.id.Phone, phone);
        HDHost.fill(screen, R.id.PWD, "secret");
        HDHost.fill(screen, R.id.Code, "");
        assertEquals("请输入正确的Code！", click("signupConfirm"));
        click("signup");
        // Code 0 is refused as wrong. The real code is then confirmed, so that the login below
        // fails only because of the password.
        HDHost.fill(screen, R.id.Code, "0");
        assertEquals("signupConfirm: false  error: wrong code", click("signupConfirm"));
        HDHost.fill(screen, R.id.Code, HDHost.backend.logic.confirmationCode(phone));
        click("signupConfirm");

        HDHost.fill(screen, R.id.PWD, "guess");
        assertEquals("Signup: false  user: null", click("login"));
        // A failed login leaves no login user.
        assertEquals(null, new HDData().getLoginUser());
    }
}
