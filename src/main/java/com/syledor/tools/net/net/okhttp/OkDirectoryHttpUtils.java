/*
 * Runs directory-service requests on one shared OkHttpClient and hands the results to zhy okhttp
 * callbacks. execute enqueues the call and parses the body on OkHttp's worker thread, with
 * TkBaseCallback.asyncParseData as an extra conversion step. It then posts onResponse or onError,
 * each followed by onAfter, to the main looper; syncExecute does the same on the caller's thread.
 * Status codes from 400 to 599 never reach parsing and are reported as errors. A system property
 * can send every request to another host.
 */
package com.syledor.tools.net.net.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.uploadservice.UploadRequestBuilder;
import com.zhy.http.okhttp.HttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.TkBaseCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkDirectoryHttpUtils implements HttpUtils {

	/**
	 * The system property that, when set to a base URL, points the service client at that host.
	 */
	public static final String SERVICE_HOST_PROPERTY = "app.service.host";

	private static OkDirectoryHttpUtils instance;
	private Handler mainHandler;
	private OkHttpClient client;

	private OkDirectoryHttpUtils(Context context) {

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.retryOnConnectionFailure(true);
		// For runs and tests: the system property app.service.host (e.g. http://127.0.0.1:8080)
		// sends every service request to that scheme, host and port, keeping path and query.
		final HttpUrl serviceHost = HttpUrl.parse(System.getProperty(SERVICE_HOST_PROPERTY, ""));
		if (serviceHost != null) {
			builder.addInterceptor(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					Request request = chain.request();
					HttpUrl url = request.url().newBuilder().scheme(serviceHost.scheme())
							.host(serviceHost.host()).port(serviceHost.port()).build();
					return chain.proceed(request.newBuilder().url(url).build());
				}
			});
		}
		StringUtils.getUserAgent();
		client = builder.build();
		// Bound to the main looper, so postResponse and postError run callbacks on the UI thread
		// whichever thread the response arrives on.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Double-checked lazy creation: the first call builds the instance and later calls return it.
	 * The constructor does not read the context argument.
	 */
	public static OkDirectoryHttpUtils getInstance(Context context) {
		if (instance == null) {
			synchronized (OkDirectoryHttpUtils.class) {
				if (instance == null) {
					instance = new OkDirectoryHttpUtils(context);
				}
			}
		}
		return instance;
	}

	public static UploadRequestBuilder newUploadHelper() {
		return new UploadRequestBuilder();
	}


	/**
	 * Walks both the queued and the running calls of the dispatcher and cancels those whose
	 * request tag equals the given one. The tag must not be null, because equals is called on it.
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
	 * The callback runs later on the main thread, with onResponse before onAfter. A null callback
	 * drops the result.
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
	 * Same order as postResponse, but it runs directly on the current thread; syncExecute uses it.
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
		if (callback == null)
			callback = Callback.CALLBACK_DEFAULT;
		final Callback finalCallback = callback;
		Call call = requestCall.getCall();
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				postError(call, e, finalCallback);
			}

			@Override
			public void onResponse(final Call call, final Response response) {
				// The status code is stored before the range check, so onError can read it as
				// well.
				finalCallback.setStatusCode(response.code());
				// Example: a 404 closes the body unread and reports a RuntimeException, while a
				// 200, 204 or 304 goes on to parseNetworkResponse.
				if (response.code() >= 400 && response.code() <= 599) {
					response.body().close();
					postError(call, new RuntimeException("StatusCode Non-200"), finalCallback);
					return;
				}

				try {
					Object data = finalCallback.parseNetworkResponse(response);
					if (finalCallback instanceof TkBaseCallback) {
						// Runs on OkHttp's worker thread, so the conversion work is finished
						// before the result is posted to the main thread.
						Object parsedData = ((TkBaseCallback) finalCallback).asyncParseData(data);
						postResponse(parsedData, finalCallback);
					} else {
						postResponse(data, finalCallback);
					}
				} catch (Exception e) {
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
			callback.setStatusCode(response.code());
			if (response.code() >= 400 && response.code() <= 599) {
				response.body().close();
				callError(syncRequestCall.getCall(), new RuntimeException("StatusCode Non-200"), callback);
				return;
			}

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
