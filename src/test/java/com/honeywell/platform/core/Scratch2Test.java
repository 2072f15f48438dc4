package com.honeywell.platform.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.hch.swdinstaller.model.device.*;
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
public class Scratch2Test {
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
        ProjectModel p = new ProjectModel();
        DeviceModel sw = new DeviceModel("a1", "0103", 2, 1, 3, 1, true);
        DeviceModel cu = new DeviceModel("a2", "0105", 2, 1, 20, 0, true);
        cu.setOpenCloseTime(30);
        DeviceModel pa = new DeviceModel("a3", "0111", 2, 1, 0, 0, true);
        pa.getSceneConfigList().add(new SceneConfigModel(1, 3));
        p.addDevice(sw); p.addDevice(cu); p.addDevice(pa);
        ScenesModel sc = new ScenesModel(1, 2, 1, 1, 1, 3, 1);
        JsonObject j1 = new JsonObject(); j1.addProperty("deviceSN", "a1"); j1.add("commands", new com.google.gson.JsonParser().parse("[{\"on\":true},{\"on2\":true}]"));
        JsonObject j2 = new JsonObject(); j2.addProperty("deviceSN", "a2"); j2.add("commands", new com.google.gson.JsonParser().parse("[{\"status1\":\"open\"}]"));
        sc.getDeviceList().add(j1); sc.getDeviceList().add(j2);
        p.addScene(sc);
        TemplateHelper.saveTemplate("Bedroom set", p);
        System.out.println("SAVED " + TemplateHelper.listTemplates());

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
        page = new CordovaWebView(context, Collections.singletonMap("HPlus", HPlusPlugin.class.getName()));
        InstallerApplication.setCurrentProject(null);
        TemplateHelper.reset();
        TemplateHelper.loadTemplate("Bedroom set");
        System.out.println("PROJECT " + new com.google.gson.Gson().toJson(InstallerApplication.getCurrentProject()));
        call("cmd_device_getPairedList", "{}");
        call("cmd_template_replace", "{\"templateDeviceSN\":\"0\",\"realDeviceSN\":\"000101\"}");
        call("cmd_template_replace", "{\"templateDeviceSN\":\"1\",\"realDeviceSN\":\"000102\"}");
        call("cmd_template_replace", "{\"templateDeviceSN\":\"2\",\"realDeviceSN\":\"000103\"}");
        call("cmd_template_check_complete", "{}");
        System.out.println(Gateway.table().dump());
        System.out.println("PROJECT " + new com.google.gson.Gson().toJson(InstallerApplication.getCurrentProject()));
        call("cmd_template_rename", "{\"templateName\":\"Bedroom B\"}");
        System.out.println("LIST " + TemplateHelper.listTemplates());
        call("cmd_template_delete_device", "{\"deviceSN\":\"000103\"}");
        call("cmd_template_delete", "{}");
        System.out.println("LIST " + TemplateHelper.listTemplates());
        Gateway.stop();
    }
}
