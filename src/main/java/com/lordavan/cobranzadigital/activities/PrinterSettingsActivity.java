/*
 * Lets the user choose the Bluetooth printer the app stores through Printooth. On Android Q and
 * later it first checks that location services are on. It then requests the runtime permissions
 * for the API level, turns Bluetooth on if needed and scans. Paired and discovered devices go into
 * the shared devices list, which is handed to the adapter when discovery ends or fails. Tapping a
 * bonded device stores it as the printer, while tapping an unbonded one starts pairing, and the
 * discovery callback stores it once pairing succeeds. onResume re-checks the location gate and
 * which panel to show, and onStop stops the Bluetooth helper.
 */
package com.lordavan.cobranzadigital.activities;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.button.MaterialButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.BluetoothDevicesAdapter;
import com.lordavan.cobranzadigital.utils.Tools;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.DiscoveryCallback;
import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.utilities.Bluetooth;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;

public class PrinterSettingsActivity extends AppCompatActivity implements BluetoothDevicesAdapter.BluetoothDevicesAdapterOnClick {

    private static final String TAG = "BluetoothPrinter";

    private Context context;
    private MaterialButton btnSyncPrinter, btnLocation, btnChangePrinter;
    private TextView lblPrinterSettingsStatus, lblPrinterMainTitle, lblPrinterMainAddress;
    private ProgressBar progressBarPrint;
    private LinearLayout linearLocation, linearMainPrinter, linearSyncPrinter;
    private RecyclerView recyclerView;
    private BluetoothDevicesAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;

    private LocationManager locationManager;

