package com.honeywell.mobile.platform.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * LE counterpart of the classic receiver: it reports each address once and calls the listeners
 * under their lock.
 */
class BluetoothScanManager$1 extends ScanCallback
{


    final BluetoothScanManager scanManager;

    BluetoothScanManager$1(BluetoothScanManager bluetoothscanmanager)
    {
        super();
        scanManager = bluetoothscanmanager;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result)
    {
        BluetoothDevice device = result.getDevice();
        if (scanManager.seenAddresses.add(device.getAddress()))
        {
            int rssi = result.getRssi();
            synchronized (scanManager.scanListeners)
            {
                for (int i = 0; i < scanManager.scanListeners.size(); i++)
                {
                    scanManager.scanListeners.get(i).onDeviceFound(device, rssi);
                }
            }
        }
    }
}
