/*
 * Sends the home network chosen earlier to a device through the Broadlink SDK. It then waits for
 * the phone to be on that network, finds the device on the LAN and pairs with it. start runs the
 * whole sequence on a background thread of blocking SDK calls. It reports back through MyHandler
 * with message 1 (paired, go on to checkInternet) or 2 (any failure, shown on view2). The router's
 * SSID, password and security come from DIYInstallationState. The paired info goes back there, and
 * the MAC goes to EnrollScanEntity.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.broadlink;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.smarthome.BLSmartHomeAPI;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.honeywell.hch.swdinstaller.framework.helper.DeviceSkuStore;
import com.honeywell.hch.swdinstaller.model.broadlink.DeviceInfo;
import com.honeywell.hch.swdinstaller.model.broadlink.param.APConfig;
import com.honeywell.hch.swdinstaller.model.broadlink.param.PairDescParam;
import com.honeywell.hch.swdinstaller.model.broadlink.param.ProbeParam;
import com.honeywell.hch.swdinstaller.model.broadlink.result.ApConfigResult;
import com.honeywell.hch.swdinstaller.model.broadlink.result.PairResult;
import com.honeywell.hch.swdinstaller.model.broadlink.result.ProbeResult;
import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.ApEnrollPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.ApScanPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ApView;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.StringUtils;

public class BroadlinkApConnectDeviceToInternetPresenter extends ApEnrollPresenter {

    /**
     * Holds the wifi20 presenter's name, so this class logs under that tag.
     */
    private static String TAG = "ApWifi20ConnectDeviceToInternetPresenter";

    private BLSmartHomeAPI smartHomeApi;
    private String pendingSsid = "";

    //是否发现发现新配置的设备
    private boolean deviceFound = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so
     * handleMessage runs there and not on the worker thread.
     */
    private Handler handler = new MyHandler();

    protected WifiManager wifiManager;

    public BroadlinkApConnectDeviceToInternetPresenter(ApView view) {
        super(view);
        // start uses this scanner only through startConnect: once before polling, then again every
        // tenth poll.
        this.scanner = new ApScanPresenter(LibApplication.getContext());
        smartHomeApi = BLSmartHomeAPI.getInstance(LibApplication.getContext());
        wifiManager = (WifiManager) LibApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void start() {
        // Every SDK call here blocks, so the sequence runs on its own thread. stop does not cancel
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {

                APConfig apConfig = new APConfig();
                APConfig.APConfigInfo info = new APConfig.APConfigInfo();
                // DIYInstallationState must already hold the chosen router; every value sent to
                // the device comes from it.
                info.setSsid(DIYInstallationState.getWAPIRouter().getSSID());
                info.setPassword(DIYInstallationState.getWAPIRouter().getPassword());
                info.setType(BroadlinkApListPresenter.securityToCode(DIYInstallationState.getWAPIRouter().getSecurity()));
                apConfig.setAPInfo(info);

                AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "APConfig ssid:" + DIYInstallationState.getWAPIRouter().getSSID());
                // Gson returns null for a null or empty reply, and that ends in the failure branch
                // below.
                String result = smartHomeApi.apConfigure("APConfig", apConfig.getRequest(new Gson()));
                AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "APConfig result:" + result);
                ApConfigResult configResult = new Gson().fromJson(result, ApConfigResult.class);
                //Connecting Success
                if (configResult != null && configResult.getStatus() == 0) {
                    // Saves the home SSID for later steps before the phone is confirmed to be on
                    // it.
                    DIYInstallationState.setmHomeConnectedSsid(DIYInstallationState.getWAPIRouter().getSSID());

                    scanner.startConnect();

                    // Wait until the phone is on the home Wi-Fi, then look for the device on the LAN
                    int num = 0;
                    // Makes at most 60 polls about one second apart. The probe block below runs at
                    // most once, because it always ends in break or return.
                    for (int i = 0; i < 60; i++) {
                        String curSSID = DeviceSkuStore.getCurrentWifiSsid(LibApplication.getContext());
                        // Uses contains rather than equals, so extra characters around the name,
                        // such as quotes, still match.
                        if (!StringUtils.isEmpty(curSSID) && curSSID.contains(DIYInstallationState.getWAPIRouter().getSSID())) {
                            AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "curSSID:" + curSSID);

                            //测试Wi-Fi网络
                            DeviceInfo newDevice = null;
                            deviceFound = false;
                            // Up to 60 probe rounds. An empty reply still uses up a round, and num
                            // is never reset because this block runs only once.
                            while (num < 60) {
                                //扫描局域网中处于Wi-Fi配置状态的设备
                                ProbeParam probeParam = new ProbeParam();
                                probeParam.setScantime(2000);
                                probeParam.setVersion(1);

                                String probeResultString = smartHomeApi.probeDevice("DeviceProbe", probeParam.getPrintableRequest(new Gson()));
                                Log.d(TAG, "SDK Trace:==========SDK PROBE " + num + " RESULT:" + probeResultString + "==========");
                                if (TextUtils.isEmpty(probeResultString)) {
                                    num ++;
                                    continue;
                                }

                                ProbeResult probeResult = new Gson().fromJson(probeResultString, ProbeResult.class);

                                if (probeResult.getStatus() == 0 && probeResult.getList() != null) {
                                    for (DeviceInfo device : probeResult.getList()) {
                                        // A device counts as the right one if it reports newconfig
                                        // or its did matches the one in the apConfigure reply. The
                                        // first such device in the list wins.
                                        if (device.isNewconfig() || device.getDid().equals(configResult.getDevicePairedInfo().getDid())) {
                                            //设备配置成功
                                            deviceFound = true;
                                            newDevice = device;
                                            break;
                                        }
                                    }

                                    //找到新配置的设备,跳出测试连接循环
                                    if (deviceFound) {
                                        break;
                                    }
                                }
                                num ++;
                            }

                            // newDevice is set only when a matching device was found.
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
                                    // The paired info is stored as JSON under devicePairedInfo in
                                    // the shared installation state.
                                    other.add("devicePairedInfo", new Gson().toJsonTree(pairResult.getDevicePairedInfo()));

                                    DIYInstallationState.setOther(other);
                                    // The MAC is stored without colons; for example,
                                    // aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
                                    EnrollScanEntity.getInstance().setMacId(pairResult.getDevicePairedInfo().getMac().replace(":",""));

                                    //可以使用网络了
                                    handler.sendEmptyMessage(1);
                                } else {
                                    // Pairing was refused, or the reply could not be parsed into a
                                    // result.
                                    handler.sendEmptyMessage(2);
                                }
                            } else {
                                handler.sendEmptyMessage(2);
                                AppLogger.log(AppLogger.LogLevel.ERROR, TAG, "未发现新配置的设备");
                                // Returning here skips the deviceFound check after the loop, so
                                // only one error message is sent.
                                return;
                            }
                            // Leaves the SSID poll after the single probe-and-pair attempt.
                            break;
                        }
                        // Runs at i = 0, 10, 20, 30, 40 and 50, for six calls in all. At i = 0 it
                        // comes right after the first startConnect, so the first poll triggers it
                        // twice.
                        if (i % 10 == 0) {
                            scanner.startConnect();
                        }

                        //暂停当前线程1秒,执行下一次扫描
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag. The loop keeps going, and each later
                            // sleep throws at once, so the remaining polls run with no pause.
                            Thread.currentThread().interrupt();
                        }
                    }

                    // Covers the case where the SSID never matched within 60 tries. A probe round
                    // that found nothing has already reported it above.
                    if (!deviceFound) {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    // The device refused the network, e.g. an SSID it cannot see, or gave no reply.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * A running start thread keeps going and can still post to the handler after this.
     */
    @Override
    public void stop() {
        //DO NOTHING
    }

    /**
     * Message 1 moves on to the inherited checkInternet, and message 2 reports the error to view2
     * when it is set. Any other code is ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    checkInternet();
                    break;
                case 2:
                    if (view2 != null) {
                        view2.sendDeviceWifiInfoError();
                    }
                    break;
            }
        }
    }
}
