/*
 * Lets the user pick a Bluetooth device whose name is on a fixed list, bond it if needed, and
 * connect its A2DP and headset profiles. onCreate checks that the adapter is on, asking the system
 * to enable it otherwise, then requests both profile proxies. Only once both have arrived does
 * onProfilesReady register the receiver and build the paired and discovered lists. A tap either
 * starts bonding or connects, and the receiver carries the flow on: a finished bond leads to
 * connectDevice, and an A2DP connection finishes with RESULT_OK and the address. Other exits leave
 * RESULT_CANCELED.
 */
package lorritro.hearing.core.ui;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.R;
import lorritro.hearing.core.entity.DeviceItem;
import lorritro.hearing.core.entity.MapList;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;

/**
 * <pre>
 *      desc  : 连接助听器
 * </pre>
 */
public class HearingConnectActivity extends Activity {
    /**
     * Result intent key for the chosen device's address, filled by finishWithDevice.
     */
    public static String EXTRA_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * A name must equal one of these.
     */
    private static final String SUPPORTED_DEVICE_NAMES = "T100#T100S#T200#T200S";
    private TextView titleView;
    private LinearLayout buttonLayout;
    private TextView emptyView;
    private DeviceListAdapter pairedAdapter;
    private DeviceListAdapter newAdapter;
    private BluetoothAdapter adapter;
    private BluetoothA2dp a2dpProfile;
    private BluetoothHeadset headsetProfile;
    /**
     * Both lists are keyed by device address, which the receiver uses to find the entry whose
     * state changed.
     */
    private MapList<String, DeviceItem> pairedDevices;
    private MapList<String, DeviceItem> newDevices;
    private static final int REQUEST_ENABLE_BT = 3;
    /**
     * Guards unregisterReceiver in onDestroy: the receiver is registered only after both proxies
     * arrive, and unregistering one that was never registered throws.
     */
    private boolean receiverRegistered = false;

    private DeviceListAdapter.DeviceClickListener itemClickListener = new DeviceListAdapter.DeviceClickListener() {
        @Override
        public void onDeviceClick(DeviceItem item) {
            onDeviceSelected(item);
        }
    };

