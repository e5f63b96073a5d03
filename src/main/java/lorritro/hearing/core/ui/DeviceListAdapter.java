/*
 * Shows Bluetooth devices held in a MapList keyed by address, one row each with name, address and
 * a state text. A tapped row's DeviceItem goes to the registered DeviceClickListener. addDevice
 * stores a device and refreshes the list. The adapter keeps the MapList it was given, so the
 * caller and the adapter share the same data.
 */
package lorritro.hearing.core.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorritro.hearing.core.R;
import lorritro.hearing.core.entity.DeviceItem;
import lorritro.hearing.core.entity.MapList;

/**
 * 蓝牙设备列表
 */
public class DeviceListAdapter extends BaseAdapter {

    public interface DeviceClickListener {
        void onDeviceClick(DeviceItem item);
    }

    private final Context context;
    /**
     * This is the caller's instance, not a copy. Changes made to it directly appear only after
     * notifyDataSetChanged.
     */
    private final MapList<String, DeviceItem> devices;
    private DeviceClickListener deviceClickListener;

    public DeviceListAdapter(Context context, MapList<String, DeviceItem> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void addDevice(String address, DeviceItem item) {
        devices.add(address, item);
        // This makes the ListView call getCount and getView again. Like any adapter change, it
        // belongs on the main thread.
        notifyDataSetChanged();
    }

    public void setDeviceClickListener(DeviceClickListener listener) {
        this.deviceClickListener = listener;
    }

    @Override
    public int getCount() {
        return devices.getSize();
    }

    @Override
    public DeviceItem getItem(int position) {
        return devices.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay fixed to a device when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and refilled, and a new row is inflated only when there is
        // none.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.hearing_device_item, parent, false);
        final DeviceItem item = getItem(position);
        ((TextView) view.findViewById(R.id.device_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.device_address)).setText(item.getAddress());
        ((TextView) view.findViewById(R.id.device_state)).setText(stateText(item));
        // A new listener is attached on each bind and captures this position's item. That way a
        // recycled row reports the device it now shows, not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets a row be tapped safely before any listener is set.
                if (deviceClickListener != null) {
                    deviceClickListener.onDeviceClick(item);
                }
            }
        });
        return view;
    }

    /**
     * Returns a string resource id for setText. An active A2DP connection outranks the bond state:
     * a bonded and connected device shows connected, bonded alone shows bonded, and BOND_NONE or
     * any other value shows none.
     */
    private int stateText(DeviceItem item) {
        if (item.getA2dpProfileState() == BluetoothProfile.STATE_CONNECTED) {
            return R.string.hearing_state_connected;
        }
        switch (item.getBondState()) {
            case BluetoothDevice.BOND_BONDED:
                return R.string.hearing_state_bonded;
            case BluetoothDevice.BOND_BONDING:
                return R.string.hearing_state_bonding;
            default:
                return R.string.hearing_state_none;
        }
    }
}
