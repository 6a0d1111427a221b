/*
 * Builds the parameter map for app service requests. create starts an empty map, and chained calls
 * add device, locale, timezone and, optionally, user id and token entries. toMap or toBasicMap
 * then adds the app identity fields and returns the map. A key written twice keeps its later
 * value.
 */
package com.syledor.tapatalkpro.net;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.HashMap;
import java.util.TimeZone;

public class RequestParamsBuilder {
	private HashMap<String, Object> params = null;
	private Context context = null;

	private RequestParamsBuilder() {
	}

	public static RequestParamsBuilder create(Context context) {
		RequestParamsBuilder request = new RequestParamsBuilder();
		request.context = context;
		request.params = new HashMap<>();
		return request;
	}

	/**
	 * Shared by the with... methods. Unlike addDefaultParams, it leaves out app_type, language and
	 * build_time, and it takes the country from StringUtils.
	 */
	private RequestParamsBuilder addCommonParams(boolean containsAuId, boolean containsToken) {
		params.put("device_type", StringUtils.getDeviceType());
		params.put("device_id", StringUtils.encode(StringUtils.getDeviceId(context)));
		params.put("locale", StringUtils.getLocale(context));
		params.put("country", StringUtils.getCountry(context));
		// The raw offset in milliseconds becomes seconds; for example, UTC+8 gives 28800000 / 1000
		// = 28800. Daylight saving is not included.
		params.put("timezone", TimeZone.getDefault().getRawOffset() / 1000);
		int auId = UserSession.getInstance().getAuId();
		// au_id is added only when requested and the session id is not -1. The token is added only
		// when requested and non-empty.
		if (containsAuId && auId != -1) {
			params.put("au_id", auId);
		}
		String token = UserSession.getInstance().getToken();
		if (containsToken && !StringUtils.isEmpty(token)) {
			params.put("token", token);
		}
		return this;
	}

	public RequestParamsBuilder addParam(String key, String value) {
		params.put(key, value);
		return this;
	}

	public RequestParamsBuilder addDefaultParams(boolean containsAuId, boolean containsToken) {
		params.put("app_type", "android");
		params.put("device_type", StringUtils.getDeviceType());
		params.put("device_id", StringUtils.encode(StringUtils.getDeviceId(context)));
		params.put("language", StringUtils.getLanguage(context));
		params.put("locale", StringUtils.getLocale(context));
		// The country here comes from the current configuration locale.
		params.put("country", context.getResources().getConfiguration().locale.getCountry());
		params.put("timezone", TimeZone.getDefault().getRawOffset() / 1000);
		params.put("build_time", "1583409076");
		int auId = UserSession.getInstance().getAuId();
		if (containsAuId && auId != -1) {
			params.put("au_id", auId);
		}
		String token = UserSession.getInstance().getToken();
		if (containsToken && !StringUtils.isEmpty(token)) {
			params.put("token", token);
		}
		return this;
	}

	/**
	 * Returns the builder's own map, not a copy, so later calls on the builder change the map the
	 * caller holds. Both finishers call prepareAppInfo first, and only toMap adds app_key.
	 */
	public HashMap<String, Object> toMap() {
		StringUtils.prepareAppInfo();
		params.put("app_id", "YOUR_APP_ID");
		params.put("app_key", "YOUR_APP_KEY");
		params.put("version", 30550009);
		return params;
	}

	public HashMap<String, Object> toBasicMap() {
		StringUtils.prepareAppInfo();
		params.put("app_id", "YOUR_APP_ID");
		params.put("version", 30550009);
		return params;
	}

	public RequestParamsBuilder withUserAndToken() {
		addCommonParams(true, true);
		return this;
	}

	public RequestParamsBuilder withoutUser() {
		addCommonParams(false, false);
		return this;
	}

	public RequestParamsBuilder withUser() {
		addCommonParams(true, false);
		return this;
	}

	/**
	 * Adds only au_id, without any of the device fields.
	 */
	public RequestParamsBuilder withAuId() {
		int auId = UserSession.getInstance().getAuId();
		if (auId != -1) {
			params.put("au_id", auId);
		}
		return this;
	}

	public RequestParamsBuilder withToken() {
		String token = UserSession.getInstance().getToken();
		if (!StringUtils.isEmpty(token)) {
			params.put("token", token);
		}
		return this;
	}
}
