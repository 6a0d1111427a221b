package com.syledor.tools.request;

import android.content.Context;
import android.text.TextUtils;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;

import common.util.text.helper.StringHelper;

import java.util.Locale;
import java.util.TimeZone;

/**
 * @Description Basic URL tools.
 * 基础的URL构造工具。
 */
public class BaseUrls {

	private static String versionParam;
	private static String buildTimeParam;
	
	/**
	 * 构建链接地址，追加必填的通用参数，可以追加userId、token
	 * @param baseUrl 基础链接
	 * @param allowAppendUserId 是否拼接userId
	 * @param allowAppendToken 是否拼接token
	 * @return 拼接完整的链接
	 */
	public static String buildUrl(Context context, String baseUrl, boolean allowAppendUserId, boolean allowAppendToken) {
		baseUrl = appendParam(baseUrl, "app_type=android");
		baseUrl = appendParam(baseUrl, getVersionParam());
		baseUrl = appendParam(baseUrl, appIdParam());
		baseUrl = appendParam(baseUrl, appKeyParam());
		
		if (context == null)
			context = TapatalkApp.getInstance().getApplicationContext();
		
		baseUrl = appendParam(baseUrl, "language=" + StringUtils.getLanguage(context) +
				"&lang=" + StringUtils.getLanguage(context));
		
		baseUrl = appendParam(baseUrl, localeParam(context));
		baseUrl = appendParam(baseUrl, countryParam(context));
		baseUrl = appendParam(baseUrl, timezoneParam());
		
		baseUrl = appendParam(baseUrl, "device_id=" + StringUtils.encodeValue(StringUtils.getDeviceId(context)));
		baseUrl = appendParam(baseUrl, deviceTypeParam(context));

		if (StringUtils.isEmpty((CharSequence)buildTimeParam)) {
			buildTimeParam = StringHelper.concat("build_time=", "1583409076");
		}
		baseUrl = appendParam(baseUrl, buildTimeParam);
		
		if (allowAppendUserId) {
			baseUrl = appendParam(baseUrl, getUserIdParam());
		}
		
		if (allowAppendToken) {
			baseUrl = appendParam(baseUrl, getTokenParam());
		}
		
		return baseUrl;
	}

	/**
	 * 构建链接地址，追加必填的通用参数，可以追加userId、token、appKey
	 * @param baseUrl 基础链接
	 * @param allowAppendUserId 是否拼接userId
	 * @param allowAppendToken 是否拼接token
	 * @param allowAppendAppKey 是否拼接appKey
	 * @return 拼接完整的链接
	 */
	private static String buildUrlFull(Context context, String baseUrl, boolean allowAppendUserId, boolean allowAppendToken,
			boolean allowAppendAppKey) {
		baseUrl = appendParam(baseUrl, getVersionParam());
		if (allowAppendAppKey) {
			baseUrl = appendParam(baseUrl, appIdParam());
			baseUrl = appendParam(baseUrl, appKeyParam());
		}else{
			baseUrl = appendParam(baseUrl, appIdParam());
		}
		baseUrl = appendParam(baseUrl, localeParam(context));
		baseUrl = appendParam(baseUrl, countryParam(context));
		baseUrl = appendParam(baseUrl, timezoneParam());
		
		if (context == null)
			context = TapatalkApp.getInstance().getApplicationContext();
		baseUrl = appendParam(baseUrl, "device_id=" + StringUtils.encodeValue(StringUtils.getDeviceId(context)));
		baseUrl = appendParam(baseUrl, deviceTypeParam(context));

		if (allowAppendUserId) {
			baseUrl = appendParam(baseUrl, getUserIdParam());
		}
		
		if (allowAppendToken) {
			baseUrl = appendParam(baseUrl, getTokenParam());
		}
		
		return baseUrl;
	}
	
	/**
	 * 快速使用该方法，会自动拼接token和userId
	 * @param baseUrl 基础链接
	 * @return 拼接完整的链接
	 */
	public static String buildUrlWithDefaults(Context context, String baseUrl) {
		return buildAuthUrl(context, baseUrl, true, true);
	}
	
