/*
 * Holds a map of named DeviceProfile entries giving the GATT service and characteristic UUIDs to
 * use for notify, write and read. It also holds the standard client characteristic configuration
 * descriptor UUID (0x2902).
 */
package com.honeywell.mobile.platform.ble;

import android.support.annotation.NonNull;

import com.honeywell.mobile.platform.ble.device.DeviceProfile;

import java.util.HashMap;

/**
 * BLE Gatt configuration, use this to specify the Service UUID and Characteristic UUID
 */
public class GattConfig
{
    public GattConfig()
    {
        // The default constructor fills three entries under one service UUID. notify and read
        // share the same characteristic UUID, and only notify passes true as the last argument.
        characteristics.put("notify", new DeviceProfile("notify", "fc247940-6e08-11e4-80fc-0002a5d5c51b",
                "f833d6c0-6e0b-11e4-9136-0002a5d5c51b", true));
        characteristics.put("write", new DeviceProfile("write", "fc247940-6e08-11e4-80fc-0002a5d5c51b",
                "3d115840-6e0b-11e4-b24f-0002a5d5c51b", false));
        characteristics.put("read", new DeviceProfile("read", "fc247940-6e08-11e4-80fc-0002a5d5c51b",
                "f833d6c0-6e0b-11e4-9136-0002a5d5c51b", false));

    }



    /**
     * This initializer runs before either constructor body. The default constructor's puts
     * therefore go into this fresh map, while the other constructor replaces it with the caller's
     * map.
     */
    private HashMap<String, DeviceProfile> characteristics = new HashMap<>();

    /**
     * Public, static and not final, so any code can change it for all instances.
     */
    public static String clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";

    public GattConfig(@NonNull HashMap<String, DeviceProfile> characteristics)
    {
        this.characteristics = characteristics;
    }
}