    private Bluetooth bluetooth;
    /**
     * Holds one scan's results. It is cleared before each scan and seeded with paired devices when
     * discovery starts. Discovered devices are added without duplicates, and the list is passed to
     * the adapter only on discovery end or error.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_settings);
        context = this;


        // Created here so that initDeviceCallback can register on it at the end of onCreate;
        // onStart and startScanning are only called later, from syncDevices.
        bluetooth = new Bluetooth(context);


        getSupportActionBar().setTitle(R.string.printer_bluetooth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSyncPrinter = findViewById(R.id.btnSyncPrinter);
        btnLocation = findViewById(R.id.btnLocation);
        btnChangePrinter = findViewById(R.id.btnChangePrinter);
        lblPrinterSettingsStatus = findViewById(R.id.lblPrinterSettingsStatus);
        lblPrinterMainTitle = findViewById(R.id.lblPrinterMainTitle);
        lblPrinterMainAddress = findViewById(R.id.lblPrinterMainAddress);
        linearLocation = findViewById(R.id.linearLocation);
        linearMainPrinter = findViewById(R.id.linearMainPrinter);
        linearSyncPrinter = findViewById(R.id.linearSyncPrinter);
        progressBarPrint = findViewById(R.id.progressBarPrint);
        recyclerView = findViewById(R.id.rvPrint);
        // Labels start empty and the progress bar hidden; showMainPrinter, run from onResume,
        // fills the printer labels if a printer is already stored.
        lblPrinterMainTitle.setText("");
        lblPrinterMainAddress.setText("");
        lblPrinterSettingsStatus.setText("");
        progressBarPrint.setVisibility(View.GONE);

        btnSyncPrinter.setOnClickListener(view -> {
            startSync();
        });

        btnLocation.setOnClickListener(view -> {
            setupLocation();
        });

        btnChangePrinter.setOnClickListener(view -> {
            removeCurrentPrinter();
        });

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BluetoothDevicesAdapter(context, this);
        recyclerView.setAdapter(adapter);

        // Must run before any scan, because the callback is what fills devices and drives the
        // status label and progress bar.
        initDeviceCallback();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On Q and later, a scan only starts if location is enabled; otherwise checkLocation resets
     * the buttons so that only the location button is usable. Below Q it scans directly.
     */
    private void startSync()
    {
        try {
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (locationManager.isLocationEnabled())
                {
                    syncDevices();
                }else{
                    checkLocation();
                }
            }else{
                syncDevices();
            }
        }catch (Exception ex)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Chooses permissions by API level: from S it asks for fine location plus Bluetooth connect
     * and scan, from Q up to S only fine location, and below Q nothing. Every branch then runs the
     * same sequence: clear the list, refresh the adapter, start the helper, and scan.
     */
    private void syncDevices() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                    String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
                    Permissions.check(context, permissions,null,null, new PermissionHandler() {
                        @Override
                        public void onGranted() {

                            // Runs only after the permissions are granted, so a denial leaves the
                            // previous list and adapter untouched.
                            devices.clear();
                            adapter.notifyDataSetChanged();
                            bluetooth.onStart();
                            if (!bluetooth.isEnabled()) {
                                // When Bluetooth was off, scanning waits 1000 ms after enable() so
                                // the radio has time to come on before startScanning; the enabled
                                // case scans at once.
                                bluetooth.enable();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bluetooth.startScanning();
                                    }
                                }, 1000);
                            } else {
                                bluetooth.startScanning();
                            }
                        }
                    });
                } else {
                    Permissions.check(context, Manifest.permission.ACCESS_FINE_LOCATION,null, new PermissionHandler() {
                        @Override
                        public void onGranted() {

                            devices.clear();
                            adapter.notifyDataSetChanged();
                            bluetooth.onStart();
                            if (!bluetooth.isEnabled()) {
                                bluetooth.enable();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bluetooth.startScanning();
                                    }
                                }, 1000);
                            } else {
                                bluetooth.startScanning();
                            }
                        }
                    });
                }
            } else {
                // Below Q no runtime permission check is made before scanning.
                devices.clear();
                adapter.notifyDataSetChanged();
                bluetooth.onStart();
                if (!bluetooth.isEnabled()) {
                    bluetooth.enable();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetooth.startScanning();
                        }
                    }, 1000);
                } else {
                    bluetooth.startScanning();
                }
            }
        }catch (Exception ex)
        {
            Tools.toastError(context);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so returning from the settings screen opened by
        // setupLocation updates the buttons and the location panel.
        checkLocation();
        showMainPrinter();
    }

    private void setupLocation()
    {
        try {
            // Opens the system location settings; the result is picked up when the activity
            // resumes and calls checkLocation.
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }catch(Exception ex)
        {
            Tools.toastError(context);
        }
    }

    private void checkLocation()
    {
        try {
            // Both buttons start disabled and the panel hidden; then exactly one button is
            // enabled: sync when location is on (or below Q), or the location button plus its
            // panel when it is off.
            btnLocation.setEnabled(false);
            btnSyncPrinter.setEnabled(false);
            linearLocation.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (locationManager.isLocationEnabled())
                {
                    btnSyncPrinter.setEnabled(true);
                }else{
                    btnLocation.setEnabled(true);
                    linearLocation.setVisibility(View.VISIBLE);
                }
            }else{
                btnSyncPrinter.setEnabled(true);
            }
        }catch (Exception ex)
        {
            Tools.toastError(context);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The helper is only stopped when Bluetooth is reported enabled.
            if (bluetooth.isEnabled()) {
                bluetooth.onStop();
            }
        }catch (Exception ex)
        {
            Tools.toastError(context);
        }
    }

    private void initDeviceCallback() {
        try {
            bluetooth.setDiscoveryCallback(new DiscoveryCallback() {
                @Override
                public void onDiscoveryStarted() {
                    // Sync stays disabled during discovery. Paired devices are added first, so
                    // they are listed even when the scan finds nothing new.
                    btnSyncPrinter.setEnabled(false);
                    lblPrinterSettingsStatus.setText(getString(R.string.sync_devices));
                    progressBarPrint.setVisibility(View.VISIBLE);
                    devices.addAll(bluetooth.getPairedDevices());
                }

                @Override
                public void onDiscoveryFinished() {
                    // The list reaches the adapter only here and in onError, so found devices
                    // appear together once discovery ends, not one by one.
                    btnSyncPrinter.setEnabled(true);
                    progressBarPrint.setVisibility(View.GONE);
                    if (devices.isEmpty()) {
                        lblPrinterSettingsStatus.setText(getString(R.string.empty_devices));
                    } else {
                        lblPrinterSettingsStatus.setText(getString(R.string.available_devices));
                    }

                    adapter.setList(devices);
                }

                @Override
                public void onDeviceFound(BluetoothDevice bluetoothDevice) {
                    // Skips a device already present, for example one already added from the
                    // paired set at discovery start.
                    if (!devices.contains(bluetoothDevice)) {
                        devices.add(bluetoothDevice);
                    }
                }

                @Override
                public void onDevicePaired(BluetoothDevice bluetoothDevice) {
                    // A completed pairing makes that device the stored printer straight away and
                    // switches the screen to the current-printer panel.
                    Printooth.INSTANCE.setPrinter(bluetoothDevice.getName(), bluetoothDevice.getAddress());
                    adapter.notifyDataSetChanged();
                    showMainPrinter();
                }

                @Override
                public void onDeviceUnpaired(BluetoothDevice bluetoothDevice) {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String s) {
                    // On error the progress bar is hidden and whatever was collected so far is
                    // still shown before the error toast.
                    progressBarPrint.setVisibility(View.GONE);
                    adapter.setList(devices);
                    Tools.toastError(context);
                }
            });
        }catch (Exception ex)
        {
            Tools.toastError(context);
        }

    }

    /**
     * A bonded device becomes the stored printer at once; an unbonded one starts pairing and is
     * stored later by onDevicePaired. A device in any other bond state only triggers the list
     * refresh.
     */
    @Override
    public void onBluetoothDeviceClickItem(BluetoothDevice bluetoothDevice) {
        try {
            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                Printooth.INSTANCE.setPrinter(bluetoothDevice.getName(), bluetoothDevice.getAddress());
                showMainPrinter();
            } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                bluetooth.pair(bluetoothDevice);
            }
            adapter.notifyDataSetChanged();
        }catch (Exception ex)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Shows exactly one of two panels: the stored printer's name and address, or the sync panel
     * when no printer is stored. Both are hidden first so a failure leaves neither visible.
     */
    private void showMainPrinter()
    {
        try {
            linearMainPrinter.setVisibility(View.GONE);
            linearSyncPrinter.setVisibility(View.GONE);

            if (Printooth.INSTANCE.hasPairedPrinter()) {
                PairedPrinter printer = Printooth.INSTANCE.getPairedPrinter();

                String title = Tools.getValue(printer.getName());
                String address = Tools.getValue(printer.getAddress());

                lblPrinterMainTitle.setText(title);
                lblPrinterMainAddress.setText(address);
                linearMainPrinter.setVisibility(View.VISIBLE);
            } else {
                linearSyncPrinter.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex)
        {
            Tools.toastError(context);
        }
    }

    private void removeCurrentPrinter()
    {
        try {
            if (Printooth.INSTANCE.hasPairedPrinter()) {
                Printooth.INSTANCE.removeCurrentPrinter();
            }
        }catch (Exception ex)
        {
            Tools.toastError(context);
        }finally {
            // Runs even when removal throws, so the panels always reflect whether a printer is
            // still stored afterwards.
            showMainPrinter();
        }
    }


}
