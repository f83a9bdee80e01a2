/*
 * Lists Bluetooth devices in a RecyclerView, each row showing the device name and its bond state,
 * and reports a tapped device through BluetoothDevicesAdapterOnClick. setList copies the given
 * devices into the adapter's own list and refreshes every row; binding and click handling both
 * read that list by position.
 */
package com.lordavan.cobranzadigital.data;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavan.cobranzadigital.R;

import java.util.ArrayList;

public class BluetoothDevicesAdapter extends RecyclerView.Adapter<BluetoothDevicesAdapter.ViewHolder> {

    /**
     * Owned by the adapter: setList fills it by copying, so later changes to the caller's list do
     * not show until setList is called again.
     */
    ArrayList<BluetoothDevice> list = new ArrayList<>();
    Context context;
    BluetoothDevicesAdapterOnClick bluetoothDevicesAdapterOnClick;

    public BluetoothDevicesAdapter(Context context, BluetoothDevicesAdapterOnClick bluetoothDevicesAdapterOnClick) {
        this.context = context;
        this.bluetoothDevicesAdapterOnClick = bluetoothDevicesAdapterOnClick;
    }

    public void setList(ArrayList<BluetoothDevice> list) {
        try {
            // A null argument is treated as empty and clears the rows.
            if (list == null) list = new ArrayList<>();

            if (this.list != null) this.list.clear();
            this.list.addAll(list);

            notifyDataSetChanged();
        } catch (Exception e) {}
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_bluetooth_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any exception while binding is swallowed, leaving a recycled row with its earlier text.
        try {
            BluetoothDevice mDevice = list.get(position);
            mDevice.getBluetoothClass();

            String deviceName = mDevice.getName();
            // A null or empty name is shown as "???".
            if (deviceName == null || deviceName.length() == 0) {
                deviceName = "???";
            }

            String deviceStatus = "";

            // Only the three bond states map to strings; any other value leaves the status empty.
            switch (mDevice.getBondState()) {
                case BluetoothDevice.BOND_NONE:
                    deviceStatus = context.getString(R.string.bluetooth_bond_none);
                    break;
                case BluetoothDevice.BOND_BONDING:
                    deviceStatus = context.getString(R.string.bluetooth_bond_bonding);
                    break;
                case BluetoothDevice.BOND_BONDED:
                    deviceStatus = context.getString(R.string.bluetooth_bond_bonded);
                    break;
            }

            holder.lblTitle.setText(deviceName);
            holder.lblInfo.setText(deviceStatus);
        } catch (Exception e) {}
    }

    @Override
    public int getItemCount() {
        if (list != null) return list.size();
        else return 0;
    }

    /**
     * Inner, not static, so it reads the adapter's list and click callback directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout holder;
        TextView lblTitle, lblInfo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            holder = (LinearLayout) itemView.findViewById(R.id.holderBluetooth);
            lblTitle = (TextView) itemView.findViewById(R.id.lblBluetoothTitle);
            lblInfo = (TextView) itemView.findViewById(R.id.lblBluetoothInfo);

            // The listener is attached once per holder and looks up the device by
            // getLayoutPosition at click time, so a recycled holder reports the device it
            // currently shows.
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bluetoothDevicesAdapterOnClick != null) bluetoothDevicesAdapterOnClick.onBluetoothDeviceClickItem(list.get(getLayoutPosition()));
                }
            });
        }
    }

    public interface BluetoothDevicesAdapterOnClick {
        void onBluetoothDeviceClickItem(BluetoothDevice mDevice);
    }
}
