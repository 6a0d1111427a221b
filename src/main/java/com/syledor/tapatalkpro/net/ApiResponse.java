/*
 * Turns a JSON reply, given as text or as a JSONObject, into a read-only result holding a status
 * flag, a code, message texts and a "data" payload that is read as either an object or an array.
 * The constructor is private, so parse is the only way to build one. isOk is the null-safe check
 * to make before reading the data.
 */
package com.syledor.tapatalkpro.net;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResponse {
	private boolean success;
	private String description;
	private String detail;
	private String server;
	private int code = 0;
	private JSONObject dataObject;
	private JSONArray dataArray;

	/**
	 * True only for a non-null response whose status is true and whose data was read as an object
	 * or an array.
	 */
	public static boolean isOk(ApiResponse r) {
		return r != null && r.success && (r.dataObject != null || r.dataArray != null);
	}

	/**
	 * Returns null for null input, for text that does not parse and for any other type. Errors
	 * while reading fields are swallowed, so a partly filled response can still come back.
	 */
	public static ApiResponse parse(Object arg) {
		if (arg == null) {
			return null;
		}
		JSONObject root = null;
		if (arg instanceof String) {
			try {
				root = new JSONObject((String) arg);
			} catch (Exception e) {
				return null;
			}
		} else if (arg instanceof JSONObject) {
			root = (JSONObject) arg;
		} else {
			return null;
		}
		ApiResponse r = new ApiResponse();
		JsonConfigReader cr = new JsonConfigReader(root);
		try {
			r.success = cr.getBoolean("status", JsonConfigReader.defaultBoolean);
			r.code = cr.getInt("code", JsonConfigReader.defaultInt);
			r.description = cr.getString("description", "");
			// An empty description falls back to the detail text, so description carries a message
			// whenever either key has one.
			if (StringUtils.isEmpty((CharSequence) r.description)) {
				r.description = cr.getString("detail", "");
			}
			r.detail = cr.getString("detail", "");
			r.server = cr.getString("server", "");
			// The raw value is checked here. Anything that is not an object goes to the array path
			// with its default. A missing key makes get throw, which leaves both data fields null.
			if (root.get("data") instanceof JSONObject) {
				r.dataObject = cr.getJSONObject("data");
			} else {
				r.dataArray = cr.getJSONArray("data", JsonConfigReader.defaultArray);
			}
		} catch (Exception e) {
		}
		return r;
	}

	private ApiResponse() {
	}

	public JSONObject getDataObject() {
		return dataObject;
	}

	public String getDescription() {
		return description;
	}

	public int getCode() {
		// Only the last four decimal digits are exposed; for example, a stored 120404 gives 404.
		return code % 10000;
	}

	public String getDetail() {
		return detail;
	}

	public JSONArray getDataArray() {
		return dataArray;
	}

	public String getServer() {
		return server;
	}

	public boolean isStatusOk() {
		return success;
	}

	@Override
	public String toString() {
		String str;
		if (dataObject == null && dataArray == null) {
			return "NULL";
		}
		str = code + " , ";
		if (dataObject == null) {
			str += dataArray.toString();
		} else {
			str += dataObject.toString();
		}
		return str;
	}
}
