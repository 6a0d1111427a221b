/*
 * Wraps one NetworkClient request and reports a boolean to a listener. The result is true only
 * when the reply parses to an ApiResponse whose status is OK.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;

public class ListenerBoolRequestHelper {

	public interface ListenerBoolCallback {
		public void onResult(boolean result);
	}

	private Context context;
	
	public ListenerBoolRequestHelper(Context context) {
		this.context = context;
	}

	/**
	 * A null parse result counts as false. The callback is called without a null check, so it must
	 * be non-null.
	 */
	public void checkListenerAction(String url, final ListenerBoolCallback callback) {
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
