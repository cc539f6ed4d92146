/*
 * Volley JsonRequest that sends an optional JSON body and parses the answer leniently.
 */
package com.dortelio.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON request whose answer may have no body. An empty body is delivered as an empty JSONObject.
 */
public class VoidRequest extends JsonRequest<JSONObject> {

	public VoidRequest(int method, String url,
			JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// A null JSONObject gives a null body string, so the request is sent without content.
		super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
		Log.d("VoidRequest", "Process url " + url);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, else from the JsonRequest default
			// PROTOCOL_CHARSET.
			String json = response.data == null ? "" : new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			// A body of only whitespace counts as empty too. Text that is not JSON becomes a
			// ParseError for the error listener.
			JSONObject result = json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
			// The cache headers are parsed so that Volley can cache the answer.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
