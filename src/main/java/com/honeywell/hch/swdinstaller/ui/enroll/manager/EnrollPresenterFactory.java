/*
 * Chooses which presenter or enroll-manager implementation the enrollment screens get, based on
 * the enroll type held by the EnrollScanEntity singleton. The selected type is read again on every
 * call, so it must be chosen (selectEnrollType or setSelectedEnrollType) before these factories
 * run. If no type was ever chosen, the type is null and each method returns its Wi-Fi 2.0
 * implementation.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager;

import android.content.Context;

import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.wifi20.ApWifi20ConnectDevicePresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.wifi20.ApWifi20ConnectDeviceToInternetPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.ap.wifi20.Wifi20EnrollDeviceManager;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.broadlink.BroadlinkApConnectDeviceToInternetPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.broadlink.BroadlinkApListPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.broadlink.BroadlinkApPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.EnrollPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiEnrollManager;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ApView;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ConnectView;

public class EnrollPresenterFactory {
    // Enroll type "5" selects the Wi-Fi 2.0 flow, "8" the Broadlink flow; anything else falls back to Wi-Fi 2.0.
    public static WifiPresenter createConnectPresenter(Context context, ConnectView view) {
        // Putting the literal first makes the comparison false rather than throwing when the
        // selected type is null.
        if ("5".equals(EnrollScanEntity.getInstance().getSelectedEnrollType())) {
            return new ApWifi20ConnectDevicePresenter(context, view);
        } else if ("8".equals(EnrollScanEntity.getInstance().getSelectedEnrollType())) {
            return new BroadlinkApPresenter(context, view);
        }
        return new ApWifi20ConnectDevicePresenter(context, view);
    }

    /**
     * Uses the same "5"/"8" rule to pick the presenter that connects the device to the internet;
     * this one needs only the view.
     */
    public static EnrollPresenter createDevicePresenter(ApView view) {
        if ("5".equals(EnrollScanEntity.getInstance().getSelectedEnrollType())) {
            return new ApWifi20ConnectDeviceToInternetPresenter(view);
        } else if ("8".equals(EnrollScanEntity.getInstance().getSelectedEnrollType())) {
            return new BroadlinkApConnectDeviceToInternetPresenter(view);
        }
        return new ApWifi20ConnectDeviceToInternetPresenter(view);
    }

    /**
     * Uses the same "5"/"8" rule to pick the manager for the enrollment steps, either the Wi-Fi
     * 2.0 manager or the Broadlink list presenter.
     */
    public static WifiEnrollManager createStepPresenter(Context context) {
        if ("5".equals(EnrollScanEntity.getInstance().getSelectedEnrollType())) {
            return new Wifi20EnrollDeviceManager();
        } else if ("8".equals(EnrollScanEntity.getInstance().getSelectedEnrollType())) {
            return new BroadlinkApListPresenter();
        }
        return new Wifi20EnrollDeviceManager();
    }

}
