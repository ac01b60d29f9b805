/*
 * Process startup runs in this order: install the crash handler, hand the application context to
 * HDData, turn on general and network debug logging, and init the data protocol. It then starts
 * HDDataChannelServer and registers activity lifecycle callbacks. The process ID is logged so each
 * run of onCreate can be matched to its process.
 */
package fm.dian.hddata.activity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import fm.dian.hddata.HDData;
import fm.dian.hddata.channel.HDDataChannelServer;
import fm.dian.hddata.hdagent.HDDataProtocol;
import fm.dian.hddata.util.HDActivityLifecycleCallback;
import fm.dian.hddata.util.HDCrashHandler;
import fm.dian.hddata.util.HDLog;

@SuppressLint("NewApi")
public class HDApplication extends Application {

    private HDLog log = new HDLog(HDApplication.class);

    @Override
    public void onCreate() {
        super.onCreate();
        HDCrashHandler.getInstance().init();
        new HDData().initContext(this);
        log.debug(true);
        log.debugNetwork(true);
        HDDataProtocol.getInstance().initProtocol();
        log.i(" onCreate: " + Process.myPid() + " " + this);

        // 启动消息接收服务
        log.i(" Start HDDataService: " + Process.myPid());
        Intent serviceIntent = new Intent(this, HDDataChannelServer.class);
        // The service is started explicitly, so it does not depend on any activity binding to it
        // first.
        startService(serviceIntent);

        // registerActivityLifecycleCallbacks exists only from API level 14; the class-level NewApi
        // suppression covers this call.
        registerActivityLifecycleCallbacks(new HDActivityLifecycleCallback());
    }

}
