/*
 * Keeps the bookkeeping for one scan session, whether it is classic discovery or a BLE scan. Found
 * devices arrive either through the broadcast receiver for ACTION_FOUND or through the LE
 * ScanCallback subclass. They are de-duplicated by address in seenAddresses and then reported to
 * every registered ScanListener. finishScan stops whichever mode classicDiscovery selects, resets
 * the static counter, tells the listeners the scan is completed and then clears them. ScanHandler
 * calls finishScan whenever it receives message 0 on its looper.
 */
package com.honeywell.mobile.platform.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.mobile.platform.base.util.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Single discovery / LE scan manager for an instance
 */
public class BluetoothScanManager
{
    private static final String TAG = "BluetoothScanManager";

    /**
     * the scan call time out
     */
    private static long scanTimeout = 20000L;

    /**
     * a scan counter, reset when the scan finishes
     */
    private static int scanCounter;


    /**
     * The default adapter is fetched once per instance; it is null on devices without Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Every loop over this list and every clear synchronize on the list itself, including the
     * loops in the nested callback classes.
     */
    List<ScanListener> scanListeners = new ArrayList<>();
    private ScanCallback scanCallback;
    /**
     * Selects the stop path in finishScan: true cancels classic discovery, and false stops the LE
     * scan.
     */
    private boolean classicDiscovery;
    /**
     * Holds addresses already reported. Set.add returns false for a repeat, which suppresses a
     * second onDeviceFound call for the same device. finishScan does not clear this set.
     */
    Set<String> seenAddresses = new HashSet<>();


    /**
     * stop the BLE scan
     */
    private void stopLeScan()
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, TAG, "stopScan: ");
        // The LE scanner API exists only from Lollipop on, and getBluetoothLeScanner returns null
        // while Bluetooth is off, in which case the stop is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null)
            {
                scanner.stopScan(scanCallback);
            }
        }
    }

    /**
     * Clear the scan listeners
     */
    private void clearListeners()
    {
        synchronized (scanListeners)
        {
            scanListeners.clear();
        }
    }

    private void stopDiscovery()
    {
        AppLogger.log(AppLogger.LogLevel.DEBUG, TAG, "stopDiscovery: ");
        // Cancels only when discovery is actually running.
        if (bluetoothAdapter.isDiscovering())
        {
            bluetoothAdapter.cancelDiscovery();
        }
    }


    /**
     * stop current scan attempts and notify the listeners that the scan is completed
     */
    final void finishScan()
    {
        if (classicDiscovery)
        {
            stopDiscovery();
        }
        else
        {
            stopLeScan();
        }

        // Static, so this resets the counter shared by every manager instance.
        scanCounter = 0;
        synchronized (scanListeners)
        {
            // Listeners are notified under the list lock and then cleared, so each one hears
            // completion once and must register again for another scan.
            for (int i = 0; i < scanListeners.size(); i++)
            {
                scanListeners.get(i).onScanCompleted("Completed");
            }
        }
        clearListeners();
    }

    /**
     * a scan listener interface which deal with the scan result
     */
    public interface ScanListener
    {

        /**
         * notify that a new device is found during the scan
         * @param device the found device
         * @param rssi the signal strength of the found device
         */
        void onDeviceFound(BluetoothDevice device, int rssi);

        /**
         * notify that the scan is completed
         * @param result the text of the scan result
         */
        void onScanCompleted(String result);
    }

    private class SingBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The first sighting of an address is the only one reported.
                if (seenAddresses.add(device.getAddress()))
                {
                    // The RSSI arrives as a short extra and is widened to int.
                    int rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                    synchronized (scanListeners)
                    {
                        for (int i = 0; i < scanListeners.size(); i++)
                        {
                            scanListeners.get(i).onDeviceFound(device, rssi);
                        }
                    }
                }
            }
        }
    }

    static class LeScanResultCallback extends ScanCallback
    {


        final BluetoothScanManager scanManager;

        LeScanResultCallback(BluetoothScanManager bluetoothscanmanager)
        {
            super();
            scanManager = bluetoothscanmanager;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            BluetoothDevice device = result.getDevice();
            // Uses the same address-based de-duplication as the classic receiver, so a device seen
            // by either path is reported only once.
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

    static class ScanHandler extends Handler
    {


        final BluetoothScanManager scanManager;

        ScanHandler(BluetoothScanManager bluetoothscanmanager, Looper looper)
        {
            super(looper);
            scanManager = bluetoothscanmanager;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Only what == 0 ends the scan; every message still passes to the base handler
            // afterwards.
            if (msg.what == 0)
            {
                scanManager.finishScan();
            }
            super.handleMessage(msg);
        }
    }
}
