package com.honeywell.hch.swdinstaller.ui.enroll.manager.core;

import android.os.Handler;

import cn.com.broadlink.smarthome.BLSmartHomeAPI;

import com.google.gson.Gson;
import com.honeywell.hch.swdinstaller.model.broadlink.param.ConfigParam;
import com.honeywell.hch.swdinstaller.model.broadlink.result.ConfigResult;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ConnectView2;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.util.AppLogger;

/**
 * SmartLink enrollment: sends the network's SSID and password to a device that listens for them,
 * through the SDK's smart config, and tells the handler 2001 when the device has joined or 2000
 * when it has not.
 */
public class EnrollManager implements ConnectView2 {

    private static final String TAG = "EnrollManager";

    private final Handler handler;
    private final String ssid;
    private final String password;

    public EnrollManager(Handler handler, String ssid, String password) {
        this.handler = handler;
        this.ssid = ssid;
        this.password = password;
    }

    /**
     * Runs on a background thread, as the SDK call waits up to its timeout.
     */
    @Override
    public void start(String securityType, String mac, int ipAddress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigParam configParam = new ConfigParam();
                configParam.setSsid(ssid);
                configParam.setPassword(password);
                configParam.setTimeout(60);
                configParam.setCfgversion(2);
                String result = BLSmartHomeAPI.getInstance(LibApplication.getContext())
                        .configureNetwork("ConfigStart", configParam.getRequest(new Gson()));
                AppLogger.log(AppLogger.LogLevel.DEBUG, TAG, "ConfigStart result:" + result);
                ConfigResult configResult = result == null ? null : new Gson().fromJson(result, ConfigResult.class);
                handler.sendEmptyMessage(configResult != null && configResult.getStatus() == 0 ? 2001 : 2000);
            }
        }).start();
    }
}
