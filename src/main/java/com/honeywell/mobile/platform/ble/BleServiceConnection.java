/*
 * Binds a BleGattManager to BlueLowEnergyService. When the service is bound, it stores the service
 * on the manager and registers the manager's seven callbacks with it, and when the binding is lost
 * it unregisters the same seven.
 */
package com.honeywell.mobile.platform.ble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BleServiceConnection implements ServiceConnection {
    final BleGattManager manager;

    BleServiceConnection(BleGattManager bleGattManager) {
        manager = bleGattManager;
    }
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be the service's LocalBinder, or the cast throws. Callbacks are read
        // from the manager at this moment, so a callback assigned after binding is not registered,
        // and a null field is passed on as it is.
        manager.service = ((BlueLowEnergyService.LocalBinder) iBinder).getService();
        manager.service.registerBLEConnectionChangeCallback(manager.connectionCallback);
        manager.service.registerBLEMtuChangeCallback(manager.mtuCallback);
        manager.service.registerBLEServiceDiscoveredCallback(manager.serviceDiscoveredCallback);
        manager.service.registerCharacteristicOnChangeCallBack(manager.characteristicChangeCallback);
        manager.service.registerCharacteristicOnReadCallBack(manager.characteristicReadCallback);
        manager.service.registerCharacteristicOnWriteCallBack(manager.characteristicWriteCallback);
        manager.service.registerDescriptorOnWriteCallback(manager.descriptorWriteCallback);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Relies on manager.service having been set in onServiceConnected, and unregisters
        // whichever callback objects the manager holds now.
        manager.service.unregisterBLEConnectionChangeCallback(manager.connectionCallback);
        manager.service.unregisterBLEMtuChangeCallback(manager.mtuCallback);
        manager.service.unregisterBLEServiceDiscoveredCallback(manager.serviceDiscoveredCallback);
        manager.service.unregisterCharacteristicOnChangeCallBack(manager.characteristicChangeCallback);
        manager.service.unregisterCharacteristicOnReadCallBack(manager.characteristicReadCallback);
        manager.service.unregisterCharacteristicOnWriteCallBack(manager.characteristicWriteCallback);
        manager.service.unregisterDescriptorOnWriteCallback(manager.descriptorWriteCallback);
    }
}
