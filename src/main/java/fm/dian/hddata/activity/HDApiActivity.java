/*
 * A test screen for the HDData HTTP calls. It can log in as a new random account or as one fixed
 * account, fetch the URL config, send feedback, and open the signup screen. Each call builds a
 * throwaway HDData instance and reports the outcome in a toast. On success the login calls also
 * write the user into the text field.
 */
package fm.dian.hddata.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fm.dian.hddata.HDData;
import fm.dian.hddata.R;
import fm.dian.hddata.business.http.Feedback;
import fm.dian.hddata.business.http.Login;
import fm.dian.hddata.business.http.URLConfig;
import fm.dian.hddata.business.model.HDDataTypeEnum;
import fm.dian.hddata.business.model.HDLoginUser;
import fm.dian.hddata.business.model.HDURLConfig;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.util.HDLog;
import fm.dian.service.core.HDTableUser;

import java.util.UUID;

public class HDApiActivity extends Activity {

    private HDLog log = new HDLog(HDApiActivity.class);

    private EditText txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api);

        txt = (EditText) findViewById(R.id.text1);
    }

    public void Signup(View view) {
        Intent intent = new Intent(getApplicationContext(), HDSignupActivity.class);
        startActivity(intent);
    }

    public void newUser(View view) {
        HDLoginUser u = new HDLoginUser();
        u.loginType = HDDataTypeEnum.HDUserLoginType.qq;
        u.nickname = "HDData-qq";
        // A random UUID makes every press register a distinct account. Login() uses a fixed
        // account_id, so repeated presses reuse the same account.
        u.account_id = UUID.randomUUID().toString();
        u.gender = HDTableUser.HDUser.GenderType.MALE;
        u.avatar = "http://avatar.example/qqapp/APP_ID/USER_OPENID/100";
        new HDData().login(u, new Login.LoginCallback() {

            @Override
            public void onLogin(boolean isSuccess, HDUser user) {
                log.i("login OK: " + isSuccess);
                if (isSuccess) {
                    log.i("user: " + user);
                    // The user is read only when isSuccess is true. In the toast's ternary,
                    // user.userId is likewise evaluated only on the success branch.
                    txt.setText(user.nickname + " [" + user.userId + "]");
                }
                Toast.makeText(getApplicationContext(), isSuccess ? "Login 成功: " + user.userId : "Login 失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    public void Login(View view) {
        HDLoginUser u = new HDLoginUser();
        u.loginType = HDDataTypeEnum.HDUserLoginType.qq;
        u.nickname = "HDData-qq";
        u.account_id = "vvvvvvvvvv";
        u.gender = HDTableUser.HDUser.GenderType.MALE;
        u.avatar = "http://avatar.example/qqapp/APP_ID/USER_OPENID/100";
        new HDData().login(u, new Login.LoginCallback() {

            @Override
            public void onLogin(boolean isSuccess, HDUser user) {
                log.i("login OK: " + isSuccess);
                if (isSuccess) {
                    log.i("user: " + user);
                    txt.setText(user.nickname + " [" + user.userId + "]");
                }
                Toast.makeText(getApplicationContext(), isSuccess ? "Login 成功: " + user.userId : "Login 失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    public void URLConfig(View view) {
        // Logs the cached config before the fetch starts, so it shows what was cached before this
        // press.
        log.i("Cache URLConfig: " + new HDData().getURLConfig());
        new HDData().initURLConfig(new URLConfig.URLConfigCallback() {

            @Override
            public void onFetch(boolean isSuccess, HDURLConfig urlConfig) {
                log.i("fetchURLConfig OK: " + isSuccess);
                if (isSuccess) {
                    log.i("URLConfig: " + urlConfig);
                }
                Toast.makeText(getApplicationContext(), isSuccess ? "InitURLConfig 成功！" : "InitURLConfig 失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Makes no request; it only shows a toast.
     */
    public void CheckLoginUser(View view) {
        Toast.makeText(getApplicationContext(), "不需要了 ", Toast.LENGTH_SHORT).show();
    }

    public void Feedback(View view) {
        String feedbackContent = txt.getText().toString();
        // An empty text field falls back to a default feedback text, so the request always carries
        // some content.
        if (feedbackContent.length() == 0) {
            feedbackContent = "Android版 Feedback";
        }
        Feedback.FeedbackCallback callback = new Feedback.FeedbackCallback() {

            @Override
            public void onFeedback(boolean isSuccess) {
                Toast.makeText(getApplicationContext(), isSuccess ? "Feedback 成功！" : "Feedback 失败", Toast.LENGTH_SHORT).show();
            }

        };
        new HDData().feedback(feedbackContent, callback);
    }

}
