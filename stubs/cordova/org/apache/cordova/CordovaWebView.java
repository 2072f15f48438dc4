package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

/**
 * Stand-in for Apache Cordova's CordovaWebView: a real android.webkit.WebView plus the bridge
 * between the page and the plugins. The page calls exec (the "_cordovaNative" JavaScript
 * interface, as its cordova.exec would); plugins answer through sendPluginResult or
 * sendJavascript, which run cordova.callbackFromNative / the given script in the page. Everything
 * sent to the page is also kept, in order, in getSentToPage().
 */
public class CordovaWebView {

    private final WebView webView;
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();
    private final List<String> sentToPage = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final AtomicInteger callbackCount = new AtomicInteger();

    public CordovaWebView(Context context, Map<String, String> pluginClasses) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "_cordovaNative");
        for (Map.Entry<String, String> entry : pluginClasses.entrySet()) {
            try {
                CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.getValue()).newInstance();
                plugin.initialize(this);
                plugins.put(entry.getKey(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + entry.getValue(), e);
            }
        }
    }

    public View getView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Runs the action of the plugin named service with the JSON array argsJson and returns the
     * callback id its answers go to. An unknown plugin or action is answered with an error.
     */
    @JavascriptInterface
    public String exec(String service, String action, String argsJson) throws Exception {
        String callbackId = service + callbackCount.incrementAndGet();
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null || !plugin.execute(action, new JSONArray(argsJson), callbackContext)) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
        return callbackId;
    }

    public void sendPluginResult(PluginResult result, String callbackId) {
        sendJavascript("cordova.callbackFromNative('" + callbackId + "'," + (result.getStatus() == PluginResult.Status.OK)
                + ",[" + (result.getMessage() == null ? "" : result.getMessage()) + "]," + result.getKeepCallback() + ")");
    }

    /**
     * Runs script in the page on the main thread.
     */
    public void sendJavascript(final String script) {
        sentToPage.add(script);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    public List<String> getSentToPage() {
        return sentToPage;
    }
}
