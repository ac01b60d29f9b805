/*
 * Fetches the app's server URL configuration, caches it as JSON in HDCache, and reads it back for
 * other HTTP helpers. fetchURLConfig() posts app and device details to a release or debug
 * endpoint, chosen by HDData.isDebugData. The body then goes through cacheString2URLConfig, which
 * both parses and stores it. The callback variant runs this on HDThreadPool and reports through
 * onFetch on the UI thread. getCacheURLConfig returns the stored copy only when its required
 * sections are present.
 */
package fm.dian.hddata.business.http;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.dian.hddata.HDData;
import fm.dian.hddata.business.model.HDURLConfig;
import fm.dian.hddata.cache.HDCache;
import fm.dian.hddata.util.HDContext;
import fm.dian.hddata.util.HDHandler;
import fm.dian.hddata.util.HDLog;
import fm.dian.hddata.util.HDThreadPool;
import fm.dian.hddata.util.RootUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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

public final class URLConfig {

    private HDLog log = new HDLog(URLConfig.class);

    public static final String URL_CONFIG_DEBUG = "http://authtest.app.example:8888/configServer/config.htm";

    public static final String URL_CONFIG = "http://config.app.example/config.htm";

    /**
     * The same key is used for writing in cacheString2URLConfig and reading in getCacheURLConfig.
     */
    private static final String cacheKey = "KEY_HDURLConfig";

    /**
     * If the request throws, statusCode stays 0 and respone stays empty, so callers see a non-200
     * result.
     */
    public final class HttpResult {
        int statusCode;
        String respone = "";
        HDURLConfig config;
    }

    public interface URLConfigCallback {
        void onFetch(boolean isSuccess, HDURLConfig config);
    }

    /**
     * The parsed object is serialized again before storing, so the cache holds only what
     * HDURLConfig maps. A null parse or a parse exception returns null and writes nothing.
     */
    public HDURLConfig cacheString2URLConfig(String json) {
        try {
            HDURLConfig config = new Gson().fromJson(json, HDURLConfig.class);
            if (config != null) {
                String json2 = new Gson().toJson(config);
                new HDCache().setString(json2, cacheKey);
                return config;
            } else {
                log.e("URLConfig CacheString2URLConfig ERROR!");
                return null;
            }
        } catch (Throwable e) {
            log.e("URLConfig CacheString2URLConfig ERROR!", e);
            return null;
        }
    }

    public HDURLConfig getCacheURLConfig() {
        try {
            String json = new HDCache().getString(cacheKey);
            HDURLConfig config = new Gson().fromJson(json, new TypeToken<HDURLConfig>(){}.getType());
            // A cached config missing login, MediaServer or utils is treated as absent, so callers
            // such as CheckLogin see null.
            if (config != null && config.login != null && config.MediaServer !=null && config.utils != null) {
                return config;
            }
            return null;
        } catch (Throwable e) {
            log.e("URLConfig getCacheURLConfig ERROR!", e);
            return null;
        }
    }

    public void fetchURLConfig(final URLConfigCallback callback) {
        HDThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResult httpResult = fetchURLConfig();
                    // Success needs both a 200 status and a parsed config; every other outcome
                    // reports false with a null config.
                    if (httpResult.statusCode == 200) {
                        final HDURLConfig config = httpResult.config;
                        if (config != null) {
                            onFetch(config, callback);
                        } else {
                            log.e("Cache URLConfig ERROR.");
                            onFetch(null, callback);
                        }
                    } else {
                        onFetch(null, callback);
                    }
                } catch (Throwable e) {
                    log.e("[ERROR] fetchURLConfig", e);
                    onFetch(null, callback);
                }
            }
        });
    }

    public HttpResult fetchURLConfig() {
        HttpResult httpResult = new HttpResult();
        try {
            String url = URL_CONFIG;
            // The debug flag only changes the endpoint; the form parameters are the same for both.
            if (HDData.isDebugData) {
                url = URL_CONFIG_DEBUG;
            }

            log.i("fetchURLConfig URL: " + url);
            log.i("starting fetchURLConfig ... ");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("platform", "ANDROID"));
            nameValuePairs.add(new BasicNameValuePair("version", HDContext.getInstance().getAppVersion()));
            nameValuePairs.add(new BasicNameValuePair("deviceID", new RootUtil().getDeviceUDID(HDContext.getInstance().getContext())));
            nameValuePairs.add(new BasicNameValuePair("model", Build.MODEL));

            HttpEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            post.setHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
            post.setEntity(formEntity);
            HttpResponse response = client.execute(post);

            int statusCode = response.getStatusLine().getStatusCode();
            httpResult.statusCode = statusCode;

            InputStream is = response.getEntity().getContent();
            String result = inStream2String(is);
            httpResult.respone = result;
            // The body is parsed and cached before the status is looked at, so the cache is
            // written whenever the body parses, whatever the status code.
            HDURLConfig config = new URLConfig().cacheString2URLConfig(result);
            httpResult.config = config;
            log.i("result: [" + statusCode + "] " + result);
            log.i("fetchURLConfig done.");
        } catch (Throwable e) {
            log.e("fetchURLConfig [ERROR]: " + e.getMessage(), e);
        }

        return httpResult;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then decodes with the platform default
     * charset.
     */
    private String inStream2String(InputStream inputStream) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = -1;
        while((len = inputStream.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }

        return new String(baos.toByteArray());
    }

    private void onFetch(final HDURLConfig config, final URLConfigCallback callback) {
        if (callback != null) {
            HDHandler.handlerOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // isSuccess is derived from the config, so a true flag always comes with a
                    // non-null config.
                    callback.onFetch(config != null, config);
                }
            });
        }
    }
}
