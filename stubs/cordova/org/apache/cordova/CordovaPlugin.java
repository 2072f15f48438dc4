package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for Apache Cordova's CordovaPlugin: created once per CordovaWebView for each
 * &lt;feature&gt; of config.xml, then handed the page's calls through execute.
 */
public class CordovaPlugin {

    protected CordovaWebView webView;

    void initialize(CordovaWebView webView) {
        this.webView = webView;
        pluginInitialize();
    }

    protected void pluginInitialize() {
    }

    /**
     * Returns false for an action the plugin does not have.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
