/*
 * Confirms that the cached login user is still the one the server knows, by fetching that user's
 * info over HTTP and comparing ids. checkLogin first checks on the calling thread that a cached
 * user and URL config exist, then runs the request on HDThreadPool. Every outcome goes through
 * onCheckLogin, which posts the callback to the UI thread. A missing input, a non-200 status, a
 * parse error or any exception counts as failure.
 */
package fm.dian.hddata.business.http;

import fm.dian.hddata.business.model.HDURLConfig;
import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.user.HDUserCache;
import fm.dian.hddata.util.HDHandler;
import fm.dian.hddata.util.HDLog;
import fm.dian.hddata.util.HDThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public final class CheckLogin {
    private HDLog log = new HDLog();

    public interface CheckLoginCallback {
        void onCheckLogin(boolean isSuccess);
    }

    public void checkLogin(final CheckLoginCallback callback) {
        HDUser user = new HDUserCache().getLoginUser();
        // Without a cached login user the check fails before any network work.
        if (user == null) {
            log.i("CheckLogin [ERROR]: not login user.");
            onCheckLogin(false, callback);
            return;
        }

        final HDURLConfig config = new URLConfig().getCacheURLConfig();
        if (config == null) {
            log.i("CheckLogin [ERROR]: config is null.");
            onCheckLogin(false, callback);
            return;
        }

        HDThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Config and user are read from the caches again here. If either is null by
                    // now, the resulting exception lands in the catch below and reports false.
                    HDURLConfig config = new URLConfig().getCacheURLConfig();

                    HDUser user = new HDUserCache().getLoginUser();
                    // Locale.CHINA only fixes how %d is formatted; userId 42 gives the
                    // FetchUserInfo URL followed by ?userId=42.
                    String url = String.format(Locale.CHINA, "%s?userId=%d",
                            config.FetchUserInfo, user.userId);

                    log.i("starting checkLogin: " + url);
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response = client.execute(get);

                    log.i("checkLogin done.");
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream is =response.getEntity().getContent();
                        String result = inStream2String(is);
                        log.i(result);
                        boolean isOK = checkLogin(result, user);
                        new CheckLogin().onCheckLogin(isOK, callback);
                    } else {
                        // The error body is still read so it can be logged next to the status
                        // code.
                        InputStream is =response.getEntity().getContent();
                        String result = inStream2String(is);
                        log.e("Response Code: " + response.getStatusLine().getStatusCode());
                        log.e(result);
                        new CheckLogin().onCheckLogin(false, callback);
                    }
                } catch (Throwable e) {
                    log.e("[ERROR] login.", e);
                    new CheckLogin().onCheckLogin(false, callback);
                }
            }

            private boolean checkLogin(String json, HDUser user) {
                try {
                    JSONObject jo = new JSONObject(json);

                    HDUser u = new HDUser();
                    // The id must arrive as an Integer for this cast to succeed. A missing key or
                    // another numeric type throws, and the catch turns that into false.
                    u.userId = (int) jo.get("id");

                    // Success means the server's id equals the cached user's id.
                    if (user.userId == u.userId) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Throwable e) {
                    log.e("[ERROR] CheckLogin checkLogin.", e);
                    return false;
                }
            }

            private String inStream2String(InputStream inputStream) throws Exception {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies the stream in 1024-byte chunks until read returns -1, then decodes the
                // bytes with the platform default charset.
                byte[] buf = new byte[1024];
                int len = -1;
                while((len = inputStream.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }

                return new String(baos.toByteArray());
            }
        });
    }

    private void onCheckLogin(final boolean isSuccess, final CheckLoginCallback callback) {
        // A null callback turns the check into fire-and-forget; the result is computed but nobody
        // is told.
        if (callback != null) {
            HDHandler.handlerOnUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onCheckLogin(isSuccess);
                }
            });
        }
    }
}
