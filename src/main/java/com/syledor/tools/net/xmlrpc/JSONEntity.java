/*
 * Wraps a JSONObject's text as an HTTP string entity that always reports Content-Type
 * application/json, with no charset parameter, whatever charset encoded the body. The two-argument
 * form also sets Content-Encoding to that charset.
 */
package com.syledor.tools.net.xmlrpc;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

class JSONEntity extends StringEntity {
	
	public JSONEntity(JSONObject json) throws UnsupportedEncodingException {
		super(json.toString(), "UTF-8");
	}

	public JSONEntity(JSONObject json, String charset) throws UnsupportedEncodingException {
		super(json.toString(), charset);
		this.setContentEncoding(charset);
	}
	
	@Override
	public Header getContentType() {
		return (new BasicHeader("Content-Type", "application/json"));
	}
}
