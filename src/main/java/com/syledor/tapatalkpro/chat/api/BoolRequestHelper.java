/*
 * Sends a request to a given URL through NetworkClient and reduces the reply to a boolean. The
 * result is true when ApiResponse.parse yields a response whose status is OK, and false otherwise.
 * Both public methods follow this same flow.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

public class BoolRequestHelper {

    private Context context;

    public interface BoolCallback {
        public void onResult(boolean result);
    }

    public BoolRequestHelper(Context context) {
        this.context = context;
    }

	/**
	 * The reply is parsed inside onSuccess. The callback is called without a null check, so it
	 * must be non-null.
	 */
	public void checkAction(String url, final BoolCallback callback) {
		NetworkClient client = new NetworkClient(context);
		client.request(url, new NetworkClient.ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				ApiResponse apiResponse = ApiResponse.parse(result);
				if (apiResponse != null && apiResponse.isStatusOk()){
					callback.onResult(true);
				}else{
					callback.onResult(false);
				}

			}
		});
	}

	/**
	 * Follows the same flow as checkAction: a null parse result or a non-OK status reports false
	 * to a callback that must be non-null.
	 */
	public void checkActionAlt(String url, final BoolCallback callback) {
		NetworkClient client = new NetworkClient(context);
		client.request(url, new NetworkClient.ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				ApiResponse apiResponse = ApiResponse.parse(result);
				if (apiResponse != null && apiResponse.isStatusOk()){
					callback.onResult(true);
				}else{
					callback.onResult(false);
				}
			}
		});
	}

}
