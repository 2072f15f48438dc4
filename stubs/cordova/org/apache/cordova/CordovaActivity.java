package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Apache Cordova's CordovaActivity (the served Cordova is built on AndroidX, which
 * clashes with the support library here). onCreate reads res/xml/config.xml: launchUrl from
 * &lt;content src&gt; (relative to assets/www) and the plugins from &lt;feature&gt;. loadUrl creates the one
 * static appView on first use. Unlike Cordova it never sets the content view: the app lays
 * appView.getView() into its own layout.
 */
public class CordovaActivity extends Activity {

    public static CordovaWebView appView;
    protected String launchUrl;
    private final Map<String, String> pluginClasses = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfig();
    }

    public void loadUrl(String url) {
        if (appView == null) {
            appView = new CordovaWebView(this, pluginClasses);
        }
        appView.loadUrl(url);
    }

    private void loadConfig() {
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        try (XmlResourceParser parser = getResources().getXml(id)) {
            String feature = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "content":
                        String src = parser.getAttributeValue(null, "src");
                        launchUrl = src.contains(":") ? src : "file:///android_asset/www/" + src;
                        break;
                    case "feature":
                        feature = parser.getAttributeValue(null, "name");
                        break;
                    case "param":
                        if ("android-package".equals(parser.getAttributeValue(null, "name"))) {
                            pluginClasses.put(feature, parser.getAttributeValue(null, "value"));
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/config.xml could not be read", e);
        }
    }
}