	private static String buildAuthUrl(Context context, String baseUrl, boolean allowAppendUserId, boolean allowAppendToken) {
		return buildUrlFull(context, baseUrl, allowAppendUserId, allowAppendToken, true);
	}
	
	/**
	 * 基础URL，拼接userId,version,locale等参数，但不拼接token和appKey
	 * 
	 * @param baseUrl 基础链接
	 * @return 拼接完整的链接
	 */
	public static String buildUrlBasic(Context context, String baseUrl) {
		return buildUrlFull(context, baseUrl, true, false, false);
	}
	
	/**
	 * 简洁的URL，拼接version,locale和appKey等参数，不拼接userId和token
	 * @param baseUrl 基础链接
	 * @return 拼接完整的链接
	 */
	public static String buildUrlPlain(Context context, String baseUrl) {
		return buildAuthUrl(context, baseUrl, false, false);
	}

	/**
	 * 追加参数。如果参数值为空，则不追加。
	 * 在构建链接时使用。
	 * 
	 * @param baseUrl 被追加参数的链接
	 * @param param 参数 key=value
	 * @return
	 */
	public static String appendParam(String baseUrl, String param) {
		if (TextUtils.isEmpty(param))
			return baseUrl;

		StringBuilder urlBuilder = new StringBuilder(baseUrl);
		if (baseUrl.contains("?")) {
			urlBuilder.append("&");
		} else {
			urlBuilder.append("?");
		}

		urlBuilder.append(param);
		
		return urlBuilder.toString();
	}
	
	/**
	 * 如果参数值都没有，则不会追加，但追加不做合法性校验
	 * @param baseUrl 被追加参数的链接
	 * @param params 待拼接的一个或多个参数
	 * @return
	 */
	public static String appendParams(String baseUrl, String... params) {
		if (StringUtils.isEmpty((CharSequence)baseUrl) || (params.length == 0))
			return baseUrl;
		
		StringBuilder urlBuilder = new StringBuilder(baseUrl);
		boolean nextFlag = false;
		for (String param : params) {
			if (!StringUtils.isEmpty((CharSequence)param)) {
					if (nextFlag) {
						urlBuilder.append("&");
					} else {
						nextFlag = true;
						urlBuilder.append(baseUrl.contains("?") ?"&" :"?");
					}
					urlBuilder.append(param);
			}
		}
		
		return urlBuilder.toString();
	}
	
	/******************独立的拼接参数******************/
	public static String appKeyParam() {
		StringUtils.loadAppConfig();
		return "app_key=" + "YOUR_APP_KEY";
	}
	
	public static String appIdParam() {
		StringUtils.loadAppConfig();
		return "app_id=" + "YOUR_APP_ID";
	}
	
	public static String appKeyAndIdParams() {
		return appKeyParam() + "&" + appIdParam();
	}

	private static String countryParam(Context context) {
		if (context == null)
			context = TapatalkApp.getInstance().getApplicationContext();

		Locale locale = context.getResources().getConfiguration().locale;
		StringBuilder builder = new StringBuilder();
		String country = "";
		if (locale != null) {
			builder.append("country=");
			country = locale.getCountry();
		}

		builder.append(country);
		return builder.toString();
	}

	private static String timezoneParam() {
		return "timezone=" + (TimeZone.getDefault().getRawOffset() / 1000);
	}

	private static String getVersionParam() {
		if (StringUtils.isEmpty((CharSequence)versionParam)) {
			versionParam = new StringBuilder().append("version=").append(30550009).toString();
		}
		return versionParam;
	}

	private static String getUserIdParam() {
		UserSession userSession = UserSession.getInstance();
		StringBuilder builder = new StringBuilder();
		if (userSession.getAuId() != -1 && userSession.getToken() != null) {
			builder.append("au_id=");
			builder.append(userSession.getAuId());
		}
		return builder.toString();
	}

	private static String getTokenParam() {
		UserSession userSession = UserSession.getInstance();
		StringBuilder builder = new StringBuilder();
		if (userSession.getAuId() != -1 && userSession.getToken() != null) {
			builder.append("token=");
			builder.append(userSession.getToken());
		}
		return builder.toString();
	}
	
