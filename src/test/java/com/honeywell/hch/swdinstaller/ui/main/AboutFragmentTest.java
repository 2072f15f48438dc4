/*
 * Opens the "mine" tab of the dashboard and checks the version text there. It then follows the
 * licences link into the open source screen, built from the exact intent the dashboard started,
 * and checks that tapping a library name opens that library's project page in the browser.
 */
package com.honeywell.hch.swdinstaller.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.ui.MainActivity;
import com.honeywell.hch.swdinstaller.ui.opensource.OpenSourceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutShowsVersionAndLicencesLinkToBrowser() throws Exception {
        // Reuses the shared start-up helper, so the router singleton and the click debounce are
        // reset before the dashboard comes up.
        MainActivity main = ConfigureFragmentTest.startDashboard().get();
        main.findViewById(R.id.rb_mine).performClick();
        // Runs the work queued by the tab click on the main looper, so the fragment's views exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0.0", ((TextView) main.findViewById(R.id.version)).getText().toString());

        main.findViewById(R.id.tv_osl).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenSourceActivity.class.getName(), next.getComponent().getClassName());

        OpenSourceActivity licences = Robolectric.buildActivity(OpenSourceActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = licences.findViewById(R.id.rv_content);
        // the header row, then one row per library of the asset
        assertEquals(12, list.getAdapter().getItemCount());
        // Child 0 is the header row, so child 2 is the second library row of the asset.
        TextView name = list.getChildAt(2).findViewById(R.id.tv_name);
        assertEquals("Butter Knife 7.0.1", name.getText().toString());

        // The name text itself carries the click that starts a view intent for the library's
        // project page.
        name.performClick();
        Intent browser = shadowOf(licences).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://github.com/JakeWharton/butterknife", browser.getDataString());
    }
}
