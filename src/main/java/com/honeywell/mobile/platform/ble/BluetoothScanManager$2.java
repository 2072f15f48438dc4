package com.honeywell.mobile.platform.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BluetoothScanManager$2 extends Handler
{


    final BluetoothScanManager scanManager;

    BluetoothScanManager$2(BluetoothScanManager bluetoothscanmanager, Looper looper)
    {
        // Runs on the given looper, so finishScan and the completion callbacks happen on that
        // thread.
        super(looper);
        scanManager = bluetoothscanmanager;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Message code 0 ends the scan. Any other code only reaches the base Handler.
        if (msg.what == 0)
        {
            scanManager.finishScan();
        }
        super.handleMessage(msg);
    }
}
