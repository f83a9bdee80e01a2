// Stand-in for Printooth's DiscoveryCallback: what the Bluetooth stand-in reports.
package com.mazenrashed.printooth.data;

import android.bluetooth.BluetoothDevice;

public interface DiscoveryCallback {
    void onDiscoveryStarted();

    void onDiscoveryFinished();

    void onDeviceFound(BluetoothDevice device);

    void onDevicePaired(BluetoothDevice device);

    void onDeviceUnpaired(BluetoothDevice device);

    void onError(String message);
}
