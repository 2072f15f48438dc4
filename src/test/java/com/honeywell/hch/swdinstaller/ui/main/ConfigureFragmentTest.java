/*
 * Tests the dashboard's configure tab. The static startDashboard helper, which AboutFragmentTest
 * also uses, resets static state by reflection before it builds MainActivity. Each test stores the
 * controller it gets in a field, and tearDown destroys that activity. The two tests show opposite
 * effects on the InstallerApplication.isDebug flag. The enroll scan view clears the flag, fills
 * the EnrollScanEntity singleton with the gateway's values and opens the device info screen. The
 * debug button sets the flag and opens the AP result screen.
 */
package com.honeywell.hch.swdinstaller.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.ui.MainActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap.ApConnectResultActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.beforeplay.EnrollDeviceInfoActivity;
import com.honeywell.platform.router.RouterManager;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfigureFragmentTest {

    /**
     * Each test has to assign this through startDashboard, because tearDown destroys it without
     * checking.
     */
    private ActivityController<MainActivity> controller;

    /** The dashboard with a fresh router, as the launcher leaves it. */
    public static ActivityController<MainActivity> startDashboard() throws Exception {
        // Nulling RouterManager's static instance field keeps router state built by an earlier
        // test in the same process out of this dashboard.
        Field instance = RouterManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // ButterKnife's click debounce is static; a click in an earlier test whose looper was
        // dropped before it ran would leave it off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // After setup, idling runs whatever the activity queued on the main looper during
        // start-up, so the dashboard is ready when returned.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void enrollScanViewOpensDeviceInfoForTheGateway() throws Exception {
        controller = startDashboard();
        // The flag is set to true first so that the assertion at the end shows the enroll path
        // resetting it to false.
        InstallerApplication.isDebug = true;
        controller.get().findViewById(R.id.enroll_scan_view).performClick();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EnrollDeviceInfoActivity.class.getName(), next.getComponent().getClassName());
        // The click fills the shared EnrollScanEntity singleton with the gateway's sku, device
        // type and enroll type before it starts the info screen.
        assertEquals("HAGGWA-433", EnrollScanEntity.getInstance().getDeviceSku());
        assertEquals("6000001", EnrollScanEntity.getInstance().getDeviceType());
        assertEquals("5", EnrollScanEntity.getInstance().getSelectedEnrollType());
        assertFalse(InstallerApplication.isDebug);
    }

    @Test
    public void debugButtonOpensTheResultScreen() throws Exception {
        controller = startDashboard();
        // The click both switches isDebug on and opens the result screen directly, without the
        // enroll steps.
        controller.get().findViewById(R.id.btn_debug).performClick();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ApConnectResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(InstallerApplication.isDebug);
    }
}
