/*
 * Holds a device's name, address, type and connectable flag, each set once by the constructor.
 */
package com.honeywell.mobile.platform.ble.device;

public class DeviceProfile {
    private String name;
    private String address;
    private String type;
    private boolean connectable;

    public DeviceProfile(String name, String address, String type, boolean connectable) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.connectable = connectable;
    }

}
