/*
 * Exercises three parts of the BLE layer without hardware, reaching the listener lists of the
 * managers directly. BleGattManager.closeGatt closes a GATT. BluetoothStateReceiver passes a
 * bond-state broadcast on to the manager's bondListeners. A BluetoothScanManager.ScanHandler
 * finishes a scan when it handles a message.
 */
package com.honeywell.mobile.platform.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagersTest {
    /**
     * A remote device at a fixed address from Robolectric's default adapter, shared by the tests.
     */
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    @Test
    public void closeGattClosesTheConnection() {
        // The shadow builds a GATT with no real connection and records whether close was called on
        // it.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device);
        new BleGattManager().closeGatt(gatt);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void bondChangesReachTheBondListeners() {
        BleGattManager manager = new BleGattManager();
        List<BluetoothDevice> bonded = new ArrayList<>();
        manager.bondListeners.add((bondDevice, state) -> bonded.add(bondDevice));
        // The broadcast carries only the device extra, so the test checks just that this device
        // reaches the listener.
        new BluetoothStateReceiver(manager).onReceive(RuntimeEnvironment.getApplication(),
                new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals(device.getAddress(), bonded.get(0).getAddress());
    }

    @Test
    public void scanTimeoutCompletesTheScanForEachListener() {
        BluetoothScanManager scanManager = new BluetoothScanManager();
        List<String> results = new ArrayList<>();
        scanManager.scanListeners.add(new BluetoothScanManager.ScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice found, int rssi) {
            }

            @Override
            public void onScanCompleted(String result) {
                results.add(result);
            }
        });
        // Idling the main looper delivers the message to the handler. The handler then reports
        // "Completed" to each listener and empties the list, so the next scan starts with no old
        // listeners.
        new BluetoothScanManager.ScanHandler(scanManager, Looper.getMainLooper()).sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Completed", results.get(0));
        assertTrue(scanManager.scanListeners.isEmpty());
    }
}
