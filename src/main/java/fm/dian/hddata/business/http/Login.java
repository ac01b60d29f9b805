/*
 * Each public call builds form parameters and gives them to post, which runs the request off the
 * UI thread and hands parsed JSON, or null, to a Reply. That Reply computes the outcome on the
 * pool thread and posts the caller's callback through onUI. Login replies pass through cacheLogin,
 * so success means both the user and the token were stored. URLs come from the cached URL config,
 * chosen by name in loginURL.
 */
package fm.dian.hddata.business.http;

import fm.dian.hddata.business.model.HDLoginUser;
import fm.dian.hddata.business.model.HDURLConfig;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.user.HDUserCache;
import fm.dian.hddata.util.HDHandler;
import fm.dian.hddata.util.HDLog;
import fm.dian.hddata.util.HDThreadPool;
import fm.dian.hddata.util.HDToken;
import fm.dian.service.core.HDTableUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sign-in over HTTP at the config's login URLs. Each call runs on HDThreadPool and answers on the
 * UI thread. A login keeps the user in HDUserCache and the token in HDToken. Replies are JSON:
 * ret (0 is success), error, and for a login the user and the token.
 */
public final class Login {
    private HDLog log = new HDLog(Login.class);

    /**
     * isSuccess is true only when the user and the token were both cached; user is null otherwise.
     */
    public interface LoginCallback {
        void onLogin(boolean isSuccess, HDUser user);
    }

    /**
     * errorCode is the reply's ret, or ERROR_NO_REPLY when there was no reply or no ret.
     */
    public interface LoginCallback2 {
        void onLogin(boolean isSuccess, int errorCode, HDUser user);
    }

    public interface SignupCallback {
        void onSignup(boolean isSuccess, String error);
    }

    public interface ResetPasswordCallback {
        void onReset(boolean isSuccess, String error);
    }

    public interface ExchangeNewTokenCallback {
        void onExchange(boolean isSuccess, String error);
    }

    /**
     * The error code of a reply that never came.
     */
    public static final int ERROR_NO_REPLY = -1;

    /**
     * Called on the pool thread; reply is null for a missing URL, a non-200 status or any
     * exception.
     */
    private interface Reply {
        void onReply(JSONObject reply);
    }

