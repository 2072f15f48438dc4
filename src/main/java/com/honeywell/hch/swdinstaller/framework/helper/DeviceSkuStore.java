package com.honeywell.hch.swdinstaller.framework.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.honeywell.hch.swdinstaller.framework.api.callback.WifiInfo2;
import com.honeywell.mobile.platform.base.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SKUs saved on this phone, and the phone's Wi-Fi: the current network, saved configurations,
 * and joining a network.
 */
public class DeviceSkuStore {

    private static final String PREFS = "device_sku_store";
    private static final String KEY_SKUS = "sku_list";

    private final Context mContext;

    public DeviceSkuStore(Context context) {
        mContext = context;
    }

    /**
     * The network the phone is on now.
     */
    public WifiInfo2 getCurrentWifi() {
        WifiInfo2 info = new WifiInfo2();
        info.setSsid(getCurrentWifiSsid(mContext));
        return info;
    }

    public static List<String> getSkuList(Context context) {
        return new ArrayList<>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(KEY_SKUS, Collections.<String>emptySet()));
    }

    /**
     * The SSID without quotes, "" when Wi-Fi is not connected.
     */
    public static String getCurrentWifiSsid(Context context) {
        return NetworkUtils.getWifiSsid(context);
    }

    public static List<WifiConfiguration> getConfiguredNetworks(Context context) {
        return getWifiManager(context).getConfiguredNetworks();
    }

    /**
     * "WEP", "PSK", "EAP" or "OPEN", from a scan result's capabilities.
     */
    public static String getSecurityLabel(String capabilities) {
        if (capabilities.contains("WEP")) {
            return "WEP";
        } else if (capabilities.contains("PSK")) {
            return "PSK";
        } else if (capabilities.contains("EAP")) {
            return "EAP";
        }
        return "OPEN";
    }

    /**
     * 0 open, 1 WEP, 2 PSK, 3 EAP.
     */
    public static int getSecurityType(String capabilities) {
        String label = getSecurityLabel(capabilities);
        if ("WEP".equals(label)) {
            return 1;
        } else if ("PSK".equals(label)) {
            return 2;
        } else if ("EAP".equals(label)) {
            return 3;
        }
        return 0;
    }

    public static WifiConfiguration createConfiguration(String ssid, String password, int securityType) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (securityType == 1) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (securityType == 2) {
            config.preSharedKey = "\"" + password + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * Joins the network of a saved or a new configuration.
     */
    public static void connect(WifiConfiguration config, Context context) {
        WifiManager wifiManager = getWifiManager(context);
        int networkId = config.networkId;
        if (networkId == -1) {
            networkId = wifiManager.addNetwork(config);
        }
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }

    /**
     * Tells the view how far the phone is in joining a network: 100 once connected, else 0.
     */
    public static void registerListener(Context context, final ApPresenterView view) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                view.onProgress(info != null && info.isConnected() ? 100 : 0);
            }
        }, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A presenter that follows the phone joining a network.
     */
    public interface ApPresenterView {
        void onProgress(int progress);
    }
}
