/*
 * Defines a Volley JSON-object request that swaps the default retry policy for a longer one and
 * logs each URL it is built for.
 */
package com.dortelio.request;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class LongRequest extends JsonObjectRequest {
	public static final float LONG_BACKOFF_MULT = 1f;
	public static final int LONG_MAX_RETRIES = 3;
	public static final int LONG_TIMEOUT_MS = 20000;

	private DefaultRetryPolicy retryPolicy;

	public LongRequest(String url,
			JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
		// Volley adds timeout × multiplier to the timeout after each retry, so 20000 ms, 3 retries
		// and multiplier 1 give attempts that time out at 20, 40, 80 and 160 s.
		retryPolicy = new DefaultRetryPolicy(LONG_TIMEOUT_MS, LONG_MAX_RETRIES, LONG_BACKOFF_MULT);
		setRetryPolicy(retryPolicy);
		Log.d("LongRequest", "Process url " + url);
	}
}
