/*
 * Lets Volley's HurlStack send its requests through OkHttp: HurlStack gets its connections from
 * createConnection, and this stack answers with an HttpURLConnection opened by one shared
 * OkHttpClient.
 */
package com.dortelio.utils;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley HurlStack whose connections are opened by OkHttp.
 */
public class OkHttpStack extends HurlStack {

    private final OkUrlFactory factory;

    public OkHttpStack() {
        factory = new OkUrlFactory(new OkHttpClient());
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return factory.open(url);
    }
}
