/*
 * Scans for Wi-Fi access points and joins a matching one through DeviceSkuStore, reusing a stored
 * configuration or building one for an open network. startConnect disconnects the current network,
 * registers scanResultReceiver, starts a scan and registers with DeviceSkuStore. The receiver then
 * hands the first result matching the home SSID from DIYInstallationState to tryConnect.
 * scanForHome runs a similar search against getTargetSsid on a worker thread, then posts message
 * 8000 so the handler calls stop on another thread one second later.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.hch.swdinstaller.framework.api.callback.NetworkCallback;
import com.honeywell.hch.swdinstaller.framework.helper.DeviceSkuStore;
import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.hch.swdinstaller.model.enroll.ap.WAPIDeviceResponse;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiEnrollManager;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.util.List;

public class ApScanPresenter extends WifiEnrollManager implements DeviceSkuStore.ApPresenterView {

    protected WifiEnrollManager.StateCallback stateCallback;
    protected WifiEnrollManager.ConnectCallback connectCallback;

    /**
     * The receiver sets this after passing a home-SSID match to tryConnect, and it is never
     * cleared, so each instance acts on at most one match.
     */
    private boolean found = false;
    private boolean scanStarted = false;
    protected WAPIDeviceResponse deviceResponse;
    protected int attempts = 0;
    final NetworkCallback listener = new NetworkCallback() {};

    @Override
    public void setStateCallback(StateCallback callback) {
        stateCallback = callback;
    }

    @Override
    public void setConnectCallback(ConnectCallback callback) {
        connectCallback = callback;
    }

    //to reconnect to the home network
    public void startConnect() {
        //only support api <= 19 and api >= 23
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        // Nothing happens without a WifiManager, which is the case after the no-argument
        // constructor.
        if (wifiManager == null) return;
        wifiManager.disconnect();
        scanStarted = true;
        // The receiver is registered before startScan, so the results broadcast from this scan can
        // reach it.
        IntentFilter i = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(scanResultReceiver, i);
        wifiManager.startScan();
        DeviceSkuStore.registerListener(context, this);
    }

    public ApScanPresenter(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(this.context.WIFI_SERVICE);
        // If no WAPI device response has been stored, selectedSsid stays null.
        if(DIYInstallationState.getWAPIDeviceResponse() != null) {
            selectedSsid = DIYInstallationState.getWAPIDeviceResponse().getMacID();
        }
    }

    public ApScanPresenter() {
    }



    /**
     * Picks one of three routes. A stored configuration whose SSID matches is reused. Otherwise an
     * OPEN network gets a new configuration with an empty password. A secured network with no
     * stored configuration is left alone.
     */
    private void tryConnect(ScanResult result) {

        List<WifiConfiguration> config = DeviceSkuStore.getConfiguredNetworks(context);
        WifiConfiguration wc;
        boolean found = false;
        if (config != null && !config.isEmpty()) {
            for (int i = 0; i < config.size(); i++) {
                // Android keeps WifiConfiguration.SSID wrapped in double quotes, so a scan SSID of
                // Home is compared against the stored value "Home" with its quotes.
                if (config.get(i).SSID.equals("\"" + result.SSID + "\"")) {
                    found = true;
                    wc = config.get(i);
                    DeviceSkuStore.connect(wc, context);
                    break;
                }
            }
            // This local found only marks a stored match inside tryConnect and is separate from
            // the field of the same name.
            if (!found) {
                if (DeviceSkuStore.getSecurityLabel(result.capabilities)
                        .equals("OPEN")) {
                    wc = DeviceSkuStore.createConfiguration(
                            result.SSID, "",
                            DeviceSkuStore.getSecurityType(result.capabilities));
                    DeviceSkuStore.connect(wc, context);
                } else {
                    return;
                }
            }
        } else {
            // With no stored configurations, only OPEN networks are joined.
            if (!DeviceSkuStore.getSecurityLabel(result.capabilities).equals(
                    "OPEN")) {
                return;
            }
            wc = DeviceSkuStore.createConfiguration(
                    result.SSID, "",
                    DeviceSkuStore.getSecurityType(result.capabilities));
            DeviceSkuStore.connect(wc, context);
        }
    }

    /**
     * Since no Looper is passed, the handler binds to the looper of the thread that constructs
     * this presenter.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 8000 is posted by scanForHome after a connect attempt
            if (msg.what == 8000) {
                // stop runs one second later on a new thread, so the sleep never blocks the
                // handler's thread.
                new Thread(new Runnable() {
                    public void run() {
                        // Looper.prepare lets code on this worker thread create Handlers.
                        Looper.prepare();
                        try {
                            Thread.sleep(1000);
                            stop();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void setRouterListener(EnrollCallback callback) {

    }

    @Override
    public void onProgress(int i) {

    }

    /**
     * Reads the latest scan results off the calling thread and calls tryConnect on the first
     * result whose SSID contains getTargetSsid. It then sleeps four seconds and posts 8000. If no
     * result matches, no message is posted.
     */
    protected void scanForHome() {
        new Thread(new Runnable() {

            public void run() {
                List<ScanResult> result = wifiManager.getScanResults();
                for (ScanResult scan : result) {
                    if (scan.SSID.contains(getTargetSsid())) {
                        tryConnect(scan);
                        try {
                            Thread.sleep(4000);
                        } catch (Exception e) {

                        }
                        Message msg = Message.obtain();
                        msg.what = 8000;
                        handler.sendMessage(msg);
                        break;
                    }
                }
            }
        }).start();
    }

    private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            //only support api <= 19 and api >= 23
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            // Once found is set, later broadcasts are skipped, even when tryConnect turned down a
            // secured network.
            if (!found) {
                List<ScanResult> result = wifiManager.getScanResults();
                for (ScanResult scan : result) {
                    // A scan result matches when its SSID is the stored home SSID. Results with an
                    // empty SSID are skipped.
                    if ((DIYInstallationState.getmHomeConnectedSsid() != null) && !StringUtils.isEmpty(scan.SSID)
                            && DIYInstallationState.getmHomeConnectedSsid().equals(scan.SSID)) {
                        tryConnect(scan);
                        found = true;
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void stop() {
    }

    @Override
    public String getTargetSsid() {
        return "";
    }
}
