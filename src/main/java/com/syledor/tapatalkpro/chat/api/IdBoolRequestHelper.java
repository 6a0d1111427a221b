/*
 * Reports whether a request came back with an OK ApiResponse status as a boolean. The URL is
 * either sent as given, or first rebuilt by ServiceUrls.updateRoomUrl with an id. A reply that
 * fails to parse counts as false.
 */
package com.syledor.tapatalkpro.chat.api;

import android.content.Context;

import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

public class IdBoolRequestHelper {
	private Context context;
	
	public interface IdBoolCallback {
		void onResult(boolean hasAction); 
	}
	
	public IdBoolRequestHelper(Context context) {
		this.context = context;
	}

	public void checkActionWithId(String url, int id, final IdBoolCallback callback) {
		// Without a context no NetworkClient can be built, so the call returns before any request
		// and the callback never fires.
		if (context == null) return;
		// ServiceUrls.updateRoomUrl receives the base url, the fixed value 7 and the caller's id.
		String u = ServiceUrls.updateRoomUrl(url, 7, id);
		NetworkClient client = new NetworkClient(context);
		client.request(u, new NetworkClient.ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				// A null callback still lets the request go out; only the result is dropped.
				if (callback == null) return;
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
	 * Sends url unchanged and has no context guard.
	 */
	public void checkActionById(String url, final IdBoolCallback callback) {
		NetworkClient client = new NetworkClient(context);
		client.request(url, new NetworkClient.ResponseCallback() {
			@Override
			public void onSuccess(Object result) {
				if (callback == null) return;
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
