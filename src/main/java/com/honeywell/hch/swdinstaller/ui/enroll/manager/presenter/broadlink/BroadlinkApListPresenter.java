/*
 * Scans for nearby Wi-Fi access points through the Broadlink SDK, turns its JSON reply into a list
 * of WAPIRouter objects and hands that list to the enroll callback. The target SSID comes from the
 * shared EnrollScanEntity singleton. Two static methods convert between Broadlink numeric security
 * codes and RouterSecurity values in both directions. The state, progress, connect and stop hooks
 * do nothing here.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.broadlink;

import cn.com.broadlink.smarthome.BLSmartHomeAPI;

import com.google.gson.Gson;
import com.honeywell.hch.swdinstaller.framework.helper.DeviceSkuStore;
import com.honeywell.hch.swdinstaller.model.broadlink.param.APParam;
import com.honeywell.hch.swdinstaller.model.enroll.WAPIRouter;
import com.honeywell.hch.swdinstaller.model.enroll.WAPIRouter.RouterSecurity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.ApScanPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiEnrollManager;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title : Broadlink Enroll Device Manager Class Description : This class will handle the broadlink devices.
 */
public class BroadlinkApListPresenter extends ApScanPresenter implements DeviceSkuStore.ApPresenterView {

	/**
	 * One SDK instance, taken from the application context, serves every scan made by this
	 * presenter.
	 */
	BLSmartHomeAPI smartHomeApi = BLSmartHomeAPI.getInstance(LibApplication.getContext());	
	
	@Override
	public String getTargetSsid() {
		return EnrollScanEntity.getInstance().getEnrollFeature().getApConfig().getSsid();
	}

	@Override
	public void setRouterListener(WifiEnrollManager.EnrollCallback callback) {
		// The scan runs synchronously on the calling thread, with the timeout carried in the
		// request that APParam builds through Gson.
		APParam param = new APParam();
		param.setTimeout(7000);
		String json =smartHomeApi.apConfigure("ScanAPList", param.getRequest(new Gson()));
		ArrayList<WAPIRouter>routers = new ArrayList<WAPIRouter>();
		AppLogger.log(AppLogger.LogLevel.ERROR, "BroadlinkEnrollDeviceManager", "loadWAPIRouters:"+json);
		if(!StringUtils.isEmpty(json)){
			try {
				JSONObject obj = new JSONObject(json);
				// A missing "status" key throws JSONException, and any status other than 0 leaves
				// the list empty.
				int status = obj.getInt("status");
				if(status == 0){
					JSONArray arry = obj.getJSONArray("list");				
					for(int i = 0; i < arry.length(); i++){
						JSONObject objSsd = (JSONObject)arry.get(i);	
						// Entries without an SSID are skipped; an entry without an "ssid" key
						// throws and ends the loop, but routers already added stay in the list.
						if(StringUtils.isEmpty(objSsd.getString("ssid"))){
							continue;
						}
						WAPIRouter router = new WAPIRouter();
						router.setSSID(objSsd.getString("ssid"));
						// The reply's signal level is not read, so every router is reported as
						// GOOD.
						router.setSignalStrength(WAPIRouter.RouterSignalStrength.GOOD);	
						// For example, type 3 becomes WPA2_TKIP_PSK and type 9 becomes OPEN.
						WAPIRouter.RouterSecurity security = BroadlinkApListPresenter.securityFromCode(objSsd.getInt("type"));
						router.setSecurity(security);
						routers.add(router);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		// The callback gets a list even when the reply is empty or fails to parse; in that case
		// the list is empty or holds only the routers read so far.
		if(callback!=null) {
            callback.onRoutersFound(routers);
		}
	}

	// Maps the Broadlink security type code to a router security; unknown codes are treated as open.
	public static RouterSecurity securityFromCode(int code){
		if(code == 0){
			return RouterSecurity.OPEN;
		}else if(code == 1){
			return RouterSecurity.WEP_PSK;
		}else if(code == 2){
			return RouterSecurity.WPA_TKIP_PSK;
		}else if(code == 3){
			return RouterSecurity.WPA2_TKIP_PSK;
		}else if(code == 4){
			return RouterSecurity.WPA2_MIXED_PSK;
		}
		return RouterSecurity.OPEN;
	}
	
	/**
	 * Inverse of securityFromCode, so each of codes 0 to 4 maps back to itself; for example
	 * WPA2_MIXED_PSK gives 4.
	 */
	public static int securityToCode(RouterSecurity security){
		if(security == RouterSecurity.OPEN){
			return 0;
		}else if (security == RouterSecurity.WEP_PSK){
			return 1;
		}else if (security == RouterSecurity.WPA_TKIP_PSK) {
			return 2;
		}else if (security == RouterSecurity.WPA2_TKIP_PSK) {
			return 3;
		}else if (security == RouterSecurity.WPA2_MIXED_PSK) {
			return 4;
		}
		// Null or any value not matched above gives 0, the same code used for OPEN.
		return 0;
	}

	/**
	 * The state, progress, connect and stop hooks are left empty.
	 */
	@Override
	public void setStateCallback(WifiEnrollManager.StateCallback stateCallback) {

	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void setConnectCallback(WifiEnrollManager.ConnectCallback connectCallback) {

	}

	@Override
	public void stop() {

	}
}
