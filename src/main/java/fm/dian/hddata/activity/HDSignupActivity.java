/*
 * Runs account flows through the Login class from a test screen. onCreate prefills the phone and
 * password fields. Each button handler checks that the fields it needs are non-empty, creates a
 * new Login and calls one operation, whose callback writes the outcome into showTxt. Password
 * reset is split into three calls: reset1 takes the phone, reset2 the phone and code, and reset3
 * the phone and new password. signup, login and signupConfirm build a phone-type HDLoginUser, and
 * signupConfirm also adds the code. No Login instance is kept between calls; only the text fields
 * carry state.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import fm.dian.hddata.R;
import fm.dian.hddata.business.http.Login;
import fm.dian.hddata.business.model.HDDataTypeEnum;
import fm.dian.hddata.business.model.HDLoginUser;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.util.HDLog;

public class HDSignupActivity extends Activity {

    /**
     * Built with the no-argument HDLog constructor; only the signup, login and signupConfirm
     * callbacks write to it.
     */
    private HDLog log = new HDLog();

    private EditText Phone;
    private EditText PWD;
    private EditText Code;
    private EditText showTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_signup);

        // Phone, PWD and Code are read by the handlers; showTxt receives both validation messages
        // and callback results.
        Phone = (EditText)findViewById(R.id.Phone);
        PWD = (EditText)findViewById(R.id.PWD);
        Code = (EditText)findViewById(R.id.Code);
        showTxt = (EditText)findViewById(R.id.showTxt);

        // The fields are prefilled so the handlers can run without typing; the user can replace
        // these values.
        Phone.setText("10000000000");
        PWD.setText("YOUR_PASSWORD");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads no fields and passes false as the first argument; the callback reports success and any
     * error text.
     */
    public void exchangeNewToken( View v) {
        Login login = new Login();
        login.exchangeNewToken(false, new Login.ExchangeNewTokenCallback() {
            @Override
            public void onExchange(boolean isSuccess, String error) {
                String msg = "exchangeNewToken: " + isSuccess+" error: "+error;
                // The outer-instance reference is used because the callback is an anonymous class
                // whose own this is the callback.
                HDSignupActivity.this.showTxt.setText(msg);
            }
        });
    }

    public void reset1( View v) {
        String phoneString = Phone.getText().toString();
        // Only emptiness is checked, with no format check, so a one-character phone such as "1" is
        // sent.
        if (phoneString.length() < 1) {
            String msg = "请输入正确的Phone！";
            showTxt.setText(msg);
            return;
        }

        Login login = new Login();
        // reset1 needs only the phone number; the code and new password are sent by reset2 and
        // reset3.
        login.resetPassword1(phoneString, new Login.ResetPasswordCallback() {
            @Override
            public void onReset(boolean isSuccess, String error) {
                String msg = "resetPassword1: " + isSuccess+"  error: "+error;
                HDSignupActivity.this.showTxt.setText(msg);
            }
        });
    }

    public void reset2( View v) {
        String phoneString = Phone.getText().toString();
        if (phoneString.length() < 1) {
            String msg = "请输入正确的Phone！";
            showTxt.setText(msg);
            return;
        }

        // reset2 needs both the phone and the code; each empty field is reported separately, the
        // phone first.
        String confirmationCode = Code.getText().toString();
        if (confirmationCode.length() < 1) {
            String msg = "请输入正确的Code！";
            showTxt.setText(msg);
            return;
        }

        Login login = new Login();
        login.resetPassword2(phoneString, confirmationCode, new Login.ResetPasswordCallback() {
            @Override
            public void onReset(boolean isSuccess, String error) {
                String msg = "resetPassword2: " + isSuccess+"  error: "+error;
                HDSignupActivity.this.showTxt.setText(msg);
            }
        });
    }

    public void reset3( View v) {
        String phoneString = Phone.getText().toString();
        if (phoneString.length() < 1) {
            String msg = "请输入正确的Phone！";
            showTxt.setText(msg);
            return;
        }

        String pwdString = PWD.getText().toString();
        if (pwdString.length() < 1) {
            String msg = "请输入正确的PWD！";
            showTxt.setText(msg);
            return;
        }

        Login login = new Login();
        // reset3 sends the PWD field text as the new password for the given phone.
        login.resetPassword3(phoneString, pwdString, new Login.ResetPasswordCallback() {
            @Override
            public void onReset(boolean isSuccess, String error) {
                String msg = "resetPassword3: " + isSuccess+"  error: "+error;
                HDSignupActivity.this.showTxt.setText(msg);
            }
        });
    }

    public void signup( View v) {
        String phoneString = Phone.getText().toString();
        if (phoneString.length() < 1) {
            String msg = "请输入正确的Phone！";
            showTxt.setText(msg);
            return;
        }

        String pwdString = PWD.getText().toString();
        if (pwdString.length() < 1) {
            String msg = "请输入正确的PWD！";
            showTxt.setText(msg);
            return;
        }

        // The login type is always phone here, and only the phone number and password are set.
        HDLoginUser loginUser = new HDLoginUser();
        loginUser.loginType = HDDataTypeEnum.HDUserLoginType.phone;
        loginUser.phoneNumber = phoneString;
        loginUser.password = pwdString;

        Login login = new Login();
        login.signup(loginUser, new Login.SignupCallback() {
            @Override
            public void onSignup(boolean isSuccess, String error) {
                String msg = "Signup: " + isSuccess+"  error: "+error;
                HDSignupActivity.this.showTxt.setText(msg);
                log.i(msg);
            }
        });
    }

    public void login( View v) {
        String phoneString = Phone.getText().toString();
        if (phoneString.length() < 1) {
            String msg = "请输入正确的Phone！";
            showTxt.setText(msg);
            return;
        }

        String pwdString = PWD.getText().toString();
        if (pwdString.length() < 1) {
            String msg = "请输入正确的PWD！";
            showTxt.setText(msg);
            return;
        }

        HDLoginUser loginUser = new HDLoginUser();
        loginUser.loginType = HDDataTypeEnum.HDUserLoginType.phone;
        loginUser.phoneNumber = phoneString;
        loginUser.password = pwdString;

        Login login = new Login();
        // LoginCallback2 also reports an errorCode, but only isSuccess and the user are shown and
        // logged.
        login.loginByPhoneNumber(loginUser, new Login.LoginCallback2() {
            @Override
            public void onLogin(boolean isSuccess, int errorCode, HDUser user) {
                String msg = "Signup: " + isSuccess+"  user: "+user;
                HDSignupActivity.this.showTxt.setText(msg);
                log.i(msg);
            }
        });
    }

    public void signupConfirm( View v) {
        String phoneString = Phone.getText().toString();
        if (phoneString.length() < 1) {
            String msg = "请输入正确的Phone！";
            showTxt.setText(msg);
            return;
        }

        String pwdString = PWD.getText().toString();
        if (pwdString.length() < 1) {
            String msg = "请输入正确的PWD！";
            showTxt.setText(msg);
            return;
        }

        // signupConfirm needs all three fields; the checks run in the order phone, password, code,
        // so only the first empty one is reported.
        String confirmationCode = Code.getText().toString();
        if (confirmationCode.length() < 1) {
            String msg = "请输入正确的Code！";
            showTxt.setText(msg);
            return;
        }

        HDLoginUser loginUser = new HDLoginUser();
        loginUser.loginType = HDDataTypeEnum.HDUserLoginType.phone;
        loginUser.phoneNumber = phoneString;
        loginUser.password = pwdString;
        // Unlike signup, this user also carries the confirmation code.
        loginUser.confirmationCode = confirmationCode;

        Login login = new Login();
        login.signupConfirm(loginUser, new Login.SignupCallback() {
            @Override
            public void onSignup(boolean isSuccess, String error) {
                String msg = "signupConfirm: " + isSuccess+"  error: "+error;
                HDSignupActivity.this.showTxt.setText(msg);
                log.i(msg);
            }
        });
    }
}
