/*
 * Handles H5_HTTP_REQUEST events from the event bus. Each one runs one blocking HTTP call and is
 * answered with a send_cmmd_result message. register must be called so the single shared instance
 * receives events. An exception while parsing, building or sending still posts an answer, with
 * request_result false and code -1.
 */
package com.honeywell.mobile.platform.http;

import android.os.Bundle;

import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import com.honeywell.mobile.platform.base.util.AppLogger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Makes the web page's API requests ("H5_HTTP_REQUEST") with HttpConfig's client and answers
 * through the request's callbackId. requestData is {"api", "method" (GET by default), "data"};
 * the answer is {"code": HTTP status, "data": the body text}. A relative api is
 * resolved against the system property "api.base.url".
 */
public class H5HttpRequestHandler {

    /**
     * One instance serves every request; register subscribes it.
     */
    private static final H5HttpRequestHandler instance = new H5HttpRequestHandler();

    public static void register() {
        ActivityLifecycleHelper.register(instance);
    }

    /**
     * ASYNC delivery runs this on a background thread, so the blocking execute() does not hold up
     * the thread that posted the event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void handleEvent(PlatformEvent event) {
        // Other event names share this subscriber and are ignored here.
        if (!"H5_HTTP_REQUEST".equals(event.getEventName())) {
            return;
        }
        Bundle bundle = event.getBundle();
        // callbackId is read before the try block, so it is available for the answer even if the
        // request fails.
        String callbackId = (String) bundle.getSerializable("callbackId");
        JSONObject result = new JSONObject();
        boolean success = false;
        try {
            JSONObject requestData = new JSONObject((String) bundle.getSerializable("requestData"));
            String url = bundle.getString("requestUrl");
            // A relative path such as "/users" gets the base URL in front. Without the property,
            // the path stays relative.
            if (!url.startsWith("http")) {
                url = System.getProperty("api.base.url", "") + url;
            }
            // The method is upper-cased, so "post" becomes "POST" and "get" counts as GET.
            String method = requestData.optString("method", "GET").toUpperCase();
            // GET has no body. Any other method sends data as JSON text, and a missing data key
            // becomes the text "null".
            RequestBody body = "GET".equals(method) ? null : RequestBody.create(
                    MediaType.parse("application/json"), String.valueOf(requestData.opt("data")));
            Request request = new Request.Builder().url(url).method(method, body).build();
            // try-with-resources closes the response and its body.
            try (Response response = HttpConfig.getClient().newCall(request).execute()) {
                // The body is read regardless of status, so error responses also return their text
                // to the page.
                String text = response.body().string();
                // success is true only for 2xx statuses.
                success = response.isSuccessful();
                result.put("code", response.code());
                result.put("data", text);
            }
        } catch (Exception e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "H5HttpRequestHandler", e.toString());
            try {
                // -1 marks a failure with no HTTP status; data is left out.
                result.put("code", -1);
            } catch (Exception ignored) {
            }
        }
        Bundle answer = new Bundle();
        // The answer uses different key names from the incoming bundle.
        answer.putString("callback_id", callbackId);
        answer.putBoolean("request_result", success);
        answer.putString("request_result_data", result.toString());
        ActivityLifecycleHelper.postMessage("send_cmmd_result", answer);
    }
}
