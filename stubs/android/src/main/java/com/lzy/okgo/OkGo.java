// Stand-in for OkGo 2.x (com.lzy.okgo), which no registry serves: the settings chain and requests the app uses, handed to OkHttp 3.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkGo {

    private static OkGo instance;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private long connectTimeout = 60000, readTimeout = 60000, writeTimeout = 60000;
    private int retryCount;
    private String logTag = "OkGo";
    private Level logLevel = Level.OFF;
    private boolean printException;
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;
    private OkHttpClient client;

    /**
     * The app argument is ignored here; the library stores it as its global context.
     */
    public static void init(Application app) {
        instance = new OkGo();
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /**
     * Logs only one line per call (method, URL, status) at the given level, and the exception flag
     * is just stored; the library's logging interceptor also prints headers and bodies.
     */
    public OkGo debug(String tag, Level level, boolean isPrintException) {
        logTag = tag;
        logLevel = level;
        printException = isPrintException;
        client = null;
        return this;
    }

    public OkGo setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        client = null;
        return this;
    }

    public OkGo setReadTimeOut(long readTimeOut) {
        this.readTimeout = readTimeOut;
        client = null;
        return this;
    }

    public OkGo setWriteTimeOut(long writeTimeOut) {
        this.writeTimeout = writeTimeOut;
        client = null;
        return this;
    }

    // No cache: NO_CACHE (every request goes to the network) is all the app asks for.
    public OkGo setCacheMode(CacheMode cacheMode) {
        return this;
    }

    /**
     * Ignored, like the cache mode; the library stores this as the cache lifetime.
     */
    public OkGo setCacheTime(long cacheTime) {
        return this;
    }

    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isPrintException() {
        return printException;
    }

    // Trusts exactly the given certificates.
    public OkGo setCertificates(InputStream... certificates) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            for (int i = 0; i < certificates.length; i++) {
                Certificate certificate = factory.generateCertificate(certificates[i]);
                keyStore.setCertificateEntry("cert" + i, certificate);
                certificates[i].close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException("bad certificates", e);
        }
        client = null;
        return this;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory, trustManager);
            }
            if (logLevel != Level.OFF) {
                final Logger logger = Logger.getLogger(logTag);
                final Level level = logLevel;
                builder.addInterceptor(chain -> {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    logger.log(level, request.method() + " " + request.url() + " -> " + response.code());
                    return response;
                });
            }
            client = builder.build();
        }
        return client;
    }
}
