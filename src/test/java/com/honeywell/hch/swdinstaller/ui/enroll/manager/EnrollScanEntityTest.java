package com.honeywell.hch.swdinstaller.ui.enroll.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class EnrollScanEntityTest {

    private static String select(int frequency, boolean is20Connect, String... types) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setFrequency(frequency);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        EnrollScanEntity entity = EnrollScanEntity.getInstance();
        entity.reset();
        entity.setEnrollTypes(types.length == 0 ? null : types);
        entity.selectEnrollType(is20Connect);
        return entity.getSelectedEnrollType();
    }

    @Test
    public void enrollTypeSelection() {
        // Wi-Fi 2.0 takes the first AP type ("0" or "5"), wherever it is listed.
        assertEquals("5", select(2412, true, "1", "5", "3"));
        // Otherwise a 2.4 GHz phone takes the first easylink type, a 5 GHz phone the first AP type.
        assertEquals("1", select(2412, false, "5", "1"));
        assertEquals("0", select(5180, false, "1", "0"));
        // With no match the last listed type stays; with no types nothing is selected.
        assertEquals("3", select(2412, true, "1", "3"));
        assertEquals("", select(2412, true));
    }

    @Test
    public void devicePicturesComeFromTheSkuConfig() {
        EnrollScanEntity entity = EnrollScanEntity.getInstance();
        entity.setDeviceInfo("HAGGWA-433", "6000001");
        assertEquals(1, entity.getDeviceImages().size());
        assertTrue(entity.getDeviceImages().get(0) != 0);
        entity.setDeviceInfo("NO-SUCH-SKU", "6000001");
        assertTrue(entity.getDeviceImages().isEmpty());
    }
}
