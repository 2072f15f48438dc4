/*
 * Sets up a test session for the gateway tests. The constructor resets static app state, starts
 * Gateway and fakes a Wi-Fi connection to its SSID. It then connects EnrollmentWifi20Client and
 * waits for the verify success before building a CordovaWebView with the HPlus plugin. send issues
 * cmd_socket_send with msgFlag 1 and waits for its callback, and data unwraps the payload of a
 * successful answer. close disconnects the client and stops Gateway, so a session is constructed,
 * used, then closed.
 */
package com.honeywell.platform.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.ap.EnrollmentWifi20Client;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.platform.connector.HPlusPlugin;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import gateway.Gateway;

/**
 * Test helper: the app connected to a fresh gateway stand-in, and a web page sending its
 * cmd_socket_send commands (msgFlag 1) through the bridge plugin.
 */
public class PageSession {

    private final CordovaWebView page;

    public PageSession() throws Exception {
        // Clears static state an earlier test may leave: current project, debug flag and saved
        // templates.
        InstallerApplication.setCurrentProject(null);
        InstallerApplication.isDebug = false;
        TemplateHelper.reset();
        Gateway.start();
        Context context = RuntimeEnvironment.getApplication();
        // A shadow WifiInfo with the gateway's SSID becomes the connection info, so the client
        // sees the phone on the gateway's network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(Gateway.SSID);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A one-element array lets the anonymous listener store the reply while the local stays
        // effectively final.
        final String[] verify = {null};
        EnrollmentWifi20Client.getInstance().connectDevice(new ResultListener() {
            public void onReceive(String s) {
                verify[0] = s;
            }

            public void onFailed(String s) {
            }

            public void onTimeOut() {
            }
        });
        // Up to 250 idle rounds of 20 ms plus a looper drain, about 5 s, for the verify reply.
        for (int i = 0; i < 250 && verify[0] == null; i++) {
            idle();
        }
        // Only the success verify message passes; a failure or timeout leaves null and stops the
        // session here.
        assertEquals("{\"msgType\":\"verify\",\"data\":\"success\"}", verify[0]);
        page = new CordovaWebView(context, Collections.singletonMap("HPlus", HPlusPlugin.class.getName()));
    }

    public void close() throws Exception {
        EnrollmentWifi20Client.getInstance().disconnect();
        Gateway.stop();
        InstallerApplication.isDebug = false;
    }

    /**
     * Sends one command as the page would, with a 3 s timeout, and returns its answer: code,
     * msgFlag and msgData.
     */
    public JSONObject send(String msgType, String msgData) throws Exception {
        // msgData is spliced in raw, so it has to be JSON text; the timeout is fixed at 3.
        String id = page.exec("HPlus", "sendCommand", "[\"cmd_socket_send\",{\"msgType\":\"" + msgType
                + "\",\"msgData\":" + msgData + ",\"msgFlag\":1,\"timeout\":3}]");
        String prefix = "cordova.callbackFromNative('" + id + "',";
        for (int i = 0; i < 250; i++) {
            for (String sent : page.getSentToPage()) {
                if (sent.startsWith(prefix)) {
                    // The answer object lies between the first '[' and the last ']' of the
                    // callback, so cordova.callbackFromNative('id',true,[{...}],false) yields
                    // {...}.
                    return new JSONObject(sent.substring(sent.indexOf('[') + 1, sent.lastIndexOf(']')));
                }
            }
            idle();
        }
        throw new AssertionError("no answer to " + msgType);
    }

    /** The answer's msgData as the page reads it (the data object's own fields). */
    public JSONObject data(String msgType, String msgData) throws Exception {
        JSONObject answer = send(msgType, msgData);
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        // msgData arrives as a serialized JSONObject whose fields sit under nameValuePairs, so
        // that level is unwrapped as well.
        return answer.getJSONObject("msgData").getJSONObject("nameValuePairs");
    }

    /**
     * The sleep gives background threads time to run before the main looper is drained; an
     * interrupt is rethrown unchecked.
     */
    public static void idle() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
