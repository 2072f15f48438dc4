/*
 * A bound Android service that fans out BLE GATT events to listeners. It owns one
 * BluetoothGattCallback, returned by getBluetoothGattCallback for use when a GATT connection is
 * opened. Each event that callback receives is forwarded, in registration order, to every callback
 * in the list for that event type. Clients bind to the service, get the instance through
 * LocalBinder, and register or unregister per-event callbacks. Registration is synchronized on the
 * service, while dispatch walks the lists by index.
 */
package com.honeywell.mobile.platform.ble;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.ble.callback.CharacteristicChangeCallback;
import com.honeywell.mobile.platform.ble.callback.CharacteristicReadCallback;
import com.honeywell.mobile.platform.ble.callback.CharacteristicWriteCallback;
import com.honeywell.mobile.platform.ble.callback.ConnectionStateCallback;
import com.honeywell.mobile.platform.ble.callback.DescriptorWriteCallback;
import com.honeywell.mobile.platform.ble.callback.MtuChangeCallback;
import com.honeywell.mobile.platform.ble.callback.ServiceDiscoveredCallback;

import java.util.ArrayList;
import java.util.List;

public class BlueLowEnergyService extends Service {
    public static final String TAG = "BlueLowEnergyService";
    /**
     * The same binder is returned from every bind; it gives in-process clients direct access to
     * this instance.
     */
    private IBinder mBinder = new LocalBinder();

    /**
     * There is one list per GATT event type. Duplicates are allowed, so a callback registered
     * twice is called twice, and a single unregister removes only one occurrence.
     */
    private List<ConnectionStateCallback> mBLEConnectionChangeCallbacks = new ArrayList<ConnectionStateCallback>();
    private List<MtuChangeCallback> mBLEMtuChangeCallbacks = new ArrayList<MtuChangeCallback>();
    private List<ServiceDiscoveredCallback> mBLEServiceDiscoveredCallbacks = new ArrayList<ServiceDiscoveredCallback>();
    private List<CharacteristicChangeCallback> mCharacteristicOnChangeCallBacks = new ArrayList<CharacteristicChangeCallback>();
    private List<CharacteristicReadCallback> mCharacteristicOnReadCallBacks = new ArrayList<CharacteristicReadCallback>();
    private List<CharacteristicWriteCallback> mCharacteristicOnWriteCallBacks = new ArrayList<CharacteristicWriteCallback>();
    private List<DescriptorWriteCallback> mDescriptorOnWriteCallbacks = new ArrayList<DescriptorWriteCallback>();