    public void loginByAccountId(final HDLoginUser user, final LoginCallback callback) {
        // Bad input fails through the UI thread without a network call, so the callback still
        // arrives asynchronously.
        if (user == null || user.loginType == null || user.account_id == null || user.account_id.length() == 0) {
            log.e("[ERROR] loginByAccountId: no loginType or account_id.");
            onUI(new Runnable() {
                @Override
                public void run() {
                    callback.onLogin(false, null);
                }
            });
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("loginType", user.loginType.name()));
        params.add(new BasicNameValuePair("account_id", user.account_id));
        params.add(new BasicNameValuePair("nickname", user.nickname));
        // user.gender must be set, or this throws on the caller's thread before anything is
        // posted; nickname and avatar may be null.
        params.add(new BasicNameValuePair("gender", String.valueOf(user.gender.getNumber())));
        params.add(new BasicNameValuePair("avatar", user.avatar));
        post(loginURL("Login"), params, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                final HDUser loginUser = cacheLogin(reply);
                onUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLogin(loginUser != null, loginUser);
                    }
                });
            }
        });
    }

    public void loginByPhoneNumber(HDLoginUser user, final LoginCallback2 callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phoneNumber", user.phoneNumber));
        params.add(new BasicNameValuePair("password", user.password));
        post(loginURL("NewLogin"), params, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                final HDUser loginUser = cacheLogin(reply);
                // For example, {"ret":3} gives errorCode 3 with success false, while ret 0 with a
                // failed cache gives errorCode 0 with success false.
                final int errorCode = reply == null ? ERROR_NO_REPLY : reply.optInt("ret", ERROR_NO_REPLY);
                onUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLogin(loginUser != null, errorCode, loginUser);
                    }
                });
            }
        });
    }

    /**
     * signup and signupConfirm post to the same URL; the service can tell them apart only by
     * whether confirmationCode is present.
     */
    public void signup(HDLoginUser user, SignupCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phoneNumber", user.phoneNumber));
        params.add(new BasicNameValuePair("password", user.password));
        post(loginURL("Signup"), params, signupReply(callback));
    }

    public void signupConfirm(HDLoginUser user, SignupCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phoneNumber", user.phoneNumber));
        params.add(new BasicNameValuePair("password", user.password));
        params.add(new BasicNameValuePair("confirmationCode", user.confirmationCode));
        post(loginURL("Signup"), params, signupReply(callback));
    }

    /**
     * Step 1 sends only the phone number, step 2 adds the confirmation code, and step 3 adds the
     * new password under "password".
     */
    public void resetPassword1(String phoneNumber, ResetPasswordCallback callback) {
        resetPassword(1, phoneNumber, null, null, callback);
    }

    public void resetPassword2(String phoneNumber, String confirmationCode, ResetPasswordCallback callback) {
        resetPassword(2, phoneNumber, confirmationCode, null, callback);
    }

    public void resetPassword3(String phoneNumber, String newPassword, ResetPasswordCallback callback) {
        resetPassword(3, phoneNumber, null, newPassword, callback);
    }

    /**
     * Trades the stored token for a new one; isForce asks for a new one even while the old one is
     * good.
     */
    public void exchangeNewToken(boolean isForce, final ExchangeNewTokenCallback callback) {
        HDToken.TokenValue token = HDToken.getInstance().getToken();
        // With no stored token, the call fails at once with "no token" and nothing is posted.
        if (token == null) {
            log.e("[ERROR] exchangeNewToken: no token.");
            onUI(new Runnable() {
                @Override
                public void run() {
                    callback.onExchange(false, "no token");
                }
            });
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token.getToken()));
        params.add(new BasicNameValuePair("force", String.valueOf(isForce)));
        // Uses the same Login URL as account login, with token and force in place of the account
        // fields.
        post(loginURL("Login"), params, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // Short-circuits, so the new token is stored only when ret is 0; isOK also
                // guarantees that reply is not null here.
                final boolean isOK = isOK(reply) && HDToken.getInstance().setToken(reply.optString("token"));
                // Gives "no reply" for null, else the "error" field, which optString turns into an
                // empty string when absent.
                final String error = error(reply);
                onUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onExchange(isOK, error);
                    }
                });
            }
        });
    }

    private void resetPassword(int step, String phoneNumber, String confirmationCode, String newPassword,
            final ResetPasswordCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("step", String.valueOf(step)));
        params.add(new BasicNameValuePair("phoneNumber", phoneNumber));
        // Null arguments are left out, so each step sends only the fields it was given.
        if (confirmationCode != null) {
            params.add(new BasicNameValuePair("confirmationCode", confirmationCode));
        }
        if (newPassword != null) {
            params.add(new BasicNameValuePair("password", newPassword));
        }
        post(loginURL("ResetPassword"), params, new Reply() {
            @Override
            public void onReply(final JSONObject reply) {
                onUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReset(isOK(reply), error(reply));
                    }
                });
            }
        });
    }

    private Reply signupReply(final SignupCallback callback) {
        return new Reply() {
            @Override
            public void onReply(final JSONObject reply) {
                onUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSignup(isOK(reply), error(reply));
                    }
                });
            }
        };
    }

    /**
     * @return the user that a successful login reply carries, now cached with its token; else
     *         null.
     */
    private HDUser cacheLogin(JSONObject reply) {
        // isOK is checked first, so a null reply returns null before any field is read.
        if (!isOK(reply) || reply.optJSONObject("user") == null || reply.optString("token").length() == 0) {
            return null;
        }
        JSONObject u = reply.optJSONObject("user");
        HDUser user = new HDUser();
        user.userId = u.optLong("id");
        user.nickname = u.optString("nickname");
        user.avatar = u.optString("avatar");
        user.phoneNumber = u.optString("phone_number");
        user.signature = u.optString("signature");
        // The int-based valueOf of a protobuf enum returns null for an unknown number, in which
        // case the user keeps the default gender of a new HDUser.
        HDTableUser.HDUser.GenderType gender = HDTableUser.HDUser.GenderType.valueOf(u.optInt("gender"));
        if (gender != null) {
            user.gender = gender;
        }
        // The user is cached before the token is set, so a failed token store returns null even
        // though the user is already cached.
        if (!new HDUserCache().cacheLoginUser(user) || !HDToken.getInstance().setToken(reply.optString("token"))) {
            return null;
        }
        return user;
    }

    private boolean isOK(JSONObject reply) {
        // A reply without ret counts as ERROR_NO_REPLY, never as success.
        return reply != null && reply.optInt("ret", ERROR_NO_REPLY) == 0;
    }

    private String error(JSONObject reply) {
        return reply == null ? "no reply" : reply.optString("error");
    }

    /**
     * A missing URL config yields a null URL, which post turns into a null reply; any name other
     * than the three listed maps to ResetPassword.
     */
    private String loginURL(String name) {
        HDURLConfig config = new URLConfig().getCacheURLConfig();
        if (config == null) {
            return null;
        }
        if ("Login".equals(name)) {
            return config.login.Login;
        } else if ("NewLogin".equals(name)) {
            return config.login.NewLogin;
        } else if ("Signup".equals(name)) {
            return config.login.Signup;
        }
        return config.login.ResetPassword;
    }

    /**
     * Posts the form and hands the JSON reply, or null when there was none, to reply on the pool's
     * thread.
     */
    private void post(final String url, final List<NameValuePair> params, final Reply reply) {
        HDThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    // A missing URL still leads to a reply, with null, so callers always get a
                    // callback.
                    if (url == null || url.length() == 0) {
                        log.e("[ERROR] login: no URL config.");
                    } else {
                        log.i("starting login: " + url);
                        HttpClient client = new DefaultHttpClient();
                        HttpPost post = new HttpPost(url);
                        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                        HttpResponse response = client.execute(post);
                        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                        log.i("result: [" + response.getStatusLine().getStatusCode() + "] " + body);
                        // A non-200 status leaves result null even when the body holds JSON.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            result = new JSONObject(body);
                        }
                    }
                } catch (Throwable e) {
                    log.e("[ERROR] login.", e);
                }
                // Placed after the try, so the reply runs once per post, whether the request
                // worked or threw.
                reply.onReply(result);
            }
        });
    }

    private void onUI(Runnable runner) {
        HDHandler.handlerOnUIThread(runner);
    }
}
