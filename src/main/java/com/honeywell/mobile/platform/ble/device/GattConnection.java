/*
 * Holds the state of one GATT link for a BleGattManager: the wrapped device, its BluetoothGatt,
 * the connected and disconnecting flags, a GattConfig, and buffers for reads and writes.
 * BluetoothStateReceiver uses the setters and getters to reset the flags and close the gatt when
 * the adapter turns off.
 */
package com.honeywell.mobile.platform.ble.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.honeywell.mobile.platform.ble.BleGattManager;
import com.honeywell.mobile.platform.ble.GattConfig;

import java.util.HashMap;
import java.util.Map;

public class GattConnection {

    protected boolean enabled = true;

    protected boolean connected;
    protected boolean disconnecting;
    private GattConfig gattConfig;

    private DeviceInfo2 device;
    private BluetoothGatt gatt;

    protected boolean notifying = false;
    protected byte[] readBuffer = new byte[512];
    protected byte[] writeBuffer = new byte[2];
    protected int bytesWritten = 0;
    private int mtu = 20;

    private BleGattManager bleManager;
    private Map<String, BluetoothGattCharacteristic> characteristicCache = new HashMap<>();

    public GattConnection(DeviceInfo2 device, BleGattManager bleManager) {
        this.device = device;
        this.bleManager = bleManager;
        // When no config is supplied, a new default GattConfig is used, so gattConfig is set after
        // either constructor.
        gattConfig = new GattConfig();
    }

    public GattConnection(DeviceInfo2 device, BleGattManager bleManager, GattConfig gattConfig) {
        this.device = device;
        this.bleManager = bleManager;
        this.gattConfig = gattConfig;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDisconnecting(boolean disconnecting) {
        this.disconnecting = disconnecting;
    }


    public DeviceInfo2 getDevice() {
        return device;
    }

    /**
     * Can be null; BleGattManager.closeGatt returns early on a null gatt.
     */
    public BluetoothGatt getGatt() {
        return gatt;
    }
}
