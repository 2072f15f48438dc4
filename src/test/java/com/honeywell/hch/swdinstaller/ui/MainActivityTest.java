/*
 * Starts the app from SplashActivity, follows the intent it fires into MainActivity, and checks
 * tab switching, tab subscriptions after a view is rebuilt, and double-Back exit. Exit is observed
 * by a SecurityManager that turns System.exit into a SecurityException, and the previous manager
 * is restored afterwards.
 */
package com.honeywell.hch.swdinstaller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.ui.main.AboutFragment;
import com.honeywell.hch.swdinstaller.ui.main.ConfigureFragment;
import com.honeywell.hch.swdinstaller.ui.main.TemplateFragment;
import com.honeywell.hch.swdinstaller.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity startFromLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's own intent builds MainActivity, so it sees whatever the splash passed on.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs tasks posted during setup before any fragment is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private Fragment shownFragment(MainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // Fails as soon as two fragments are visible at once.
                assertEquals("one tab at a time", null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void launcherOpensDashboardAndTabsSwitch() {
        MainActivity main = startFromLauncher();
        assertTrue(shownFragment(main) instanceof ConfigureFragment);

        main.findViewById(R.id.rb_template).performClick();
        // Idling lets the tab switch finish before the visible fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof TemplateFragment);

        main.findViewById(R.id.rb_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof AboutFragment);

        main.findViewById(R.id.rb_configure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof ConfigureFragment);
    }

    /** A tab whose view is made again can still subscribe. */
    @Test
    public void recreatedTabViewKeepsItsSubscriptions() {
        MainActivity main = startFromLauncher();
        SimpleFragment tab = (SimpleFragment) shownFragment(main);
        tab.addSubscribe(Subscriptions.empty());
        // commitNow runs the steps at once: detach tears the view down, and attach builds it
        // again.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        Subscription later = Subscriptions.empty();
        tab.addSubscribe(later);
        // A subscription added after the view is rebuilt must not be unsubscribed at once.
        assertFalse(later.isUnsubscribed());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = startFromLauncher();
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, including restoring the old manager, while checkExit
        // throws so System.exit cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            main.onBackPressed();
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
            assertEquals(main.getString(R.string.tips_exit), toast.getText().toString());
            // The first Back only shows the exit tip.
            assertFalse(main.isFinishing());
            main.onBackPressed();
            // fail throws an AssertionError, which the catch below does not take.
            fail("the second Back did not exit");
        } catch (SecurityException expected) {
            // Reached when the immediate second Back calls System.exit.
            assertEquals("exit", expected.getMessage());
        } finally {
            // Restored so later tests run with a normal exit.
            System.setSecurityManager(before);
        }
    }
}
