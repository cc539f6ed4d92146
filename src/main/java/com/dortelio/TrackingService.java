/*
 * Reports a share event to the server. trackShareEvent packs the device id, a "top" or "bottom"
 * type and the channel into intent extras and starts the service. onHandleIntent reads them back
 * on the service's worker thread, builds the URL and queues a POST whose result is only logged.
 */
package com.dortelio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dortelio.utils.IdUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Sends share tracking events to the server.
 */
public class TrackingService extends IntentService {

    private static final String EXTRA_TYPE = "com.dortelio.extra.type";

    static private String TAG = TrackingService.class.getSimpleName();

    private static final String EXTRA_CHANNEL = "com.dortelio.extra.channel";
    private static final String EXTRA_DEV_ID = "com.dortelio.extra.reg.id";

    public static void trackShareEvent(Context context, boolean top, String channel) {
        Intent intent = new Intent(context, TrackingService.class);

        String deviceId = IdUtils.getDeviceId(context);
        intent.putExtra(EXTRA_DEV_ID, deviceId);
        // The boolean becomes a path segment: true gives "top", false gives "bottom".
        intent.putExtra(EXTRA_TYPE, top ? "top" : "bottom");
        intent.putExtra(EXTRA_CHANNEL, channel);
        context.startService(intent);
    }

    public TrackingService() {
        super("TrackingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An extra missing from the intent comes back as null, and String.format then writes the
        // text "null" into the URL.
        String devId = intent.getStringExtra(EXTRA_DEV_ID);
        String channel = intent.getStringExtra(EXTRA_CHANNEL);
        String type = intent.getStringExtra(EXTRA_TYPE);
        // With devId "abc", type "top" and channel "mail", the path ends in
        // devices/abc/shared/top?channel=mail; values are inserted without URL encoding.
        String url = String.format("https://app.offers-service.example/devices/%s/shared/%s?channel=%s", devId, type, channel);

        Log.i(TAG, " Track share event " + url);

        // The POST goes through the application's queue. The method returns once it is queued, and
        // the result is only logged.
        RequestQueue queue = ((DorteLioApplication) getApplication()).getQueue();

        queue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "Response " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error share event ", error);
                // Failures with no HTTP answer, such as a timeout, leave networkResponse null, so
                // the body is logged only when a response and its data exist.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String responce = new String(error.networkResponse.data);
                    Log.d(TAG, "Error share event " + responce);
                }
            }
        }));

    }
}
