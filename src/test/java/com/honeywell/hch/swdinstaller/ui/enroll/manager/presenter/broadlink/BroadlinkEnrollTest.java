/*
 * Runs enrollment with the selected type set to "8" through the presenters that
 * EnrollPresenterFactory builds, with ShadowBLSmartHomeAPI answering the SDK calls and Robolectric
 * shadows faking the phone's Wi-Fi. Results reach the tests through the ApView callbacks, which
 * append to a shared outcomes list. The helpers pump the main looper and sleep until something
 * arrives or 200 rounds run out. setUp resets the shadow SDK and DIYInstallationState before each
 * test, so static state from one test does not carry into the next. The tests cover the router
 * list, device-presenter runs with good and bad input, and the smart-config presenter.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.broadlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import broadlink.ShadowBLSmartHomeAPI;
import cn.com.broadlink.smarthome.BLSmartHomeAPI;

import com.google.gson.JsonObject;
import com.honeywell.hch.swdinstaller.framework.helper.DeviceSkuStore;
import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.hch.swdinstaller.model.enroll.WAPIRouter;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollPresenterFactory;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.WifiEnrollManager;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ApView;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.interfacefile.ConnectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Broadlink enrollment (type "8") through the presenters EnrollPresenterFactory gives, against the
 * SDK stand-in: AP list, APConfig with the home network, the phone back home, probe and pair.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadlinkEnrollTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A concurrent list lets the callbacks append from whatever thread the presenters call them on
     * while the test thread polls it.
     */
    private final List<String> outcomes = new CopyOnWriteArrayList<>();
    /**
     * Each view callback records one word, so a test compares the first outcome with "internet" or
     * "error".
     */
    private final ApView apView = new ApView() {
        public void deviceHasConnectToInternet() {
            outcomes.add("internet");
        }

        public void sendDeviceWifiInfoError() {
            outcomes.add("error");
        }
    };

    @Before
    public void setUp() {
        ShadowBLSmartHomeAPI.reset();
        DIYInstallationState.reset();
        EnrollScanEntity.getInstance().setSelectedEnrollType("8");
        // The phone is on the device's access point; it has the home network saved and in range.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("BroadlinkProv");
        shadowOf(wifiManager).setConnectionInfo(info);
        wifiManager.addNetwork(DeviceSkuStore.createConfiguration("HomeNet", "home1234", 2));
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        // The capabilities string marks the scan result as WPA2-PSK, in the form that the
        // ScanResult field uses on Android.
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifiManager).setScanResults(Collections.singletonList(home));
    }

    @Test
    public void enrollsThroughApConfigProbeAndPair() {
        final List<WAPIRouter> found = new ArrayList<>();
        // The count is asserted right after this call with no looper idling, so the router list
        // must arrive within this call.
        EnrollPresenterFactory.createStepPresenter(context).setRouterListener(new WifiEnrollManager.EnrollCallback() {
            public void onRoutersFound(ArrayList<WAPIRouter> routers) {
                found.addAll(routers);
            }

            public void onComplete() {
            }

            public void onFailure(String phase) {
            }
        });
        // Three routers are expected although the phone's scan results hold only HomeNet, so the
        // other two do not come from the phone scan set up in setUp.
        assertEquals(3, found.size());
        assertEquals("HomeNet", found.get(0).getSSID());

        assertEquals("internet", enroll(found.get(0), "home1234"));
        assertEquals("HomeNet", DIYInstallationState.getmHomeConnectedSsid());
        // A good run stores the device MAC twice: as bare lowercase hex in EnrollScanEntity, and
        // colon-separated in the paired info below.
        assertEquals("b4430d5a217c", EnrollScanEntity.getInstance().getMacId());
        // mOther is a private static of DIYInstallationState, so it is read by reflection.
        JsonObject other = ReflectionHelpers.getStaticField(DIYInstallationState.class, "mOther");
        assertEquals("b4:43:0d:5a:21:7c", other.getAsJsonObject("devicePairedInfo").get("mac").getAsString());
    }

    @Test
    public void wrongSsidOrFailedProbeReachTheErrorView() {
        // The router is built by hand rather than taken from the found list, so its SSID and
        // password can be varied for each failure.
        WAPIRouter router = new WAPIRouter();
        router.setSSID("Elsewhere");
        router.setSecurity(WAPIRouter.RouterSecurity.WPA2_MIXED_PSK);
        assertEquals("error", enroll(router, "home1234"));

        // A wrong password: the device takes it but never joins, so no probe finds it.
        outcomes.clear();
        router.setSSID("HomeNet");
        assertEquals("error", enroll(router, "wrong"));

        // The device gives no reply to AP config.
        outcomes.clear();
        // The static flag stays set for the rest of this test, and setUp calls reset before the
        // next test.
        ShadowBLSmartHomeAPI.silent = true;
        assertEquals("error", enroll(router, "home1234"));
    }

    /**
     * Smart config sends the chosen router's SSID and password, so the device joins it; a pair
     * that gets no reply reaches the error view.
     */
    @Test
    public void smartConfigSendsTheRouterAndReportsAPairWithNoReply() {
        WAPIRouter router = new WAPIRouter();
        router.setSSID("HomeNet");
        router.setPassword("home1234");
        // The smart-config presenter gets only the view, a security name and a MAC, so the router
        // it sends is the one set here on DIYInstallationState.
        DIYInstallationState.setWAPIRouter(router);
        final BLSmartHomeAPI api = BLSmartHomeAPI.getInstance(context);
        // The constructor alone starts the work, and nothing else is called on the presenter.
        new BroadlinkSmartConfigPresenter(apView, "WPA2", "b4:43:0d:5a:21:7c");
        // Waits until the probe lists the device and either an outcome has arrived or pairing has
        // filled mOther, so the assert below does not race the background work.
        waitFor(() -> api.probeDevice("DeviceProbe", "{}").contains("b4:43:0d:5a:21:7c")
                && (!outcomes.isEmpty() || ReflectionHelpers.getStaticField(DIYInstallationState.class, "mOther") != null));
        assertTrue(api.probeDevice("DeviceProbe", "{}").contains("b4:43:0d:5a:21:7c"));

        outcomes.clear();
        ShadowBLSmartHomeAPI.silent = true;
        api.configureNetwork("ConfigStart", "{\"ssid\":\"HomeNet\",\"password\":\"home1234\"}");
        new BroadlinkSmartConfigPresenter(apView, "WPA2", "b4:43:0d:5a:21:7c");
        waitFor(() -> !outcomes.isEmpty());
        // The second run must end with exactly one outcome, error, as the string form of the list
        // shows.
        assertEquals("[error]", outcomes.toString());
    }

    /**
     * Polls up to 200 rounds of idling followed by a 50 ms sleep, about ten seconds, and returns
     * quietly on timeout, leaving the caller's assert to fail; an interrupt is rethrown unchecked
     * so the helper needs no throws clause.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Selects the router as the connect screen does, runs the device presenter, returns the first outcome. */
    private String enroll(WAPIRouter router, String password) {
        // The password is set on the router object itself, so a test that reuses one router keeps
        // its SSID and security between calls unless it changes them.
        router.setPassword(password);
        // The ConnectView callbacks are left empty because the result is read from apView's
        // outcomes, not from the connect presenter.
        EnrollPresenterFactory.createConnectPresenter(context, new ConnectView() {
            public void dealWithConnectDeviceSuccess() {
            }

            public void dealWithConnectDeviceFailed(int code) {
            }
        }).onRouterSelected(router);
        EnrollPresenterFactory.createDevicePresenter(apView).start();
        // Uses the same bound as waitFor, with the condition inlined.
        for (int i = 0; i < 200 && outcomes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Returns null when nothing arrives in time, which fails the caller's assertEquals.
        return outcomes.isEmpty() ? null : outcomes.get(0);
    }
}
