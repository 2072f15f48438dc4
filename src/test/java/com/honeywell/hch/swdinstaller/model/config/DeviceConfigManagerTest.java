/*
 * Checks product configuration lookups on the DeviceConfigManager singleton and the enroll
 * features DeviceType derives from it, using the configuration the manager has loaded.
 */
package com.honeywell.hch.swdinstaller.model.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.honeywell.hch.swdinstaller.model.device.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigManagerTest {

    @Test
    public void skuConfigIsFoundBySeriesNameOrBySku() {
        DeviceConfigManager manager = DeviceConfigManager.getInstance();
        // The same config is reached by SKU and by series name.
        assertEquals(manager.getSKUConfig("HAGGWA-433"), manager.getSKUConfig("Wi-Fi Gateway 433"));
        assertEquals("enroll_category_remote", manager.getSKUConfig("RM Mini 3").get(ProductConfig.SMALL_ICON).getAsString());
        assertNull(manager.getSKUConfig("NO-SUCH-SKU"));
        assertNull(manager.getEnrollConfig("9999999"));
        // a product without an enroll block is still found by its SKU
        manager.getProductConfigs().add(0, new Gson().fromJson("{\"productModel\":[\"7000001\"],\"sku\":{\"PLAIN-1\":{}}}", ProductConfig.class));
        try {
            // An empty sku block yields an empty JsonObject, not null.
            assertEquals(new JsonObject(), manager.getSKUConfig("PLAIN-1"));
        } finally {
            manager.getProductConfigs().remove(0);
        }
    }

    @Test
    public void enrollTypesComeFromTheProductOfTheDeviceType() {
        assertArrayEquals(new String[]{"5"}, DeviceType.getEnrollFeatureByDeviceType("6000001", "HAGGWA-433").getEnrollTypes());
        assertArrayEquals(new String[]{"8"}, DeviceType.getEnrollFeatureByDeviceType("5000001", "").getEnrollTypes());
        assertEquals("SWDGW1", DeviceType.getEnrollFeatureByDeviceType("4000001", "SWD").getApConfig().getSsid());
        // An unknown device type yields an empty array, not null.
        assertArrayEquals(new String[0], DeviceType.getEnrollFeatureByDeviceType("9999999", "").getEnrollTypes());
    }
}
