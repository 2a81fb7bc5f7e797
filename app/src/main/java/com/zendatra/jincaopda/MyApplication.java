/*
 * Process-wide startup. onCreate keeps the Application in a static field that getsAppContext hands
 * out. It then starts sound playback, Bugly crash reporting and a StrictMode VM policy, and gives
 * the OkGo HTTP client its shared timeouts, cache, retry and certificate settings.
 */
package com.zendatra.jincaopda;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.utils.SoundPlayUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.logging.Level;

public class MyApplication extends Application {

    private static Context sAppContext;

    /**
     * Returns null until onCreate has run. After that it is the Application itself, so holding it
     * does not tie up any activity.
     */
    public static Context getsAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other initialisers run, so code they trigger can already reach the
        // context through getsAppContext.
        sAppContext = this;

        SoundPlayUtils.init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();

        OkGo.init(this);
        try {
            // Every timeout uses Constants.TIME_OUT, responses are never cached and failed
            // requests are not retried. The asset is opened only after the earlier setters in the
            // chain have run. If CARoot.crt cannot be read, only the certificate step is skipped
            // and the IOException is printed; the timeouts and cache settings stay in force.
            OkGo.getInstance()
                    .debug("OkGo", Level.OFF, true)
                    .setConnectTimeout(Constants.TIME_OUT)
                    .setReadTimeOut(Constants.TIME_OUT)
                    .setWriteTimeOut(Constants.TIME_OUT)
                    .setCacheMode(CacheMode.NO_CACHE)
                    .setCacheTime(-1)
                    .setRetryCount(0)
                    .setCertificates(getAssets().open("CARoot.crt"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
