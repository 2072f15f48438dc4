/*
 * Bridges the web page and the native command handlers in both directions. execute stores the
 * page's callback under its id and posts the command, and handleEvent later answers the stored
 * callback. handleEvent also pushes unsolicited events into the page. The callbacks map is the
 * only state the two paths share, keyed by the Cordova callback id.
 */
package com.honeywell.platform.connector;

import android.os.Bundle;

import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import com.honeywell.mobile.platform.base.util.AppLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Cordova plugin ("HPlus" in res/xml/config.xml) between the web page and the connectors. The
 * page's "sendCommand" with args [name, argument] is posted as a "js_cmd_event"; a
 * "send_cmmd_result" answers that command's callback, and a "plugin_event_bus" is fired in the
 * page as a document event named by its "message".
 */
public class HPlusPlugin extends CordovaPlugin {

    /**
     * Written by execute and read or removed by handleEvent, which may run on other threads. An
     * entry lives until a result without keepCallback arrives.
     */
    private final Map<String, CallbackContext> callbacks = new ConcurrentHashMap<>();

    @Override
    protected void pluginInitialize() {
        // Registering at initialization is what lets handleEvent below receive PlatformEvents;
        // without it no command result reaches the page.
        ActivityLifecycleHelper.register(this);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (!"sendCommand".equals(action)) {
            // Returning false makes Cordova report an invalid action to the page.
            return false;
        }
        // Stored first: a connector may answer before postMessage returns.
        callbacks.put(callbackContext.getCallbackId(), callbackContext);
        Bundle bundle = new Bundle();
        // The whole argument array goes as JSON text, for example ["cmd_router",{"method":"POP"}].
        bundle.putString("command_param", args.toString());
        bundle.putString("callback_id", callbackContext.getCallbackId());
        ActivityLifecycleHelper.postMessage("js_cmd_event", bundle);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEvent(PlatformEvent event) {
        Bundle bundle = event.getBundle();
        if ("send_cmmd_result".equals(event.getEventName())) {
            boolean keepCallback = bundle.getBoolean("keepCallback");
            String callbackId = bundle.getString("callback_id");
            // When keepCallback is true, get leaves the entry for later results; otherwise remove
            // frees it with this last result. An unknown or already finished id gives null, and
            // the result is dropped.
            CallbackContext callbackContext = keepCallback ? callbacks.get(callbackId) : callbacks.remove(callbackId);
            if (callbackContext == null) {
                return;
            }
            // A missing "request_result" reads as false, so the page gets ERROR.
            PluginResult.Status status = bundle.getBoolean("request_result") ? PluginResult.Status.OK : PluginResult.Status.ERROR;
            String data = bundle.getString("request_result_data");
            try {
                // The data must be a JSON object's text. When it is null, a result with no message
                // is sent; text that is not an object is logged and nothing is sent.
                PluginResult result = data == null ? new PluginResult(status) : new PluginResult(status, new JSONObject(data));
                result.setKeepCallback(keepCallback);
                callbackContext.sendPluginResult(result);
            } catch (JSONException e) {
                AppLogger.logErrorMessage("HPlusPlugin", "send_cmmd_result", e);
            }
        } else if ("plugin_event_bus".equals(event.getEventName())) {
            // The message is quoted as the event name and the value is inserted unquoted, so it
            // must already be script text such as a JSON object, giving
            // cordova.fireDocumentEvent('sbc_router',{...}).
            webView.sendJavascript("cordova.fireDocumentEvent('" + bundle.getString("message") + "',"
                    + bundle.getString("plugin_event_bus_value") + ")");
        }
    }
}