	private static String localeParam(Context context) {
		if (context == null)
			context = TapatalkApp.getInstance().getApplicationContext();
		
		return StringHelper.newBuilder("locale=").append(StringUtils.getLocale(context)).toString();
	}
	
	private static String deviceTypeParam(Context context) {
		if (context == null)
			context = TapatalkApp.getInstance().getApplicationContext();
		
		return StringHelper.newBuilder("device_type=").append(StringUtils.getDeviceType()).toString();
	}
	

	/**
	 * Generates complete URLs while maintaining the following requirements:
	 * 1. Must contain version and locale information
	 * 2. Optional userId and token inclusion
	 * 3. appId is mandatory, appKey is optional
	 */
	public static class UrlBuilder {
		private String baseUrl;
		private Context context;
		private boolean includeUserId = true;    // User identifier (default enabled)
		private boolean includeToken = true;     // Authentication token (default enabled)
		private boolean includeAppKey = true;    // API credential (default enabled)
		private StringBuilder extraParams;       // Additional optional parameters

		public UrlBuilder(Context context) {
			this.context = context;
			this.extraParams = new StringBuilder();
		}

		/**
		 * Sets the base URL for parameter appending
		 * @param baseUrl The URL to be extended with parameters
		 * @return Builder instance for method chaining
		 */
		public UrlBuilder setBaseUrl(String baseUrl) {
			this.baseUrl = baseUrl;
			return this;
		}

		/**
		 * Appends a custom parameter to the URL
		 * @param key Parameter name (can include or exclude separators)
		 * @param value Parameter value (object will be converted via toString())
		 * @return Builder instance for method chaining
		 *
		 * Formatting rules:
		 * - Automatically adds "&" if missing
		 * - Trims leading "?" if present
		 * - Appends "=" if not ending with it
		 */
		public UrlBuilder addParam(String key, Object value) {
			if (StringUtils.isEmpty((CharSequence) key) || value == null) {
				return this;
			}

			// Add prefix "&" if missing
			if (!key.startsWith("&")) {
				extraParams.append("&");
			}

			// Remove leading "?" if present
			if (key.startsWith("?")) {
				extraParams.append(key.substring(1));
			} else {
				extraParams.append(key);
			}

			// Ensure proper key-value separator
			if (!key.endsWith("=")) {
				extraParams.append("=");
			}

			extraParams.append(StringUtils.encodeValue(String.valueOf(value)));
			return this;
		}

		/**
		 * Constructs the final URL string
		 * @return Formatted URL containing all configured components
		 *
		 * URL Structure:
		 * [baseUrl]?[versionParam]&app_id=[appId][&app_key=[appKey]]&locale=..&country=..&timezone=..
		 * &device_id=..&device_type=..[&userIdParam][&tokenParam][customParams]
		 */
		public String build() {
			StringBuilder urlBuilder = new StringBuilder(baseUrl);
			urlBuilder.append(baseUrl.contains("?") ? "&" : "?");  // Initial query separator

			// Append core parameters (always included)
			urlBuilder.append(getVersionParam())    // Version information
					.append("&app_id=").append("YOUR_APP_ID");  // Mandatory application ID

			// Append optional application credential
			if (includeAppKey) {
				urlBuilder.append("&app_key=").append("YOUR_APP_KEY");
			}

			// Append localization information
			urlBuilder.append("&locale=").append(StringUtils.getLocale(context))
					.append("&").append(countryParam(context))
					.append("&timezone=").append(TimeZone.getDefault().getRawOffset() / 1000)
					.append("&device_id=").append(StringUtils.encodeValue(StringUtils.getDeviceId(context)))
					.append("&device_type=").append(StringUtils.getDeviceType());

			// Append conditional parameters
			if (includeUserId && !TextUtils.isEmpty(getUserIdParam())) {
				urlBuilder.append("&").append(getUserIdParam());  // User identification
			}
			if (includeToken && !TextUtils.isEmpty(getTokenParam())) {
				urlBuilder.append("&").append(getTokenParam());   // Authentication token
			}

			// Append custom parameters
			if (extraParams.length() > 0) {
				urlBuilder.append(extraParams);
			}

			return urlBuilder.toString();
		}
	}

	

}
