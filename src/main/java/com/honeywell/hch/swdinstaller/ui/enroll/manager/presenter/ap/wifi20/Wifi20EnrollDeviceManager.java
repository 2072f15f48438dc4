/*
 * Enrolls a device through EnrollmentWifi20Client by chaining two requests. stop sends
 * connectDevice. A verify/success reply stores a WAPIDeviceResponse with the encoded MAC and then
 * calls requestSkuUpdate. A putsku reply to that records SKU, MAC and token and fires the state
 * callback. Every other outcome ends in reportResult, which gives the connect callback a response
 * code built from the phone's current Wi-Fi state. setRouterListener is a separate request for the
 * network list the client returns, converted to WAPIRouter entries. Both callbacks must be set
 * before stop runs.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.wifi20;

import com.honeywell.hch.swdinstaller.framework.api.callback.WifiInfo2;
import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.hch.swdinstaller.model.enroll.WAPIRouter;
import com.honeywell.hch.swdinstaller.model.enroll.ap.WAPIDeviceResponse;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.ap.EnrollmentWifi20Client;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.ApScanPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiEnrollManager;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.NetworkUtils;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wifi20EnrollDeviceManager extends ApScanPresenter {

    /**
     * Shared by every request here; after a verify success it also supplies the encoded MAC id and
     * the random hex used as the installation token.
     */
    EnrollmentWifi20Client client = EnrollmentWifi20Client.getInstance();


    @Override
    public void setStateCallback(WifiEnrollManager.StateCallback callback) {
        super.setStateCallback(callback);
    }

    @Override
    public void setConnectCallback(final WifiEnrollManager.ConnectCallback callback) {
        super.setConnectCallback(callback);
    }

    /**
     * Builds the code for every outcome that does not end in a putsku reply. If the phone's SSID
     * contains the target and mobile data is active, the code is 999004. If only the SSID matches,
     * it is 999005; otherwise it is 999003. For example, SSID "SWDGW1_AB12" with mobile data on
     * gives 999004. The mac argument is always null.
     */
    private void reportResult(){
        final WifiInfo2 result = new WifiInfo2();
        if(NetworkUtils.getWifiSsid(LibApplication.getContext()).contains(getTargetSsid()) && NetworkUtils.isMobileNetworkActive(LibApplication.getContext())){
            result.setResponseCode(999004);
        }else if(NetworkUtils.getWifiSsid(LibApplication.getContext()).contains(getTargetSsid())){
            result.setResponseCode(999005);
        }else {
            result.setResponseCode(999003);
        }
        // connectCallback must be set before this runs, or a NullPointerException follows.
        connectCallback.onConnected(result,null);
    }

    /**
     * Sent only after connectDevice gets verify/success. A reply whose msgType is putsku stores
     * the SKU, the MAC and the token, then returns early so reportResult is skipped. Empty text,
     * another msgType, unparsable JSON, a missing key, a failure or a timeout all end in
     * reportResult.
     */
    private void requestSkuUpdate(){
        client.getSku(new ResultListener() {
            @Override
            public void onReceive(String s) {
                if(!StringUtils.isEmpty(s)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getString("msgType").equals("putsku")) {
                            final String sku = jsonObject.getString("sku");
                            EnrollScanEntity.getInstance().setSku(sku);
                            EnrollScanEntity.getInstance().setMacId(client.getEncodedMacId());
                            DIYInstallationState.setToken(client.getRandomDataHex());
                            // false goes in as needAuth; the connect presenter shown moves on no
                            // matter what the value is.
                            stateCallback.onResult(false);
                            return;
                        }
                    }catch(JSONException e){
                        AppLogger.logError("Wifi20EnrollDeviceManager", e);
                    }
                }
                reportResult();

            }

            @Override
            public void onFailed(String s) {
                reportResult();
            }

            @Override
            public void onTimeOut() {
                reportResult();
            }
        });
    }

    /**
     * Starts the device connection rather than stopping anything: it sends connectDevice and
     * handles the reply. One failed verify gets one retry through scanForHome before the result is
     * reported.
     */
    @Override
    public void stop() {
        AppLogger.log(AppLogger.LogLevel.ERROR,"Wifi20EnrollDeviceManager","connectDevice");
        client.connectDevice(new ResultListener() {
            @Override
            public void onReceive(String s) {
                AppLogger.log(AppLogger.LogLevel.ERROR,"Wifi20EnrollDeviceManager","connectDevice response:"+s);
                if (!StringUtils.isEmpty(s)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(s);
                        // Both fields must match exactly. A missing key throws JSONException,
                        // which goes to the catch below.
                        if(jsonObject.getString("msgType").equals("verify") && jsonObject.getString("data").equals("success")){
                            //Device connected
                            deviceResponse = new WAPIDeviceResponse();
                            // Marks the device as connected in the shared installation state
                            // before the SKU request goes out.
                            deviceResponse.setMacID(client.getEncodedMacId());
                            DIYInstallationState.setWAPIDeviceResponse(deviceResponse);
                            attempts = 0;
                            requestSkuUpdate();
                        }else{
                            // When attempts is 0, the first non-success reply calls scanForHome
                            // and sets attempts to 1. The next one resets attempts to 0 and
                            // reports, so each run gets one retry at most.
                            if(attempts < 1){
                                scanForHome();
                                attempts++;
                            }else {
                                attempts = 0;
                                reportResult();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is a failed attempt and reports a result.
                        e.printStackTrace();
                        reportResult();
                    }
                    //Log response
                    AppLogger.log(AppLogger.LogLevel.ERROR,"Wifi20EnrollDeviceManager",s);
                }else{
                    // An empty reply reports at once and does not use the retry.
                    reportResult();
                }
            }

            // Transport failure and timeout also report at once, without touching attempts.
            @Override
            public void onFailed(String s) {
                reportResult();
            }

            @Override
            public void onTimeOut() {
                reportResult();
            }
        });
    }

    /**
     * Asks the client for its SSID list and hands it to callback. Each array entry with a
     * non-empty ssid becomes a WAPIRouter; entries with an empty ssid are skipped. If parsing
     * fails partway, the routers read before the bad entry are still delivered. An empty or
     * unparsable reply delivers an empty list.
     */
    @Override
    public void setRouterListener(final WifiEnrollManager.EnrollCallback callback) {
        client.getSsid(new ResultListener() {
            @Override
            public void onReceive(String s) {
                final ArrayList<WAPIRouter> list = new ArrayList<WAPIRouter>();
                if(!StringUtils.isEmpty(s)) {
                    try {
                        final JSONArray jsonArray = new JSONArray(s);
                        for(int i = 0 ; i < jsonArray.length() ; i++ ){
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            if(StringUtils.isEmpty(jsonObject.getString("ssid"))){
                                continue;
                            }
                            WAPIRouter router = new WAPIRouter();
                            router.setSSID(jsonObject.getString("ssid"));
                            // The reply carries no strength field that is read here, so every
                            // entry is marked GOOD.
                            router.setSignalStrength(WAPIRouter.RouterSignalStrength.GOOD);
                            // getInt throws JSONException if scrty_type is missing, which ends the
                            // loop with the list built so far.
                            router.setSecurity(convertSecurity(EnrollmentWifi20Client.WifiSecurityType.fromValue(jsonObject.getInt("scrty_type"))));
                            list.add(router);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(callback != null){
                    callback.onRoutersFound(list);
                }
            }

            @Override
            public void onFailed(String s) {
                if(callback != null){
                    callback.onFailure(s);
                }
            }

            @Override
            public void onTimeOut() {
                // A timeout delivers no list; only onComplete is called.
                callback.onComplete();
            }
        });
    }

    /**
     * Maps each client security type to the matching WAPIRouter security. Any value not listed,
     * including null, falls back to OPEN.
     */
    private WAPIRouter.RouterSecurity convertSecurity(EnrollmentWifi20Client.WifiSecurityType type){
        if(type == EnrollmentWifi20Client.WifiSecurityType.SECURITY_TYPE_NONE){
            return WAPIRouter.RouterSecurity.OPEN;
        }else if(type == EnrollmentWifi20Client.WifiSecurityType.SECURITY_TYPE_WEP){
            return WAPIRouter.RouterSecurity.WEP_PSK;
        }else if(type == EnrollmentWifi20Client.WifiSecurityType.SECURITY_TYPE_WPA_TKIP){
            return WAPIRouter.RouterSecurity.WPA_TKIP_PSK;
        }else if(type == EnrollmentWifi20Client.WifiSecurityType.SECURITY_TYPE_WPA_AES){
            return WAPIRouter.RouterSecurity.WPA_AES_PSK;
        }else if(type == EnrollmentWifi20Client.WifiSecurityType.SECURITY_TYPE_WPA2_TKIP){
            return WAPIRouter.RouterSecurity.WPA2_TKIP_PSK;
        }else if(type == EnrollmentWifi20Client.WifiSecurityType.SECURITY_TYPE_WPA2_AES){
            return WAPIRouter.RouterSecurity.WPA2_AES_PSK;
        }else if(type == EnrollmentWifi20Client.WifiSecurityType.SECURITY_TYPE_WPA2_MIXED){
            return WAPIRouter.RouterSecurity.WPA2_MIXED_PSK;
        }else if(type == EnrollmentWifi20Client.WifiSecurityType.SECURITY_TYPE_AUTO){
            return WAPIRouter.RouterSecurity.AUTO;
        }
        return WAPIRouter.RouterSecurity.OPEN;
    }

    @Override
    public String getTargetSsid() {
        // Fixed string that reportResult looks for, using contains, in the phone's current SSID.
        return "SWDGW1";
    }
}
