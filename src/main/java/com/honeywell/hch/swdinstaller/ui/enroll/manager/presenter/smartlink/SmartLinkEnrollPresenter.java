/*
 * Starts a SmartLink Wi-Fi enrollment as soon as it is constructed and reacts to the message codes
 * the EnrollManager posts back to its Handler. A device-online message leads to a check of the
 * enrolled flag before the view is told. The send-failure messages report an error to the view.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.smartlink;

import android.os.Handler;
import android.os.Message;

import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.core.EnrollManager;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.EnrollPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ApView;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.util.NetworkUtils;
import com.honeywell.mobile.platform.base.util.StringUtils;

public class SmartLinkEnrollPresenter extends EnrollPresenter {
	
	/**
	 * This constructor leaves view and callback unset, so startWifiEnroll and the handler need the
	 * other constructor.
	 */
	public SmartLinkEnrollPresenter(){

	}
	public SmartLinkEnrollPresenter(ApView view, String securityType, String mac) {
		this.view = view;
		this.securityType = securityType;
		this.mac = mac;
		// The password is the scanned MAC id, and the SSID is parsed from it, so both change
		// whenever the singleton's MAC id changes.
		this.password = EnrollScanEntity.getInstance().getMacId();
		this.ssid = StringUtils.parseSsid(this.password, 2);
		// Field initializers run before this body, so messageHandler already exists when it is
		// passed in.
		callback = new EnrollManager(messageHandler, ssid, password);
        startWifiEnroll();
    }

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this presenter.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// the device has reached the internet
			case 2001:
				checkInternetConnection();
				break;
			// sending the Wi-Fi info to the device failed
			case 2000:
			case 2003:
				view.sendDeviceWifiInfoError();
				break;
			default:
			    break;
			}
		}
	};

	public void startWifiEnroll() {
		// The phone's current Wi-Fi IP address is sent along with the security type and MAC.
		callback.start(securityType, mac, NetworkUtils.getWifiIpAddress(LibApplication.getContext()));
	}

	    private void checkInternetConnection() {
		// A device that is already enrolled does not trigger the connected notice.
		if (!DIYInstallationState.getIsDeviceAlreadyEnrolled()) {
            view.deviceHasConnectToInternet();
        }
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}
	
}
