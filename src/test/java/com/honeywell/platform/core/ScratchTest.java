package com.honeywell.platform.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.honeywell.hch.swdinstaller.ui.enroll.manager.ap.EnrollmentWifi20Client;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.platform.connector.HPlusPlugin;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    CordovaWebView page;

    String call(String type, String data) throws Exception {
        String id = page.exec("HPlus", "sendCommand", "[\"cmd_socket_send\",{\"msgType\":\"" + type + "\",\"msgData\":" + data + ",\"msgFlag\":1,\"timeout\":5}]");
        for (int i = 0; i < 400; i++) {
            for (String s : page.getSentToPage()) {
                if (s.startsWith("cordova.callbackFromNative('" + id + "',")) {
                    System.out.println("ANSWER " + type + ": " + s);
                    return s;
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("NO ANSWER " + type);
        return null;
    }

    @Test
    public void scratch() throws Exception {
        Gateway.start();
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("SWDGW1");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        final String[] r = {null};
        EnrollmentWifi20Client.getInstance().connectDevice(new ResultListener() {
            public void onReceive(String s) { r[0] = s; }
            public void onFailed(String s) { r[0] = "F"; }
            public void onTimeOut() { r[0] = "T"; }
        });
        for (int i = 0; i < 200 && r[0] == null; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("CONNECT " + r[0]);
        page = new CordovaWebView(context, Collections.singletonMap("HPlus", HPlusPlugin.class.getName()));
        call("cmd_device_getPairedList", "{}");
        String id = page.exec("HPlus", "sendCommand", "[\"cmd_socket_send\",{\"msgType\":\"cmd_scene_add\",\"msgData\":{\"version\":1,\"nameType\":1,\"nameIndex\":1,\"sceneId\":3,\"sceneType\":1,\"deviceList\":[{\"deviceSN\":\"000101\",\"commands\":[{\"on\":true}]}]},\"msgFlag\":1,\"timeout\":5,\"keep\":true}]");
        for (int i = 0; i < 100; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        for (String s : page.getSentToPage()) System.out.println("SENT " + s);
        Gateway.table().scenes.remove(3);
        call("cmd_scene_edit", "{\"version\":1,\"nameType\":1,\"nameIndex\":1,\"sceneId\":3,\"sceneType\":1,\"deviceList\":[{\"deviceSN\":\"000101\",\"commands\":[{\"on\":false}]}]}");
        System.out.println(Gateway.table().dump());
        Gateway.stop();
    }
}
