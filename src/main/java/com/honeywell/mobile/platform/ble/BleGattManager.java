/*
 * Keeps the shared state for Bluetooth LE GATT work: the bound BlueLowEnergyService, the callbacks
 * that BleServiceConnection registers with it, the open GattConnection objects, the bond listeners
 * and the pending tasks keyed by device address. Its fields are package-private, so
 * BleServiceConnection and BluetoothStateReceiver read and change them directly, and closeGatt is
 * the one method, called for each connection when the adapter turns off.
 */
package com.honeywell.mobile.platform.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.mobile.platform.ble.callback.CharacteristicChangeCallback;
import com.honeywell.mobile.platform.ble.callback.CharacteristicReadCallback;
import com.honeywell.mobile.platform.ble.callback.CharacteristicWriteCallback;
import com.honeywell.mobile.platform.ble.callback.DescriptorWriteCallback;
import com.honeywell.mobile.platform.ble.callback.MtuChangeCallback;
import com.honeywell.mobile.platform.ble.callback.ServiceDiscoveredCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: manager that supports bluetooth le device operations
 */
public class BleGattManager {
    public static final String logTag = "b";
    private static final Object lock = new Object();
    /**
     * Created when the class loads, so it is bound to the main thread's looper no matter which
     * thread first touches this class.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    BlueLowEnergyService service;
    com.honeywell.mobile.platform.ble.callback.ConnectionStateCallback connectionCallback;
    MtuChangeCallback mtuCallback;
    ServiceDiscoveredCallback serviceDiscoveredCallback;
    CharacteristicReadCallback characteristicReadCallback;
    CharacteristicWriteCallback characteristicWriteCallback;
    CharacteristicChangeCallback characteristicChangeCallback;
    DescriptorWriteCallback descriptorWriteCallback;
    Map<String, com.honeywell.mobile.platform.ble.device.GattConnection> connections = new HashMap<>();
    List<com.honeywell.mobile.platform.ble.callback.BondStateCallback> bondListeners = new ArrayList<>();
    private Map<String, Runnable> pendingTasks = new HashMap<>();

    /**
     * Drop the pending task for the device's address and close the GATT connection
     */
    final void closeGatt(BluetoothGatt bluetoothGatt) {
        if (bluetoothGatt == null) {
            return;
        }
        // The pending task for this address is removed before the close, so the map keeps no entry
        // for a connection that has been closed.
        pendingTasks.remove(bluetoothGatt.getDevice().getAddress());
        bluetoothGatt.close();
    }
}
