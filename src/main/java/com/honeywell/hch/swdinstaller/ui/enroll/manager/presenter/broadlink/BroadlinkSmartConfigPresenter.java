/*
 * Configures a Broadlink device with the home network through the SDK's configureNetwork call,
 * then finds it on the LAN and pairs with it. The constructor stores the view and starts two
 * threads at once. One runs configureNetwork with the router's SSID and password and, on success,
 * stores the device address. The other probes the LAN up to 60 times, matching a newly configured
 * device or one at that address, and pairs with the first hit. Results reach the handler as 2001
 * for pairing success, 2003 for pairing failure and 2000 when no device turns up.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.broadlink;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.smarthome.BLSmartHomeAPI;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.honeywell.hch.swdinstaller.model.broadlink.DeviceInfo;
import com.honeywell.hch.swdinstaller.model.broadlink.param.ConfigParam;
import com.honeywell.hch.swdinstaller.model.broadlink.param.PairDescParam;
import com.honeywell.hch.swdinstaller.model.broadlink.param.ProbeParam;
import com.honeywell.hch.swdinstaller.model.broadlink.result.ConfigResult;
import com.honeywell.hch.swdinstaller.model.broadlink.result.PairResult;
import com.honeywell.hch.swdinstaller.model.broadlink.result.ProbeResult;
import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.EnrollPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ApView;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.util.AppLogger;

public class BroadlinkSmartConfigPresenter extends EnrollPresenter {
    private static final String TAG = "b";

    private BLSmartHomeAPI smartHomeApi;

    /**
     * Written by the config thread and read by the probe thread on every round, so it is volatile.
     * It stays empty until configureNetwork succeeds.
     */
    private volatile String deviceAddress = "";

    //是否发现发现新配置的设备
    private boolean deviceFound = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so the
     * two worker threads hand their result over to that thread.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    onConfigFinished();
                    break;
                case 2000:
                case 2003:
                    // view is assigned in the constructor before either thread starts, so it is
                    // set by the time any message arrives.
                    view.sendDeviceWifiInfoError();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Work starts here, so both threads are already running when the constructor returns; start
     * adds nothing.
     */
    public BroadlinkSmartConfigPresenter(ApView view, String securityType, String mac) {
        this.view = view;
        this.securityType = securityType;
        this.mac = mac;

        smartHomeApi = BLSmartHomeAPI.getInstance(LibApplication.getContext());
        startConfigAndProbe();
    }

    /**
     * 调用SDK获取配网IP
     */
    public void startConfigAndProbe() {
        // The two threads are not ordered or joined. The probe loop reads deviceAddress on every
        // round, so an address set partway through the probing still counts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "SDK Trace:==========SDK CONFIG==========");

                ConfigParam configParam = new ConfigParam();
                configParam.setSsid(DIYInstallationState.getWAPIRouter().getSSID());
                configParam.setPassword(DIYInstallationState.getWAPIRouter().getPassword());
                configParam.setTimeout(60);
                configParam.setCfgversion(2);

                Log.d(TAG, "SDK Trace:==========PARAM:" + configParam.getPrintableRequest(new Gson()) + "==========");

                String result = smartHomeApi.configureNetwork("ConfigStart", configParam.getRequest(new Gson()));
                Log.d(TAG, "SDK Trace:==========SDK CONFIG RESULT:" + result + "==========");

                if (result != null) {
                    ConfigResult configResult = new Gson().fromJson(result, ConfigResult.class);
                    if (configResult != null && configResult.getStatus() == 0) {
                        deviceAddress = configResult.getDevaddr() + "@80";
                    }
                }
            }
        }).start();

        //测试Wi-Fi网络
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset before probing so a value left over from an earlier run cannot end the
                // loop early.
                deviceFound = false;
                int num = 0;
                DeviceInfo newDevice = null;
                // Up to 60 probe rounds. An empty reply uses up a round without being parsed.
                while (num < 60) {
                    //扫描局域网中处于Wi-Fi配置状态的设备
                    ProbeParam probeParam = new ProbeParam();
                    probeParam.setScantime(2000);
                    probeParam.setVersion(1);

                    String result = smartHomeApi.probeDevice("DeviceProbe", probeParam.getPrintableRequest(new Gson()));
                    Log.d(TAG, "SDK Trace:==========SDK PROBE " + num + " RESULT:" + result + "==========");
                    if (TextUtils.isEmpty(result)) {
                        num ++;
                        continue;
                    }

                    ProbeResult probeResult = new Gson().fromJson(result, ProbeResult.class);

                    if (probeResult.getStatus() == 0 && probeResult.getList() != null) {
                        for (DeviceInfo device : probeResult.getList()) {
                            // The first device that is newly configured or at the configured
                            // address wins, and the rest of the list is skipped.
                            if (device.isNewconfig() || device.getLanaddr().equalsIgnoreCase(deviceAddress)) { //发现新配置的设备
                                deviceFound = true;
                                newDevice = device;
                                break;
                            }
                        }

                        if (deviceFound) {
                            break;
                        }
                    }
                    num ++;
                }

                // newDevice is set only when a match was found in one of the 60 rounds.
                if (newDevice != null) {
                    AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "设备配置成功！Mac：" + newDevice.getMac());

                    PairDescParam pairDescParam = new PairDescParam();
                    pairDescParam.setDeviceInfo(newDevice);
                    pairDescParam.setTimeout(3000);
                    pairDescParam.setVersion(1);

                    String pairResultString = smartHomeApi.pairDevice("DevicePair", pairDescParam.getRequest(new Gson()));
                    AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "DevicePair result:" + pairResultString);
                    PairResult pairResult = new Gson().fromJson(pairResultString, PairResult.class);
                    if (pairResult != null && pairResult.getStatus() == 0) {
                        JsonObject other = new JsonObject();
                        other.add("devicePairedInfo", new Gson().toJsonTree(pairResult.getDevicePairedInfo()));

                        DIYInstallationState.setOther(other);
                        // The MAC is stored without colons; for example, aa:bb:cc:dd:ee:ff becomes
                        // aabbccddeeff.
                        EnrollScanEntity.getInstance().setMacId(pairResult.getDevicePairedInfo().getMac().replace(":",""));

                        //Device Pair Success
                        handler.sendEmptyMessage(2001);
                    } else {
                        //Device Pair Error
                        handler.sendEmptyMessage(2003);
                    }
                } else {
                    AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "未发现新配置的设备");

                    // All 60 rounds passed without a matching device.
                    handler.sendEmptyMessage(2000);
                }
            }
        }).start();
    }

    @Override
    public void start() {
        //DO NOTHING
    }

    /**
     * Neither thread is stopped, so either one can still post to the handler after this.
     */
    @Override
    public void stop() {
        //DO NOTHING
    }

    private void onConfigFinished() {
    }

}
