package com.syledor.tools.json;

import android.content.Context;

import com.syledor.tapatalkpro.api.ForumTask;
import com.syledor.tools.net.net.okhttp.OkTkAjaxAction;

import java.util.HashMap;
import java.util.Map.Entry;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkClient {
   
    private OkTkAjaxAction ajaxAction;

    public NetworkClient(Context context) {
        this.ajaxAction = new OkTkAjaxAction(context);
    }

    public void setTimeout(long time) {
        if (ajaxAction != null) {
            ajaxAction.setTimeout(time);
        }
    }

    public void getArray(String url, final ResponseCallback<JSONArray> callback) {
    	ajaxAction.getArray(url, callback);
    }
    
    public void getObject(String url, final ResponseCallback<JSONObject> callback) {
    	ajaxAction.getObject(url, callback);
    }

    /**
     * Sends the same request as getObject.
     */
    public void fetchObject(String url, final ResponseCallback<JSONObject> callback) {
        ajaxAction.getObject(url, callback);
    }

    /**
     * Posts the parameters after converting their values to strings;
     * entries whose value cannot be converted are skipped.
     */
    public void postObject(String url, HashMap<String, ?> params, final ResponseCallback<JSONObject> callback) {
    	HashMap<String, String> strParams = new HashMap<String, String>();
    	if (params != null) {
    		for (Entry<String, ?> e : params.entrySet()) {
    			try {
    				// A null value throws here and is dropped, so {a=1, b=null} sends only a="1".
    				strParams.put(e.getKey(), e.getValue().toString());
    			} catch (Exception ex) {
    			}
    		}
    	}
    	
    	ajaxAction.postObject(url, strParams, callback);
    }

    public void syncGetArray(String url, final ResponseCallback<JSONArray> callback) {
        ajaxAction.syncGetArray(url, callback);
    }

    public void syncGetObject(String url, final ResponseCallback<JSONObject> callback) {
        ajaxAction.syncGetObject(url, callback);
    }

    /**
     * Posts the parameters after converting their values to strings;
     * entries whose value cannot be converted are skipped.
     */
    public void syncPostObject(String url, HashMap<String, ?> params, final ResponseCallback<JSONObject> callback) {
        HashMap<String, String> strParams = new HashMap<String, String>();
        if (params != null) {
            for (Entry<String, ?> e : params.entrySet()) {
                try {
                    strParams.put(e.getKey(), e.getValue().toString());
                } catch (Exception ex) {
                }
            }
        }

        // Same conversion as postObject, but the call is made through the synchronous method.
        ajaxAction.syncPostObject(url, strParams, callback);
    }

    public void deleteObject(String url, final ResponseCallback<Object> callback) {
        ajaxAction.deleteObject(url, callback);
    }

    /**
     * GET whose reply is a JSON object; the callback gets what its convert makes of it.
     */
    public void get(String url, final ResponseCallback callback) {
        ajaxAction.getObject(url, callback);
    }

    /**
     * The same as get.
     */
    public void getJson(String url, final ResponseCallback callback) {
        ajaxAction.getObject(url, callback);
    }

    /**
     * The same as get.
     */
    public void fetch(String url, final ResponseCallback callback) {
        ajaxAction.getObject(url, callback);
    }

    /**
     * The same as get.
     */
    public void request(String url, final ResponseCallback callback) {
        ajaxAction.getObject(url, callback);
    }

    /**
     * The same as get.
     */
    public void requestAsync(String url, final ResponseCallback callback) {
        ajaxAction.getObject(url, callback);
    }

    /**
     * A form POST with no params.
     */
    public void post(String url, final ResponseCallback callback) {
        postObject(url, null, callback);
    }

    /**
     * A form POST, with the values converted as in postObject.
     */
    public void post(String url, HashMap<String, ?> params, final ResponseCallback callback) {
        postObject(url, params, callback);
    }

    /**
     * The same as post.
     */
    public void request(String url, HashMap<String, ?> params, final ResponseCallback callback) {
        postObject(url, params, callback);
    }

    /**
     * The same as post.
     */
    public void requestAsync(String url, HashMap<String, ?> params, final ResponseCallback callback) {
        postObject(url, params, callback);
    }

    /**
     * The same as post.
     */
    public void ajaxAction(String url, HashMap<String, ?> params, final ResponseCallback callback) {
        postObject(url, params, callback);
    }

    /**
     * Subclasses only have to implement onSuccess; failures also arrive there.
     */
    public static abstract class ResponseCallback<T> implements ForumTask<T> {
        public abstract void onSuccess(T response);
        public void onFailure(Call call, Exception e) {
            // A failure reaches onSuccess as a null response, so every onSuccess must accept null.
            onSuccess(null);
        }

        @SuppressWarnings("unchecked")
        public T convert(Object data) {
            // An unchecked cast: a wrong type is not caught here but shows up as a
            // ClassCastException where the result is used as T.
            return (T) data;
        }
    }

    public void setDebugMode(boolean debugMode) {
        if (ajaxAction != null) {
            ajaxAction.setHostMappingEnabled(debugMode);
        }
    }
}
