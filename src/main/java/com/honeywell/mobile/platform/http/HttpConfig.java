package com.honeywell.mobile.platform.http;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Holds the interceptors the app sets at start and the OkHttp client built with them.
 */
public class HttpConfig {

    private static Interceptor networkInterceptor;
    private static Interceptor interceptor;
    private static OkHttpClient client;

    /**
     * Runs on each request as it goes to the network.
     */
    public static synchronized void setNetworkInterceptor(Interceptor networkInterceptor) {
        HttpConfig.networkInterceptor = networkInterceptor;
        client = null;
    }

    /**
     * Runs once around each call, seeing the final response.
     */
    public static synchronized void setInterceptor(Interceptor interceptor) {
        HttpConfig.interceptor = interceptor;
        client = null;
    }

    /**
     * The client is rebuilt after an interceptor changes.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (interceptor != null) {
                builder.addInterceptor(interceptor);
            }
            if (networkInterceptor != null) {
                builder.addNetworkInterceptor(networkInterceptor);
            }
            client = builder.build();
        }
        return client;
    }
}
