/*
 * Posts user feedback text as a form to a fixed feedback endpoint, tagged with the app version and
 * the login user's nickname. feedback checks the content on the caller's thread, then builds and
 * sends the request on HDThreadPool. The JSON reply counts as success only when its ret field
 * equals 0. Results reach the optional callback on the UI thread through onFeedback.
 */
package fm.dian.hddata.business.http;

import fm.dian.hddata.business.model.HDUser;
import fm.dian.hddata.business.service.core.user.HDUserCache;
import fm.dian.hddata.util.HDContext;
import fm.dian.hddata.util.HDHandler;
import fm.dian.hddata.util.HDLog;
import fm.dian.hddata.util.HDThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class Feedback {
    private HDLog log = new HDLog();

    public static final String URL = "http://www.app.example/old/feedback";

    public interface FeedbackCallback {
        void onFeedback(boolean isSuccess);
    }

    public void feedback(final String content, final FeedbackCallback callback) {
        // Null or empty content returns at once, and the callback is not invoked in this case.
        if (content == null || content.length() == 0) {
            log.e("[ERROR] feedback: content is null.");
            return;
        }

        HDThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = URL;

                    HDUser user = new HDUserCache().getLoginUser();
                    // Without a cached login user no request is sent, and failure is reported
                    // straight away.
                    if (user == null) {
                        log.e("[ERROR] feedback: not login user.");
                        onFeedback(false);
                        return;
                    }
                    String nickname = user.nickname;
                    // A missing nickname is replaced so the form field is never null when encoded.
                    if (nickname == null) {
                        nickname = "unkown";
                    }
                    log.i("starting feedback: " + content);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Content and nickname are URL-encoded as UTF-8 before being placed in the
                    // form entity.
                    params.add(new BasicNameValuePair("content", URLEncoder.encode(content, "UTF-8")));
                    // For example, version 2.1 is sent as "Android: 2.1".
                    params.add(new BasicNameValuePair("domainName", "Android: " + HDContext.getInstance().getAppVersion()));
                    params.add(new BasicNameValuePair("nickname", URLEncoder.encode(nickname, "UTF-8")));
                    HttpEntity formEntity = new UrlEncodedFormEntity(params);
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(url);
                    post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    post.setEntity(formEntity);
                    HttpResponse response = client.execute(post);

                    log.i("feedback done.");
                    // Only a 200 reply is parsed; any other status reports failure without reading
                    // the body.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream is =response.getEntity().getContent();
                        String result = inStream2String(is);
                        log.i(result);
                        boolean isOK = checkFeedback(result);
                        onFeedback(isOK);
                    } else {
                        onFeedback(false);
                    }
                } catch (Throwable e) {
                    log.e("[ERROR] feedback.", e);
                    onFeedback(false);
                }
            }

            private boolean checkFeedback(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    // status code
                    Integer ret = (Integer) jo.get("ret");

                    // ret is unboxed here. A non-Integer value fails the cast and a missing key
                    // makes get throw; both reach the catch and return false.
                    if (ret != 0) {
                        return false;
                    } else {
                        return true;
                    }
                } catch (Throwable e) {
                    log.e("[ERROR] feedback checkFeedback.", e);
                    return false;
                }
            }

            private void onFeedback(final boolean isSuccess) {
                // Posting to the UI thread means the callback never runs on the pool thread that
                // did the request.
                if (callback != null) {
                    HDHandler.handlerOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeedback(isSuccess);
                        }
                    });
                }
            }

            private String inStream2String(InputStream inputStream) throws Exception {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until read returns -1, then decodes with the platform
                // default charset.
                byte[] buf = new byte[1024];
                int len = -1;
                while((len = inputStream.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }

                return new String(baos.toByteArray());
            }
        });
    }
}