    // Gatt callbacks
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Logs every connection change to logcat at error level directly, so this line ignores
            // AppLogger's enabled flag and is never saved to storage.
            Log.e(TAG,"onConnectionStateChange: status: " + status + "  newState: " + newState);
            for (int i = 0; i < mBLEConnectionChangeCallbacks.size(); i++) {
                mBLEConnectionChangeCallbacks.get(i).onConnectionStateChanged(gatt, status, newState);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Listeners receive the negotiated mtu together with the status code unchanged.
            super.onMtuChanged(gatt, mtu, status);
            for (int j = 0; j < mBLEMtuChangeCallbacks.size(); j++) {
                mBLEMtuChangeCallbacks.get(j).onMtuChanged(gatt,mtu,status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Goes through AppLogger, so this line is printed and stored only while logging is
            // enabled.
            AppLogger.log(AppLogger.LogLevel.DEBUG, TAG, "onServicesDiscovered");
            for (int j = 0; j < mBLEServiceDiscoveredCallbacks.size(); j++) {
                mBLEServiceDiscoveredCallbacks.get(j).onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (int j = 0;j< mCharacteristicOnReadCallBacks.size(); j++) {
                // The characteristic object is passed through as received, so listeners read its
                // value from it.
                mCharacteristicOnReadCallBacks.get(j).onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (int i = 0; i < mDescriptorOnWriteCallbacks.size(); i++) {
                // Descriptor writes, such as enabling notifications on a client configuration
                // descriptor, are reported here with their status.
                mDescriptorOnWriteCallbacks.get(i).onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (int j = 0; j < mCharacteristicOnChangeCallBacks.size(); j++) {
                // Remote notifications or indications arrive here without a status argument.
                mCharacteristicOnChangeCallBacks.get(j).onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (int j = 0; j < mCharacteristicOnWriteCallBacks.size(); j++) {
                // Reports completion of a characteristic write together with the status code.
                mCharacteristicOnWriteCallBacks.get(j).onCharacteristicWrite(gatt, characteristic, status);
            }
        }
    };

    /**
     * The same callback instance is returned each time, so every GATT connection opened with it
     * reports into these same listener lists.
     */
    public BluetoothGattCallback getBluetoothGattCallback() {
        return mBluetoothGattCallback;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Hands back the service object itself, which only works for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public BlueLowEnergyService getService() {
            return BlueLowEnergyService.this;
        }
    }

    public void registerBLEConnectionChangeCallback(ConnectionStateCallback callBack) {
        // Synchronized on the service instance. A null callback is silently ignored, and every
        // register and unregister pair below follows the same pattern.
        synchronized (this) {
            if (callBack != null) {
                mBLEConnectionChangeCallbacks.add(callBack);
            }
        }
    }

    /**
     * Removes the first matching entry; a callback that is not registered leaves the list
     * unchanged.
     */
    public void unregisterBLEConnectionChangeCallback(ConnectionStateCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mBLEConnectionChangeCallbacks.remove(callBack);
            }
        }
    }

    /**
     * Listeners added here receive every onMtuChanged event.
     */
    public void registerBLEMtuChangeCallback(MtuChangeCallback callback) {
        synchronized (this) {
            if (callback != null) {
                mBLEMtuChangeCallbacks.add(callback);
            }
        }
    }

    public void unregisterBLEMtuChangeCallback(MtuChangeCallback callback) {
        synchronized (this) {
            if (callback != null) {
                mBLEMtuChangeCallbacks.remove(callback);
            }
        }
    }

    /**
     * Listeners added here receive every onServicesDiscovered event, which is also logged at debug
     * level.
     */
    public void registerBLEServiceDiscoveredCallback(ServiceDiscoveredCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mBLEServiceDiscoveredCallbacks.add(callBack);
            }
        }
    }

    public void unregisterBLEServiceDiscoveredCallback(ServiceDiscoveredCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mBLEServiceDiscoveredCallbacks.remove(callBack);
            }
        }
    }

    /**
     * Listeners added here receive every remote characteristic change.
     */
    public void registerCharacteristicOnChangeCallBack(CharacteristicChangeCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mCharacteristicOnChangeCallBacks.add(callBack);
            }
        }
    }

    public void unregisterCharacteristicOnChangeCallBack(CharacteristicChangeCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mCharacteristicOnChangeCallBacks.remove(callBack);
            }
        }
    }

    /**
     * Listeners added here receive every characteristic read result with its status.
     */
    public void registerCharacteristicOnReadCallBack(CharacteristicReadCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mCharacteristicOnReadCallBacks.add(callBack);
            }
        }
    }

    public void unregisterCharacteristicOnReadCallBack(CharacteristicReadCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mCharacteristicOnReadCallBacks.remove(callBack);
            }
        }
    }

    /**
     * Listeners added here receive every characteristic write result with its status.
     */
    public void registerCharacteristicOnWriteCallBack(CharacteristicWriteCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mCharacteristicOnWriteCallBacks.add(callBack);
            }
        }
    }

    public void unregisterCharacteristicOnWriteCallBack(CharacteristicWriteCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mCharacteristicOnWriteCallBacks.remove(callBack);
            }
        }
    }

    /**
     * Listeners added here receive every descriptor write result with its status.
     */
    public void registerDescriptorOnWriteCallback(DescriptorWriteCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mDescriptorOnWriteCallbacks.add(callBack);
            }
        }
    }

    public void unregisterDescriptorOnWriteCallback(DescriptorWriteCallback callBack) {
        synchronized (this) {
            if (callBack != null) {
                mDescriptorOnWriteCallbacks.remove(callBack);
            }
        }
    }
}
