/*
 * Checks how EnrollDeviceInfoActivity fills its tips and gates Next. The screen is reached the way
 * the app does it: a dashboard from ConfigureFragmentTest.startDashboard, RouterManager.navigate
 * to device-info, and the intent that navigation recorded on the dashboard's shadow. The gateway
 * case is set up by tapping the dashboard's scan view, and the single-tip case by writing the SKU,
 * device type and enroll type to EnrollScanEntity directly. Both controllers are held in fields so
 * tearDown can destroy them after each test.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.beforeplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.hch.swdinstaller.ui.MainActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap.ApPhoneToDeviceActivity;
import com.honeywell.hch.swdinstaller.ui.main.ConfigureFragmentTest;
import com.honeywell.platform.router.RouterManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EnrollDeviceInfoActivityTest {

    /**
     * Each test assigns dashboard, and assigns controller through openDeviceInfo, and tearDown
     * destroys both.
     */
    private ActivityController<MainActivity> dashboard;
    private ActivityController<EnrollDeviceInfoActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
        dashboard.destroy();
    }

    private EnrollDeviceInfoActivity openDeviceInfo() {
        RouterManager.getInstance().navigate("device-info", (JSONObject) null);
        // navigate starts the screen from the dashboard, so the intent carrying its param is read
        // from the dashboard's shadow and used to build the controller.
        Intent intent = shadowOf(dashboard.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(EnrollDeviceInfoActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(EnrollDeviceInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tipsForTheGatewayAndNextOnlyWhileTicked() throws Exception {
        dashboard = ConfigureFragmentTest.startDashboard();
        dashboard.get().findViewById(R.id.enroll_scan_view).performClick();
        EnrollDeviceInfoActivity activity = openDeviceInfo();

        assertEquals(activity.getString(R.string.enroll_gateway_tip_title), text(activity, R.id.enroll_tip_title));
        assertEquals(activity.getString(R.string.enroll_gateway_tip_1), text(activity, R.id.enroll_tip_1));
        assertEquals(activity.getString(R.string.enroll_gateway_tip_2), text(activity, R.id.enroll_tip_2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enroll_device_iv).getVisibility());
        View next = activity.findViewById(R.id.loading_button_root);
        // Next starts disabled and follows the checkbox: one tick enables it, a second disables
        // it, and a third enables it again before the tap that must open ApPhoneToDeviceActivity.
        assertFalse(next.isEnabled());

        activity.findViewById(R.id.checkbox_layout).performClick();
        assertTrue(next.isEnabled());
        activity.findViewById(R.id.checkbox_layout).performClick();
        assertFalse(next.isEnabled());

        activity.findViewById(R.id.checkbox_layout).performClick();
        next.performClick();
        assertEquals(ApPhoneToDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneTipAndNoTitleHideTheirViews() throws Exception {
        dashboard = ConfigureFragmentTest.startDashboard();
        // This SKU, device type and enroll type "5" select the tip set that has one tip and no
        // title.
        EnrollScanEntity.getInstance().setDeviceInfo("SWD", "4000001");
        EnrollScanEntity.getInstance().setSelectedEnrollType("5");
        EnrollDeviceInfoActivity activity = openDeviceInfo();

        assertEquals(activity.getString(R.string.enroll_swd_tip_1), text(activity, R.id.enroll_tip_1));
        // With no title and one tip, the title view and the whole second tip layout are GONE, not
        // just empty.
        assertEquals(View.GONE, activity.findViewById(R.id.enroll_tip_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.enroll_tip_layout_2).getVisibility());
    }

    /** A new intent's param is the one read: an update flow without a device id clears the enrolled flag. */
    @Test
    public void newIntentParamIsRead() throws Exception {
        dashboard = ConfigureFragmentTest.startDashboard();
        dashboard.get().findViewById(R.id.enroll_scan_view).performClick();
        openDeviceInfo();
        // The flag is set to true just before the new intent, so the assert shows that handling
        // the new intent cleared it.
        DIYInstallationState.setIsDeviceAlreadyEnrolled(true);
        // The controller's newIntent hands this intent to the running activity, so the param read
        // must be this one and not the one the screen started with.
        controller.newIntent(new Intent().putExtra("param", "{\"startUpdatePageName\":\"dashboard\"}"));
        assertFalse(DIYInstallationState.getIsDeviceAlreadyEnrolled());
    }
}
