package com.dortelio.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Creates a Volley RequestQueue backed by OkHttpStack.
 */
public class AVolley {
    /**
     * Each call creates a new queue whose HTTP requests go through OkHttpStack.
     */
    public static RequestQueue newQueue(Context context) {
        return Volley.newRequestQueue(context, new OkHttpStack());
    }
}
