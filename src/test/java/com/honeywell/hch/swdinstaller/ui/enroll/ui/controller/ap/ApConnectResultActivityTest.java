/*
 * Exercises the two buttons of ApConnectResultActivity against the local Gateway test server.
 * Start config is checked by watching MainActivity and the result screen finish, the current
 * project's device list empty, and a CordovaWebViewActivity start. Choose template first verifies
 * the gateway through EnrollmentWifi20Client while the phone's SSID matches Gateway.SSID. It then
 * opens the screen and polls the main looper until an intent or a dialog shows, changing a paired
 * device's roomType in the gateway's table between the two taps. tearDown stops the gateway after
 * every test.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.honeywell.hch.swdinstaller.CordovaWebViewActivity;
import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.model.device.DeviceModel;
import com.honeywell.hch.swdinstaller.ui.MainActivity;
import com.honeywell.hch.swdinstaller.ui.SelectTemplateActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.ap.EnrollmentWifi20Client;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ResultListener;
import com.honeywell.platform.router.RouterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class ApConnectResultActivityTest {

    @After
    public void tearDown() throws Exception {
        Gateway.stop();
    }

    /**
     * J7 Start config: the project is emptied, the open screens, the enrollment ones too, are finished and the web page
     * opens.
     */
    @Test
    public void startConfigResetsTheProjectAndFinishesTheScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A device is added first, so the empty list after the tap shows that the reset cleared
        // it.
        InstallerApplication.getCurrentProject().getDeviceList().add(new DeviceModel("000101", "0103"));

        ApConnectResultActivity result = open();
        result.findViewById(R.id.bt_start_config).performClick();

        // MainActivity was started earlier in this test, so its finishing shows that the button
        // also closes screens below the result one.
        assertTrue(main.isFinishing());
        assertTrue(result.isFinishing());
        assertTrue(InstallerApplication.getCurrentProject().getDeviceList().isEmpty());
        assertEquals(CordovaWebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * J7 Choose template: a gateway whose paired devices are in no room yet takes a template; once
     * one is in a room, the not-valid dialog shows.
     */
    @Test
    public void chooseTemplateAnswersFromTheGatewaysPairedList() throws Exception {
        Gateway.start();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Puts the phone on the gateway's SSID before connectDevice runs.
        shadowOf(info).setSSID(Gateway.SSID);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A one-element array lets the anonymous listener hand the verify reply back to the test
        // method.
        final String[] verify = {null};
        EnrollmentWifi20Client.getInstance().connectDevice(new ResultListener() {
            @Override
            public void onReceive(String result) {
                verify[0] = result;
            }

            @Override
            public void onTimeOut() {
            }

            @Override
            public void onFailed(String result) {
            }
        });
        // Waits up to 200 rounds of 20 ms for the verify reply, and the screen is opened only
        // after the reply arrives or the bound runs out.
        for (int i = 0; i < 200 && verify[0] == null; i++) {
            idle();
        }
        ApConnectResultActivity activity = open();

        activity.findViewById(R.id.bt_choose_tmp).performClick();
        Intent next = null;
        // The gateway answers in the background, so the test keeps idling and checking for up to
        // 300 rounds rather than reading the next intent once.
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            next = nextStarted();
        }
        assertEquals(SelectTemplateActivity.class.getName(), next.getComponent().getClassName());

        // Puts the first paired device in a room by editing the gateway's table directly, so the
        // second tap must end in an AlertDialog instead of another screen start.
        Gateway.table().devices.values().iterator().next().roomType = 1;
        activity.findViewById(R.id.bt_choose_tmp).performClick();
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The result page is pushed on RouterManager's stack before the activity is built, so it is on
     * the stack when the screen starts.
     */
    private static ApConnectResultActivity open() {
        RouterManager.getInstance().addPageToStack("enroll-ap-result", null, false);
        return Robolectric.setupActivity(ApConnectResultActivity.class);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Sleeps before idling so that background replies have time to post to the main looper before
     * it drains.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
