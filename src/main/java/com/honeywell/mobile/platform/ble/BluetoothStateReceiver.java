/*
 * Reacts to two system broadcasts for a BleGattManager. A bond-state change is posted through
 * ActivityLifecycleHelper as a paired or unpaired message carrying the device name and address,
 * then passed to every bond listener. When the adapter starts turning off, each stored
 * GattConnection is marked neither connected nor disconnecting, its gatt is closed and a
 * disconnected message is posted for it.
 */
package com.honeywell.mobile.platform.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.ble.device.GattConnection;

import java.util.Iterator;

class BluetoothStateReceiver extends BroadcastReceiver {
    final BleGattManager manager;
    BluetoothStateReceiver(BleGattManager mgr) {
        this.manager = mgr;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The name can be null for a device that has reported none, and it goes into the
            // bundle as it is.
            String name = device.getName();
            String address = device.getAddress();
            AppLogger.log(AppLogger.LogLevel.ERROR, BleGattManager.logTag,
                    "bond status changed:" + device.getBondState());
            Bundle bundle = new Bundle();
            bundle.putString("com.honeywell.mobility.platform.ble.DEVICE_NAME", name);
            bundle.putString("com.honeywell.mobility.platform.ble.DEVICE_ADDRESS", address);
            // Only bonded and none post a message; any other state, such as bonding in progress,
            // posts nothing but still reaches the listeners below.
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_BONDED:// bond succeed
                    ActivityLifecycleHelper.postMessage("com.honeywell.mobility.platform.ble.ACTION_DEVICE_PAIRED", bundle);
                    break;
                case BluetoothDevice.BOND_NONE:// unbond succeed
                    ActivityLifecycleHelper.postMessage("com.honeywell.mobility.platform.ble.ACTION_DEVICE_UNPAIR", bundle);
                    break;
            }
            if (manager.bondListeners.size() > 0) {
                for (int i = 0; i < manager.bondListeners.size(); i++) {
                    // The bond state is read again from the device for each listener, not taken
                    // from the broadcast extras.
                    manager.bondListeners.get(i).onBondStateChanged(device, device.getBondState());
                }
            }
        } else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
            // Falls back to 0 when the extra is absent, which is not STATE_TURNING_OFF, so nothing
            // is closed.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if(state == BluetoothAdapter.STATE_TURNING_OFF){
                //clear all connections
                Iterator iterator = manager.connections.keySet().iterator();
                while (iterator.hasNext()){

                    // Entries are looked up by key and stay in the map; only their flags and gatt
                    // are reset.
                    GattConnection connection = manager.connections.get(iterator.next());
                    connection.setConnected(false);
                    connection.setDisconnecting(false);

                    BluetoothGatt gatt = connection.getGatt();
                    // closeGatt also drops the manager's pending task for this address, and it
                    // returns early if the gatt is null.
                    manager.closeGatt(gatt);

                    Bundle bundle = new Bundle();
                    bundle.putString("com.honeywell.mobility.platform.ble.DEVICE_NAME", connection.getDevice().getDevice().getName());
                    bundle.putString("com.honeywell.mobility.platform.ble.DEVICE_ADDRESS", connection.getDevice().getDevice().getAddress());
                    ActivityLifecycleHelper.postMessage("com.honeywell.mobility.platform.ble.ACTION_GATT_DISCONNECTED", bundle);
                }
            }
        }
    }
}
