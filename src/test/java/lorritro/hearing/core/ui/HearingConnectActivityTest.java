/*
 * Robolectric tests of HearingConnectActivity, the headset picker, driven through a shadowed
 * default Bluetooth adapter. Every test starts from the adapter state set in playTheRadio:
 * enabled, with A2DP and HEADSET proxies. A test then changes the bonded devices or the Bluetooth
 * state and only afterwards opens the screen, since each open() builds a fresh activity from the
 * adapter as it is at that moment. Bluetooth events reach the screen as real broadcasts through
 * send, and rows are read through the list adapter with row and text.
 */
package lorritro.hearing.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lorritro.hearing.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HearingConnectActivityTest {

    /**
     * The shadow of the default adapter, shared by every helper and test and set up again before
     * each test by playTheRadio.
     */
    private ShadowBluetoothAdapter radio;
    /**
     * The A2DP proxy handed to the screen; a device added to its shadow as STATE_CONNECTED is what
     * makes a paired row read "Connected".
     */
    private BluetoothA2dp a2dp;

    @Before
    public void playTheRadio() {
        radio = shadowOf(BluetoothAdapter.getDefaultAdapter());
        radio.setEnabled(true);
        a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        // The proxies are registered with the shadow adapter before any test opens the screen, so
        // a profile proxy the screen asks for comes back as these instances.
        radio.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        radio.setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
    }

    /**
     * Builds a shadow device with the given name and bond state. Each call makes a new object, but
     * two devices built with one address are equal, since BluetoothDevice compares by address;
     * this lets the repeated ACTION_FOUND in the scan test stand for the same headset.
     */
    private static BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /**
     * setup() takes the activity through create, start and resume, so the lists are already filled
     * from the adapter when this returns.
     */
    private static Activity open() {
        return Robolectric.buildActivity(HearingConnectActivity.class).setup().get();
    }

    private static void send(Activity activity, Intent intent) {
        activity.sendBroadcast(intent);
        // Without idling the main looper the receiver would not yet have run, and the screen would
        // still show the state from before the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device extra may be null, as for ACTION_DISCOVERY_FINISHED, which carries no device.
     */
    private static Intent event(String action, BluetoothDevice device) {
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    private static View row(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        // Asks the adapter for the view at the position directly, so the row exists even when the
        // ListView has laid out no children; position must be below the adapter's count.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pairedListShowsTheSupportedBondedHeadsets() {
        // Both devices are bonded, but only T100 ends up in the list, because the Speaker is not
        // taken as a supported headset.
        radio.setBondedDevices(new HashSet<>(Arrays.asList(
                device("00:00:00:00:00:01", "T100", BluetoothDevice.BOND_BONDED),
                device("00:00:00:00:00:02", "Speaker", BluetoothDevice.BOND_BONDED))));
        Activity activity = open();
        ListView paired = activity.findViewById(R.id.paired_devices);
        assertEquals(1, paired.getAdapter().getCount());
        View row = row(activity, R.id.paired_devices, 0);
        assertEquals("T100", text(row, R.id.device_name));
        assertEquals("00:00:00:00:00:01", text(row, R.id.device_address));
        assertEquals("Paired", text(row, R.id.device_state));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_paired_devices).getVisibility());

        // With no bonded devices, a freshly opened screen hides the paired title and shows the
        // empty word instead.
        radio.setBondedDevices(Collections.emptySet());
        Activity empty = open();
        assertEquals(View.GONE, empty.findViewById(R.id.title_paired_devices).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_word).getVisibility());
    }

    @Test
    public void scanListsFoundHeadsetsAndTellsWhenDone() {
        Activity activity = open();
        // A scan click starts discovery on the adapter, changes the list title and hides the
        // button row while the scan runs.
        activity.findViewById(R.id.button_scan).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals("Scanning for headsets…", text(activity.getWindow().getDecorView(), R.id.devices_title));
        assertEquals(View.GONE, activity.findViewById(R.id.button_ll).getVisibility());

        // A finish with nothing found gives "No headset found"; ACTION_FOUND broadcasts sent after
        // it are still taken into the list.
        send(activity, event(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null));
        assertEquals("No headset found", text(activity.getWindow().getDecorView(), R.id.devices_title));

        send(activity, event(BluetoothDevice.ACTION_FOUND, device("00:00:00:00:00:03", "T200", BluetoothDevice.BOND_NONE)));
        // Phone is found but never listed, so only T200 is counted after the second finish, which
        // also switches the title to "Select a headset to connect".
        send(activity, event(BluetoothDevice.ACTION_FOUND, device("00:00:00:00:00:04", "Phone", BluetoothDevice.BOND_NONE)));
        // found again: still one row
        send(activity, event(BluetoothDevice.ACTION_FOUND, device("00:00:00:00:00:03", "T200", BluetoothDevice.BOND_NONE)));
        send(activity, event(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null));
        ListView found = activity.findViewById(R.id.new_devices);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("T200", text(row(activity, R.id.new_devices, 0), R.id.device_name));
        assertEquals("Select a headset to connect", text(activity.getWindow().getDecorView(), R.id.devices_title));
    }

    @Test
    public void pickingBondsConnectsAndReturnsTheAddress() {
        Activity activity = open();
        BluetoothDevice headset = device("00:00:00:00:00:05", "T100S", BluetoothDevice.BOND_NONE);
        // setCreatedBond(true) makes createBond report success on this shadow device.
        shadowOf(headset).setCreatedBond(true);
        send(activity, event(BluetoothDevice.ACTION_FOUND, headset));
        row(activity, R.id.new_devices, 0).performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, headset.getBondState());

        // Bonding alone does not end the screen. Only the A2DP broadcast with STATE_CONNECTED
        // finishes it, with RESULT_OK and the headset's address in EXTRA_DEVICE_ADDRESS.
        send(activity, event(BluetoothDevice.ACTION_BOND_STATE_CHANGED, headset)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        assertFalse(activity.isFinishing());
        send(activity, event(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, headset)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertTrue(activity.isFinishing());
        ShadowActivity result = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("00:00:00:00:00:05", result.getResultIntent().getStringExtra(HearingConnectActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void pickingAConnectedHeadsetReturnsAtOnce() {
        BluetoothDevice headset = device("00:00:00:00:00:06", "T200S", BluetoothDevice.BOND_BONDED);
        radio.setBondedDevices(Collections.singleton(headset));
        // Marking the device connected on the A2DP shadow before opening makes its row read
        // "Connected". Clicking such a row finishes the screen with its address at once, with no
        // bond or connect broadcast.
        shadowOf(a2dp).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        Activity activity = open();
        assertEquals("Connected", text(row(activity, R.id.paired_devices, 0), R.id.device_state));
        row(activity, R.id.paired_devices, 0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("00:00:00:00:00:06",
                shadowOf(activity).getResultIntent().getStringExtra(HearingConnectActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void bluetoothOffAsksToEnableIt() {
        // With the adapter off, opening the screen starts an ACTION_REQUEST_ENABLE request for a
        // result; declining it finishes the screen with RESULT_CANCELED.
        radio.setEnabled(false);
        Activity declined = open();
        Intent ask = shadowOf(declined).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(declined).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(declined.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());

        Activity accepted = open();
        // The adapter is switched on before RESULT_OK comes back, as it would be after the user
        // agreed, so the screen stays open and sets up its paired list.
        radio.setEnabled(true);
        shadowOf(accepted).receiveResult(shadowOf(accepted).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(accepted.isFinishing());
        assertTrue(((ListView) accepted.findViewById(R.id.paired_devices)).getAdapter() != null);
    }

    @Test
    public void buyButtonHandsTheOrderToTheHost() {
        Activity activity = open();
        activity.findViewById(R.id.button_buy).performClick();
        // The buy button starts an activity with the "LORRITRO.ACTION.SDK_BUY_BT" action, leaving
        // the order to whichever app handles it.
        assertEquals("LORRITRO.ACTION.SDK_BUY_BT", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