    /**
     * Found devices fill the new list, and bond and A2DP changes update the matching entry and
     * move it to the next step. It is registered only once both proxies exist, which toDeviceItem
     * needs.
     */
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // New device found.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped because setupPairedList already lists every bonded
                // supported one.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED &&
                        isSupportedDevice(device.getName())) {
                    newAdapter.addDevice(device.getAddress(), toDeviceItem(device));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery finished.
                if (newDevices.getSize() == 0) {
                    showTitle(R.string.hearing_none_found);
                } else {
                    showTitle(R.string.hearing_select_device);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // device bond state changed.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Integer.MIN_VALUE as default matches no bond state, so a missing extra updates
                // the entry but never connects.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        Integer.MIN_VALUE);
                DeviceItem item = null;
                // The paired list is checked first; an address in neither list is ignored.
                if (pairedDevices.getItem(device.getAddress()) != null) {
                    item = pairedDevices.getItem(device.getAddress());
                    item.setBondState(bondState);
                    pairedAdapter.notifyDataSetChanged();
                } else if (newDevices.getItem(device.getAddress()) != null) {
                    item = newDevices.getItem(device.getAddress());
                    item.setBondState(bondState);
                    newAdapter.notifyDataSetChanged();
                }
                // Once bonding completes, the profiles are connected without another tap.
                if (item != null) {
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        // Device is bonded.
                        connectDevice(item);
                    }
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A2DP connection state changed.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing state extra counts as disconnected.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                DeviceItem item = null;
                if (pairedDevices.getItem(device.getAddress()) != null) {
                    item = pairedDevices.getItem(device.getAddress());
                    item.setA2dpProfileState(state);
                    pairedAdapter.notifyDataSetChanged();
                } else if (newDevices.getItem(device.getAddress()) != null) {
                    item = newDevices.getItem(device.getAddress());
                    item.setA2dpProfileState(state);
                    newAdapter.notifyDataSetChanged();
                }
                if (item != null) {
                    // Only A2DP reaching STATE_CONNECTED ends the activity.
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        // A2DP is connected.
                        finishWithDevice(item);
                    }
                }
            }
        }
    };

    /**
     * Called from onProfilesReady once both proxies are set; the flag lets onDestroy unregister
     * safely.
     */
    private void registerDiscoveryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(deviceReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * With no adapter there is no Bluetooth, so the activity finishes with its canceled result. A
     * disabled adapter triggers the system enable request and onActivityResult resumes the setup;
     * false tells onCreate not to go on yet.
     */
    private boolean checkBluetoothEnabled() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            finish();
            return false;
        }

        if (!adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return false;
        }

        return true;
    }

    private void requestProfileProxies() {
        // Each listener keeps only the first proxy it receives and then calls onProfilesReady, so
        // the two may connect in either order.
        adapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (a2dpProfile == null) {
                    a2dpProfile = (BluetoothA2dp) proxy;
                    onProfilesReady();
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {

            }
        }, BluetoothProfile.A2DP);

        adapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (headsetProfile == null) {
                    headsetProfile = (BluetoothHeadset) proxy;
                    onProfilesReady();
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {

            }
        }, BluetoothProfile.HEADSET);
    }

    /**
     * Runs once per proxy. The first call finds one proxy missing and skips the lists, and the
     * second builds them; setupBuyButton runs on each call.
     */
    private void onProfilesReady() {
        if (a2dpProfile != null && headsetProfile != null) {
            registerDiscoveryReceiver();
            setupPairedList();
            setupNewDevicesList();
        }
        setupBuyButton();
    }

    /**
     * Starts whatever handles the Hearing.BUY_BT action; with no handler the exception is only
     * logged.
     */
    private void setupBuyButton() {
        Button buyButton = findViewById(R.id.button_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Hearing.BUY_BT);
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Lists bonded devices with a supported name. The section title appears if any device is
     * bonded even when none is supported, and emptyView shows while the list is empty.
     */
    private void setupPairedList() {
        pairedDevices = new MapList<>();

        // List paired devices.
        Set<BluetoothDevice> pairedDevs = adapter.getBondedDevices();
        if (pairedDevs.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevs) {
                if (isSupportedDevice(device.getName())) {
                    pairedDevices.add(device.getAddress(), toDeviceItem(device));
                }
            }
        }

        pairedAdapter = new DeviceListAdapter(this, pairedDevices);
        pairedAdapter.setDeviceClickListener(itemClickListener);

        ListView pairedListView = findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedAdapter);
        pairedListView.setEmptyView(emptyView);
    }

    /**
     * The scan button starts discovery and hides the button row and the empty view; the list then
     * fills from ACTION_FOUND broadcasts.
     */
    private void setupNewDevicesList() {
        Button scanButton = findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
                buttonLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        });

        newDevices = new MapList<>();

        newAdapter = new DeviceListAdapter(this, newDevices);
        newAdapter.setDeviceClickListener(itemClickListener);
        // ListView for new devices.
        ListView newListView = findViewById(R.id.new_devices);
        newListView.setAdapter(newAdapter);
    }

    /**
     * Snapshot of the device's bond and profile states at this moment, with later changes arriving
     * through the receiver. It needs both proxies, which is why the lists are built only after
     * they connect.
     */
    private DeviceItem toDeviceItem(BluetoothDevice device) {
        DeviceItem item = new DeviceItem();
        item.setDevice(device);
        item.setName(device.getName());
        item.setAddress(device.getAddress());
        item.setBondState(device.getBondState());
        item.setA2dpProfileState(a2dpProfile.getConnectionState(device));
        item.setHeadsetProfileState(headsetProfile.getConnectionState(device));
        return item;
    }

    private void onDeviceSelected(DeviceItem item) {
        // Cancel Discovery before do any types of communication.
        if (adapter != null) {
            adapter.cancelDiscovery();
        }

        // An unbonded device starts bonding, and the bond broadcast then continues to
        // connectDevice; a device still bonding gets no action.
        if (item.getBondState() == BluetoothDevice.BOND_NONE) {
            BluetoothDevice device = item.getDevice();
            // createBond is public from KITKAT on. Earlier releases call the hidden one by
            // reflection, and any failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                device.createBond();
            } else {
                try {
                    Method method = device.getClass().getMethod("createBond");
                    method.invoke(device);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (item.getBondState() == BluetoothDevice.BOND_BONDED) {
            connectDevice(item);
        }
    }

    /**
     * For a bonded device whose A2DP is disconnected, calls each proxy's hidden
     * connect(BluetoothDevice) by reflection, A2DP first. Both calls share one try, so an A2DP
     * failure skips the headset call. Success arrives later as the A2DP broadcast. An already
     * connected device finishes at once, and other states do nothing.
     */
    private void connectDevice(DeviceItem item) {
        if (item.getBondState() == BluetoothDevice.BOND_BONDED) {
            if (item.getA2dpProfileState() == BluetoothProfile.STATE_DISCONNECTED) {
                try {
                    Method method = a2dpProfile.getClass().getMethod("connect", BluetoothDevice.class);
                    method.invoke(a2dpProfile, item.getDevice());

                    method = headsetProfile.getClass().getMethod("connect", BluetoothDevice.class);
                    method.invoke(headsetProfile, item.getDevice());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (item.getA2dpProfileState() == BluetoothProfile.STATE_CONNECTED) {
                // when A2DP profile already connected.
                finishWithDevice(item);
            }
        }
    }

    /**
     * The caller reads the address under EXTRA_DEVICE_ADDRESS.
     */
    private void finishWithDevice(DeviceItem item) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, item.getAddress());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * A discovery already running is cancelled and restarted, so a repeat scan starts fresh;
     * ACTION_DISCOVERY_FINISHED later replaces the scanning title.
     */
    private void startScan() {
        showTitle(R.string.hearing_scanning);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }

        // Start discovery.
        adapter.startDiscovery();
    }

    private boolean isSupportedDevice(String deviceName) {
        // Splits the list on '#' and needs an exact, case-sensitive match, so "T100S" passes but
        // "t100" does not; devices with no name are rejected.
        return deviceName != null && Arrays.asList(SUPPORTED_DEVICE_NAMES.split("#")).contains(deviceName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.hearing_device_list);

        // Canceled is set first so every early finish, such as no adapter or enabling declined,
        // reports it.
        setResult(Activity.RESULT_CANCELED);

        // Views are looked up before the Bluetooth checks because showTitle and the list setup use
        // them later.
        titleView = findViewById(R.id.devices_title);
        buttonLayout = findViewById(R.id.button_ll);
        emptyView = findViewById(R.id.empty_word);

        if (checkBluetoothEnabled()) {
            requestProfileProxies();
        }
    }

    protected void showTitle(final int title) {
        titleView.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // Accepting continues as onCreate would after a successful check; declining closes the
            // activity.
            if (resultCode == Activity.RESULT_OK) {
                requestProfileProxies();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister broadcast listeners
        if (receiverRegistered) {
            unregisterReceiver(deviceReceiver);
        }

        // Stops any running discovery and releases both proxies; adapter is null only when the
        // device has no Bluetooth.
        if (adapter != null) {
            adapter.cancelDiscovery();
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
            a2dpProfile = null;
            headsetProfile = null;
        }
        super.onDestroy();
    }

}
