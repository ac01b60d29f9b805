/*
 * A facade over the HTTP and cache helpers. Each method makes a fresh helper object and hands the
 * call to it: feedback, fetching or reading the URL config, reading the cached login user, and
 * logging in by account. The only state is the debug flag, which is static and shared by all
 * instances, and the logger.
 */
package fm.dian.hddata;

import android.content.Context;

import fm.dian.hddata.business.http.Feedback;
import fm.dian.hddata.business.http.Login;
import fm.dian.hddata.business.http.URLConfig;
import fm.dian.hddata.business.model.HDLoginUser;
import fm.dian.hddata.business.model.HDURLConfig;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.user.HDUserCache;
import fm.dian.hddata.util.HDContext;
import fm.dian.hddata.util.HDLog;

public final class HDData {

    public static final String TAG = "HDData";
    public static final String TAG2 = "[" + TAG + "] ";
    /**
     * Static, so calling debugData on any instance changes what isDebugData returns on every
     * instance.
     */
    public static boolean isDebugData = false;

    private HDLog log = new HDLog(HDData.class);

    public boolean isDebugData() {
        return isDebugData;
    }

    public void debugData(boolean isDebugData) {
        HDData.isDebugData = isDebugData;
        log.i("debugData: " + isDebugData);
    }

    public boolean isDebugLog() {
        return this.log.isDebugging();
    }

    /**
     * Switches this instance's logger and then logs the state the logger now reports.
     */
    public void debugLog(boolean isDebugLog) {
        this.log.debug(isDebugLog);
        log.i(TAG, TAG2 + "DebugLog: " + this.log.isDebugging());
    }

    public void initContext(Context context) {
        // HDApplication calls this at startup, ahead of protocol init and starting the channel
        // service.
        HDContext.getInstance().setContext(context);
    }

    public void feedback(String feedbackContent, Feedback.FeedbackCallback callback) {
        Feedback feedback = new Feedback();
        feedback.feedback(feedbackContent, callback);
    }

    /**
     * Fetches asynchronously and reports through the callback, while getURLConfig only reads what
     * the cache holds at that moment.
     */
    public void initURLConfig(URLConfig.URLConfigCallback callback) {
        URLConfig urlConfig = new URLConfig();
        urlConfig.fetchURLConfig(callback);
    }

    public HDURLConfig getURLConfig() {
        URLConfig urlConfig = new URLConfig();
        return urlConfig.getCacheURLConfig();
    }

    /**
     * Reads the cache synchronously; HDAdminActivity checks the result for null before using it.
     */
    public HDUser getLoginUser() {
        HDUserCache userCache = new HDUserCache();
        return userCache.getLoginUser();
    }

    public void login(HDLoginUser user, Login.LoginCallback callback) {
        Login login = new Login();
        login.loginByAccountId(user, callback);
    }

}
