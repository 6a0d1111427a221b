/*
 * Runs forum requests on one shared OkHttpClient. Its TLS setup uses TlsSocketFactory and
 * CertificateTrustManager, plus a fixed list of connection specs on API 24. execute and
 * syncExecute follow the same path as the directory client: parse, optionally call
 * TkBaseCallback.asyncParseData, then onResponse or onError followed by onAfter, on the main
 * thread for execute. No status range is rejected here: every response, including 4xx and 5xx,
 * goes to parseNetworkResponse. Only the first getInstance call builds the client, using the forum
 * it was given.
 */
package com.syledor.tools.net.net.okhttp;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.CertificateTrustManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TlsSocketFactory;
import com.syledor.tools.uploadservice.UploadRequestBuilder;
import com.zhy.http.okhttp.HttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.TkBaseCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.internal.Util;

public class OkForumHttpUtils implements HttpUtils {

    /**
     * One process-wide instance; later getInstance calls with other forums return it unchanged.
     */
    private static OkForumHttpUtils instance;
    private Handler mainHandler;
    private OkHttpClient client;
    private TapatalkForum forum;

    /**
     * Used only to build the API 24 connection specs below.
     */
    private static final CipherSuite[] CIPHER_SUITES = {
            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA};

    private OkForumHttpUtils(Context context, TapatalkForum forum) {
        this.forum = forum;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        int androidVersion = Build.VERSION.SDK_INT;
        // If building the factory or trust manager throws, the error is printed and the builder
        // keeps OkHttp's default socket factory and certificate checks.
        try {
            TlsSocketFactory tlsSocketFactory = new TlsSocketFactory();
            builder.sslSocketFactory(tlsSocketFactory, new CertificateTrustManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On API 24 use an explicit cipher list, with a TLS 1.0 fallback and cleartext
        if (androidVersion == 24) {
            try {
                // Starts from MODERN_TLS and its protocol versions, but allows only the suites in
                // CIPHER_SUITES.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .cipherSuites(CIPHER_SUITES)
                        .build();

                // Copies spec and narrows its versions to TLS 1.0, so the same suites can be
                // offered at that version.
                ConnectionSpec specCompat = new ConnectionSpec.Builder(spec)
                        .tlsVersions(TlsVersion.TLS_1_0)
                        .supportsTlsExtensions(true)
                        .build();

                // OkHttp tries the TLS specs in list order, moving to the next after a handshake
                // failure. Any exception while building the specs is ignored, and the client then
                // keeps OkHttp's default specs.
                builder.connectionSpecs(Util.immutableList(spec, specCompat, ConnectionSpec.CLEARTEXT));
            } catch (Exception ignore) {
            }
        }

        builder.retryOnConnectionFailure(true);
        StringUtils.getUserAgent();
        client = builder.build();
        // Bound to the main looper, so postResponse and postError deliver on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked lazy creation. The forum only matters on the very first call, and the
     * constructor does not read the context.
     */
    public static OkForumHttpUtils getInstance(Context context,
                                               TapatalkForum forum) {
        if (instance == null) {
            synchronized (OkForumHttpUtils.class) {
                if (instance == null) {
                    instance = new OkForumHttpUtils(context, forum);
                }
            }
        }
        return instance;
    }

    public static UploadRequestBuilder newUploadHelper() {
        return new UploadRequestBuilder();
    }


    /**
     * Cancels queued and running calls whose request tag equals the given one. The tag must be
     * non-null, because equals is called on it.
     */
    public void cancelByTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Posts onResponse and then onAfter to the main thread; a null callback drops the result.
     */
    public void postResponse(final Object parseData, final Callback callback) {
        if (null == callback)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(parseData);
                callback.onAfter();
            }
        });
    }

    /**
     * Posts onError and then onAfter to the main thread; a null callback drops the error.
     */
    public void postError(final Call call, final Exception e,
                          final Callback callback) {
        if (null == callback)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }


    /**
     * Same order as postResponse but runs on the current thread; syncExecute uses it.
     */
    public void callResponse(final Object parseData, final Callback callback) {
        if (null == callback)
            return;
        callback.onResponse(parseData);
        callback.onAfter();
    }

    public void callError(final Call call, final Exception e,
                          final Callback callback) {
        if (null == callback)
            return;
        callback.onError(call, e);
        callback.onAfter();
    }


    @Override
    public void execute(RequestCall requestCall, Callback callback) {
        // A null callback becomes Callback.CALLBACK_DEFAULT, so the callback is never null from
        // here on.
        if (callback == null)
            callback = Callback.CALLBACK_DEFAULT;
        final Callback finalCallback = callback;
        Call call = requestCall.getCall();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                postError(call, e, finalCallback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The status is stored first and the body is parsed whatever the code, so a 500
                // with a body goes through parseNetworkResponse just like a 200.
                try {
                    int statusCode = response.code();
                    finalCallback.setStatusCode(statusCode);
                    Object data = finalCallback.parseNetworkResponse(response);
                    if (finalCallback instanceof TkBaseCallback) {
                        // Runs on OkHttp's worker thread before the result is handed to the main
                        // thread.
                        Object parsedData = ((TkBaseCallback) finalCallback).asyncParseData(data);
                        postResponse(parsedData, finalCallback);
                    } else {
                        postResponse(data, finalCallback);
                    }
                } catch (Exception e) {
                    // Any exception from parsing or conversion is posted as onError on the main
                    // thread, with the status code stored on the callback.
                    finalCallback.setStatusCode(response.code());
                    postError(call, e, finalCallback);
                }
            }
        });
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return client;
    }

    @Override
    public void syncExecute(RequestCall syncRequestCall, Callback callback) {
        if (callback == null)
            callback = Callback.CALLBACK_DEFAULT;

        try {
            Response response = syncRequestCall.getCall().execute();
            try {
                Object data = callback.parseNetworkResponse(response);
                if (callback instanceof TkBaseCallback) {
                    Object parsedData = ((TkBaseCallback) callback).asyncParseData(data);
                    callResponse(parsedData, callback);
                } else {
                    callResponse(data, callback);
                }
            } catch (Exception e) {
                callError(syncRequestCall.getCall(), e, callback);
            }
        } catch (Exception e) {
            callError(syncRequestCall.getCall(), e, callback);
        }
    }
}
