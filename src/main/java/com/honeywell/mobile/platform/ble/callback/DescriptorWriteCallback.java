/*
 * Listener that receives the gatt, the descriptor and the status once a descriptor write
 * completes; it is registered with the service on binding.
 */
package com.honeywell.mobile.platform.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Callback method after descriptor write
 */
public interface DescriptorWriteCallback {
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
}
