/*
 * Walks the device-choice screens the way a user would. From the dashboard that
 * ConfigureFragmentTest.startDashboard brings up, RouterManager.navigate starts a screen, follow
 * builds each next screen from the intent its predecessor recorded, and tapRow picks list rows by
 * label. Every controller the test creates goes into opened and is destroyed after the test. The
 * checks land on EnrollScanEntity, whose SKU, device type and selected enroll type are filled in
 * by the choices.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.ui.MainActivity;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.beforeplay.EnrollDeviceInfoActivity;
import com.honeywell.hch.swdinstaller.ui.main.ConfigureFragmentTest;
import com.honeywell.platform.router.RouterManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApEnrollChoiceActivityTest {

    /**
     * Controllers are collected so that tearDown can destroy each screen, the dashboard included,
     * after every test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
    }

    /** Builds the activity that the given one started, as the phone would. */
    private <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The intent is taken from the starting activity's shadow, so the built activity sees the
        // extras the previous screen put in it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs the lifecycle through resume, so the screen's views and lists are ready when
        // follow returns.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void tapRow(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            // Asks the adapter for a fresh row at each position to read its label, instead of
            // relying on child views having been laid out.
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_item);
            if (label.equals(text.getText().toString())) {
                // performItemClick with a null view still runs the item click listener with the
                // position and id, which are both i here.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Failing here names the missing label, instead of letting a later follow fail on a null
        // intent.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void categoryThenSeriesLeadsToDeviceInfoForThatSku() throws Exception {
        ActivityController<MainActivity> dashboard = ConfigureFragmentTest.startDashboard();
        opened.add(dashboard);
        RouterManager.getInstance().navigate("enroll-choice-mode", (JSONObject) null);
        ApEnrollChoiceActivity grid = follow(dashboard.get(), ApEnrollChoiceActivity.class);
        AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.enroll_choose_grid_v);
        // The grid offers three categories, and the "IR remote" row leads to a list with a single
        // series row.
        assertEquals(3, cells.getCount());

        tapRow(cells, "IR remote");
        ApSubEnrollChoiceActivity series = follow(grid, ApSubEnrollChoiceActivity.class);
        ListView rows = (ListView) series.findViewById(R.id.enroll_choose_list_v);
        assertEquals(1, rows.getCount());
        tapRow(rows, "RM Mini 3");

        follow(series, EnrollDeviceInfoActivity.class);
        // After the series tap, the singleton holds the chosen SKU and type, and "8" is selected
        // even though no mode screen was passed.
        assertEquals("BroadLink_RM_Mini3", EnrollScanEntity.getInstance().getDeviceSku());
        assertEquals("5000001", EnrollScanEntity.getInstance().getDeviceType());
        assertEquals("8", EnrollScanEntity.getInstance().getSelectedEnrollType());
    }

    @Test
    public void modeChoiceSelectsTheTappedEnrollType() throws Exception {
        ActivityController<MainActivity> dashboard = ConfigureFragmentTest.startDashboard();
        opened.add(dashboard);
        EnrollScanEntity.getInstance().setDeviceInfo("BroadLink_RM_Mini3", "5000001");
        // The selected type is blanked first, so the later check shows that the tap set it rather
        // than a value left over from the other test.
        EnrollScanEntity.getInstance().setSelectedEnrollType("");
        RouterManager.getInstance().navigate("enroll-mode-choice", (JSONObject) null);
        ApEnrollModelChoiceActivity modes = follow(dashboard.get(), ApEnrollModelChoiceActivity.class);
        ListView rows = (ListView) modes.findViewById(R.id.enroll_choose_list_v);
        // Row 0 holds the string resource for mode 8, so tapping position 0 must select "8".
        assertEquals(modes.getString(R.string.enroll_mode_8), rows.getAdapter().getItem(0));

        rows.performItemClick(null, 0, 0);
        follow(modes, EnrollDeviceInfoActivity.class);
        assertEquals("8", EnrollScanEntity.getInstance().getSelectedEnrollType());
    }
}
