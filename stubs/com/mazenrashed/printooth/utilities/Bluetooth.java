// Stand-in for Printooth's Bluetooth helper, over Android's BluetoothAdapter: onStart listens to
// the adapter's broadcasts (ACTION_FOUND, ACTION_DISCOVERY_FINISHED, ACTION_BOND_STATE_CHANGED)
// until onStop; startScanning starts discovery and reports onDiscoveryStarted; pair creates a bond.
package com.mazenrashed.printooth.utilities;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mazenrashed.printooth.data.DiscoveryCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Events go to whichever callback is set when a broadcast or call arrives, and are dropped when
 * none is. onStart registers the receiver at most once, and onStop unregisters it and cancels any
 * running discovery. With no adapter, startScanning reports an error, while isEnabled,
 * getPairedDevices and enable give false, an empty list or nothing.
 */
@SuppressLint("MissingPermission")
public class Bluetooth {
    private final Context context;
    private final BluetoothAdapter adapter;
    private DiscoveryCallback discoveryCallback;
    private boolean receiverRegistered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DiscoveryCallback callback = discoveryCallback;
            if (callback == null || intent.getAction() == null) {
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_FOUND:
                    if (device != null) {
                        callback.onDeviceFound(device);
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    callback.onDiscoveryFinished();
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                    if (device == null) {
                        break;
                    }
                    // Only a bond completed from BONDING counts as paired, and only losing a
                    // completed bond counts as unpaired; BONDING to NONE, a failed pairing,
                    // reports nothing.
                    if (state == BluetoothDevice.BOND_BONDED && previous == BluetoothDevice.BOND_BONDING) {
                        callback.onDevicePaired(device);
                    } else if (state == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDED) {
                        callback.onDeviceUnpaired(device);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public Bluetooth(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setDiscoveryCallback(DiscoveryCallback discoveryCallback) {
        this.discoveryCallback = discoveryCallback;
    }

    public void onStart() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receiverRegistered = true;
    }

    public void onStop() {
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void enable() {
        if (adapter != null) {
            adapter.enable();
        }
    }

    public void startScanning() {
        DiscoveryCallback callback = discoveryCallback;
        if (adapter == null) {
            if (callback != null) {
                callback.onError("Bluetooth no disponible");
            }
            return;
        }
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        if (adapter.startDiscovery()) {
            if (callback != null) {
                callback.onDiscoveryStarted();
            }
        } else if (callback != null) {
            callback.onError("No se pudo iniciar la búsqueda");
        }
    }

    public List<BluetoothDevice> getPairedDevices() {
        if (adapter == null) {
            return new ArrayList<>();
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        return bonded == null ? new ArrayList<>() : new ArrayList<>(bonded);
    }

    public void pair(BluetoothDevice device) {
        if (!device.createBond() && discoveryCallback != null) {
            discoveryCallback.onError("No se pudo emparejar");
        }
    }
}
