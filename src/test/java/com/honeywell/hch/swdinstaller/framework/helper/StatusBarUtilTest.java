/*
 * Sets the light status bar flag on fresh views while the ro.miui.ui.version.name system property
 * is absent, V8, and then V10, and checks the flags each view ends up with.
 */
package com.honeywell.hch.swdinstaller.framework.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class StatusBarUtilTest {

    /** The light status bar flag reaches the view on a plain phone and on MIUI 9 on, not on older MIUI. */
    @Test
    public void lightStatusBarFollowsMiuiVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, lightFlagOf(activity));
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        // With V8 nothing is set, and the view keeps 0.
        assertEquals(0, lightFlagOf(activity));
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V10");
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, lightFlagOf(activity));
    }

    private static int lightFlagOf(Activity activity) {
        // A fresh view on each call keeps flags from an earlier call from carrying over. Returning
        // the whole visibility makes any extra flag fail the equality.
        View view = new View(activity);
        StatusBarUtil.setLightStatusBar(view, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity);
        return view.getSystemUiVisibility();
    }
}
