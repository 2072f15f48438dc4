/*
 * Works as a small state machine keyed on mRouters. While mRouters is null, Next starts the
 * connection. Once routers arrive, Next either moves on or sends the picked router. This Activity
 * is the view and callback for all three factory presenters: ConnectView for the connect outcome,
 * EnrollCallback for the router list, and ApView for the send outcome. The Next button is disabled
 * and shows its loading text during each step. dealWithConnectDeviceSuccess leaves it loading
 * while the router list is fetched; the later callbacks re-enable it.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.model.enroll.WAPIRouter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollPresenterFactory;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.EnrollPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiEnrollManager;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiPresenter;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.common.EnrollBaseActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ApView;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ConnectView;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.view.EnrollLoadingButton;
import com.honeywell.platform.router.RouterManager;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * "enroll-ap-2-device": with the phone on the device's access point, Next connects to and
 * verifies the device through the presenters EnrollPresenterFactory makes for the selected enroll
 * type, then lists the routers the device sees. A Broadlink device (type "8") is then sent the
 * router picked here with its password; a Wi-Fi 2.0 gateway keeps its own network, so its
 * enrollment ends with the list. Both go on to "enroll-ap-result".
 */
public class ApPhoneToDeviceActivity extends EnrollBaseActivity
        implements ConnectView, ApView, WifiEnrollManager.EnrollCallback {

    private WifiPresenter mConnectPresenter;
    private WifiEnrollManager mStepPresenter;
    private EnrollPresenter mDevicePresenter;
    private ArrayList<WAPIRouter> mRouters;

    private TextView mStatusView;
    private ListView mRouterList;
    private EditText mPasswordView;
    private EnrollLoadingButton mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_phone_to_device);
        initStatusBar();
        ((TextView) findViewById(R.id.title_textview_id)).setText(R.string.enroll_title_enrollment);
        initTitleBackLayout(true);
        mStatusView = (TextView) findViewById(R.id.enroll_ap_status);
        mRouterList = (ListView) findViewById(R.id.enroll_ap_router_list);
        mPasswordView = (EditText) findViewById(R.id.enroll_ap_password);
        mNextButton = (EnrollLoadingButton) findViewById(R.id.enroll_ap_next);

        // The Activity is passed as both the Context and the ConnectView.
        mConnectPresenter = EnrollPresenterFactory.createConnectPresenter(this, this);
        mStepPresenter = EnrollPresenterFactory.createStepPresenter(this);
        mDevicePresenter = EnrollPresenterFactory.createDevicePresenter(this);

        ((TextView) findViewById(R.id.enroll_ap_tip)).setText(getString(R.string.enroll_ap_join_tip, mStepPresenter.getTargetSsid()));
        // The loading text set here shows while connecting. The send branch of onNext replaces it.
        mNextButton.initLoadingText(getString(R.string.common_next), getString(R.string.enroll_ap_connecting));
        mNextButton.getmRootRl().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
    }

    private void onNext() {
        // The first phase. After a connect failure, mRouters is still null, so the next tap
        // retries the connection.
        if (mRouters == null) {
            mNextButton.setButtonStatus(false, true);
            // This clears any earlier error or status text before retrying.
            mStatusView.setText("");
            mConnectPresenter.connect();
        } else if (!"8".equals(EnrollScanEntity.getInstance().getSelectedEnrollType())) {
            RouterManager.getInstance().navigate("enroll-ap-result", (JSONObject) null);
        } else if (mRouterList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
            mStatusView.setText(R.string.enroll_ap_pick_router);
        } else {
            // The checked position indexes mRouters because the list rows were built from it in
            // the same order.
            WAPIRouter router = mRouters.get(mRouterList.getCheckedItemPosition());
            // The typed password is stored on the router object itself before the router is handed
            // over.
            router.setPassword(mPasswordView.getText().toString());
            // The router is handed over before mDevicePresenter.start(), so the selection is
            // recorded before sending begins.
            mConnectPresenter.onRouterSelected(router);
            // The loading text switches to the sending message for this step.
            mNextButton.initLoadingText(getString(R.string.common_next), getString(R.string.enroll_ap_sending));
            mNextButton.setButtonStatus(false, true);
            mDevicePresenter.start();
        }
    }

    @Override
    public void dealWithConnectDeviceSuccess() {
        mStatusView.setText(getString(R.string.enroll_ap_verified, EnrollScanEntity.getInstance().getMacId()));
        // The router listener is registered only after the device is verified. Its results arrive
        // in onRoutersFound or onFailure.
        mStepPresenter.setRouterListener(this);
    }

    @Override
    public void dealWithConnectDeviceFailed(int code) {
        // The button becomes tappable and stops loading. Since mRouters is still null, Next
        // reconnects.
        mNextButton.setButtonStatus(true, false);
        mStatusView.setText(getString(R.string.enroll_ap_failed, code, mStepPresenter.getTargetSsid()));
    }

    @Override
    public void onRoutersFound(ArrayList<WAPIRouter> routers) {
        // Once mRouters is set, every later Next takes the second phase of onNext.
        mRouters = routers;
        ArrayList<String> names = new ArrayList<>();
        for (WAPIRouter router : routers) {
            names.add(router.getSSID());
        }
        // The single-choice rows let getCheckedItemPosition report the pick.
        mRouterList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // The plural form is chosen by count, and the count is also the format argument. For
        // example, 3 routers gives the English "other" form with 3.
        mStatusView.setText(getResources().getQuantityString(R.plurals.enroll_ap_routers, routers.size(), routers.size()));
        if ("8".equals(EnrollScanEntity.getInstance().getSelectedEnrollType())) {
            // Only type "8" sends a router password, so only it shows the field.
            mPasswordView.setVisibility(View.VISIBLE);
        }
        mNextButton.setButtonStatus(true, false);
    }

    @Override
    public void onComplete() {
        // Completion without a list is shown the same way as a failure, with an empty phase.
        onFailure("");
    }

    @Override
    public void onFailure(String phase) {
        // The phase is not shown. mRouters is left unchanged, so Next repeats whichever phase was
        // current.
        mStatusView.setText(R.string.enroll_ap_no_routers);
        mNextButton.setButtonStatus(true, false);
    }

    @Override
    public void deviceHasConnectToInternet() {
        mNextButton.setButtonStatus(true, false);
        // A device on the home network ends this screen at the result page.
        RouterManager.getInstance().navigate("enroll-ap-result", (JSONObject) null);
    }

    @Override
    public void sendDeviceWifiInfoError() {
        mNextButton.setButtonStatus(true, false);
        // mRouters is kept, so the next tap resends using the checked router.
        mStatusView.setText(R.string.enroll_ap_send_error);
    }

    /**
     * Back leaves the enrollment and drops the connection to the device.
     */
    @Override
    public void doClick(View v) {
        if (v.getId() == R.id.enroll_back_layout) {
            // The device presenter is stopped before the page is left.
            mDevicePresenter.stop();
            RouterManager.getInstance().back(-1, "");
        }
    }
}
