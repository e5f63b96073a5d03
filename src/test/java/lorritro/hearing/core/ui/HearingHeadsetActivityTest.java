/*
 * Robolectric tests of HearingHeadsetActivity, opened the way Hearing.startTest opens it and fed
 * by the PlatformServer from TestHost. open() registers a user and seeds the calibration rows once
 * per JVM. It then calls openScreen(), which launches the screen from the captured intent and
 * waits until pay_state has text. The tests check the pay text against server state, the describe
 * texts and the earplug video. They also check two paths: the wired one either orders or starts
 * HearingTestActivity, and the Bluetooth one goes through HearingConnectActivity; both pass
 * calibration rows on as count and calibrationN extras.
 */
package lorritro.hearing.core.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.R;
import lorritro.hearing.core.TestHost;
import lorritro.hearing.core.entity.HearingUser;
import lorritro.hearing.core.util.HearingPrefs;
import lorritro.hearing.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HearingHeadsetActivityTest {

    /**
     * Seven levels, one for each frequency from 125 to 8000 Hz, for the row keyed by this device's
     * model name; the wired test expects them back unchanged as calibration0.
     */
    private static final double[] DEVICE_LEFT = {-101, -102, -103, -104, -105, -106, -107};
    /**
     * The Bluetooth headset's address. Two rows are added for it, ear 2 with earplug model 1 and
     * ear 1 with earplug model 2, and the Bluetooth test finds them as calibration5 and
     * calibration2.
     */
    private static final String MAC = "00:11:22:33:44:55";

    private HearingUser user;

    /** The screen as Hearing.startTest opens it, after its first answers arrived. */
    private HearingHeadsetActivity open() throws Exception {
        user = TestHost.initWithUser();
        PlatformServer server = TestHost.server();
        synchronized (HearingHeadsetActivityTest.class) {
            // The system property outlives each test, so the three rows are added only on the
            // first open() of the run; every later test sees the same rows rather than duplicates.
            if (System.getProperty("headset.rows") == null) {
                System.setProperty("headset.rows", "added");
                JsonObject row = server.addCalibration(Hearing.getDeviceNameModel(), null, 1, 0, false, DEVICE_LEFT);
                // earPath and earModel on the model-name row are what the describe test expects in
                // the video view and in the ear model text.
                row.addProperty("earPath", "file:///sdcard/earplug.mp4");
                row.addProperty("earModel", "Soft tip M");
                server.addCalibration(null, MAC, 2, 1, true, 1, 2, 3, 4, 5, 6, 7);
                server.addCalibration(null, MAC, 1, 2, true, 8, 9, 10, 11, 12, 13, 14);
            }
        }
        return openScreen();
    }

    private HearingHeadsetActivity openScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // startTest starts the screen from the Application, so the intent is taken from the
        // application's shadow and the activity is built with it, keeping its extras.
        Hearing.startTest(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HearingHeadsetActivity.class.getName(), intent.getComponent().getClassName());
        HearingHeadsetActivity activity = Robolectric.buildActivity(HearingHeadsetActivity.class, intent).setup().get();
        // pay_state stays empty until the pay answer is shown, so waiting on it keeps tests from
        // reading the screen before the server replied.
        TestHost.await(() -> text(activity, R.id.pay_state).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void payStateFollowsTheServer() throws Exception {
        assertEquals("No tests left: buy one to start", text(open(), R.id.pay_state));

        TestHost.Answer<Integer> bought = new TestHost.Answer<>();
        Hearing.addHeadsetCount(4, bought);
        TestHost.await(bought::arrived);
        // The pay text is read when the screen opens, so a fresh screen is opened after buying to
        // see the count of 4.
        assertEquals("Tests left: 4", text(openScreen(), R.id.pay_state));

        HearingUser member = TestHost.initWithUser();
        // 86_400_000 ms is one day, so the member's end time lies 30 days ahead. Only the "20" of
        // the year is checked, since the full date depends on the day the test runs.
        TestHost.server().setEndTime(member.getSdkUseId(), System.currentTimeMillis() + 86_400_000L * 30);
        assertTrue(text(openScreen(), R.id.pay_state).startsWith("Membership until 20"));

        // The promotion name takes over the pay text; it is cleared in finally so that later tests
        // do not see it.
        TestHost.server().setPromotion("Spring week");
        try {
            assertEquals("Promotion: Spring week", text(openScreen(), R.id.pay_state));
        } finally {
            TestHost.server().setPromotion(null);
        }
    }

    @Test
    public void describeTextsAndTheEarplugVideoShow() throws Exception {
        // Describe type 1 feeds result_describe and type 0 feeds headset_describe, as the asserts
        // below check.
        TestHost.server().addDescribe(1, "What the result means");
        TestHost.server().addDescribe(0, "The headset we recommend");
        HearingHeadsetActivity activity = open();
        // Both the describe text and the video path may arrive after the pay text, so the test
        // waits for both before reading them.
        TestHost.await(() -> text(activity, R.id.headset_describe).length() > 0
                && shadowOf((VideoView) activity.findViewById(R.id.ear_video)).getVideoPath() != null);
        assertEquals("What the result means", text(activity, R.id.result_describe));
        assertEquals("The headset we recommend", text(activity, R.id.headset_describe));
        assertEquals("file:///sdcard/earplug.mp4",
                shadowOf((VideoView) activity.findViewById(R.id.ear_video)).getVideoPath());
        assertEquals("Soft tip M", text(activity, R.id.ear_model));
    }

    @Test
    public void wiredTestOrdersWhenUnpaidAndStartsTheTestWithTheDeviceThresholds() throws Exception {
        HearingHeadsetActivity activity = open();
        activity.findViewById(R.id.button_wired_test).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        // With no test left, the wired button starts the BUY_HEADSET order, whose "order" extra
        // carries the offered prices, such as "One test".
        assertEquals(Hearing.BUY_HEADSET, order.getAction());
        assertTrue(order.getStringExtra("order").contains("One test"));

        TestHost.Answer<Integer> bought = new TestHost.Answer<>();
        Hearing.addHeadsetCount(1, bought);
        TestHost.await(bought::arrived);
        HearingHeadsetActivity paid = openScreen();
        // The video path comes from the calibration row's earPath, so once it is set the
        // calibration rows have arrived and the click can use them.
        TestHost.await(() -> shadowOf((VideoView) paid.findViewById(R.id.ear_video)).getVideoPath() != null);
        paid.findViewById(R.id.button_wired_test).performClick();
        Intent test = shadowOf(paid).getNextStartedActivity();
        assertEquals(HearingTestActivity.class.getName(), test.getComponent().getClassName());
        // Two rows go to the test screen: the model-name row as calibration0 and, for the ear
        // without a row, a default whose first level is -107.396440320. The wired path also saves
        // test headset mode 2.
        assertEquals(2, test.getIntExtra("count", 0));
        assertArrayEquals(DEVICE_LEFT, test.getDoubleArrayExtra("calibration0"), 1e-9);
        // no row for the right ear: the default stays
        assertEquals(-107.396440320, test.getDoubleArrayExtra("calibration1")[0], 1e-9);
        assertEquals(2, HearingPrefs.getTestHeadsetMode());
    }

    @Test
    public void bluetoothTestLoadsTheCurvesOfTheConnectedHeadset() throws Exception {
        HearingHeadsetActivity activity = open();
        activity.findViewById(R.id.button_bluetooth_test).performClick();
        Intent connect = shadowOf(activity).getNextStartedActivity();
        assertEquals(HearingConnectActivity.class.getName(), connect.getComponent().getClassName());

        // RESULT_OK with the MAC in EXTRA_DEVICE_ADDRESS makes the screen fetch that headset's
        // rows, so the test waits until the next activity is started.
        shadowOf(activity).receiveResult(connect, Activity.RESULT_OK,
                new Intent().putExtra(HearingConnectActivity.EXTRA_DEVICE_ADDRESS, MAC));
        TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent test = shadowOf(activity).getNextStartedActivity();
        // The Bluetooth path sends six rows. calibration0 stays all zero, calibration2 and
        // calibration5 carry the MAC rows' levels and calibration4 starts at -78.4; mode 1 and the
        // MAC are saved.
        assertEquals(6, test.getIntExtra("count", 0));
        assertArrayEquals(new double[7], test.getDoubleArrayExtra("calibration0"), 0);
        assertArrayEquals(new double[]{8, 9, 10, 11, 12, 13, 14}, test.getDoubleArrayExtra("calibration2"), 1e-9);
        assertArrayEquals(new double[]{1, 2, 3, 4, 5, 6, 7}, test.getDoubleArrayExtra("calibration5"), 1e-9);
        assertEquals(-78.4, test.getDoubleArrayExtra("calibration4")[0], 1e-9);
        assertEquals(1, HearingPrefs.getTestHeadsetMode());
        assertEquals(MAC, HearingPrefs.getBluetoothMac());

        // For an address with no calibration rows, the screen shows a toast and starts nothing.
        shadowOf(activity).receiveResult(connect, Activity.RESULT_OK,
                new Intent().putExtra(HearingConnectActivity.EXTRA_DEVICE_ADDRESS, "66:66:66:66:66:66"));
        TestHost.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No calibration found for this headset", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
