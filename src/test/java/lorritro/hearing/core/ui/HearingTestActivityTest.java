/*
 * Robolectric tests of HearingTestActivity, the tone test itself. Audio goes through the
 * RecordingAudioTrack shadow, and native graphics let chart points be probed. Each test registers
 * a fresh user and resets the track, then opens the screen through open with a saved headset mode
 * and calibration rows. listen drives the screen, clicking heard or letting the tone time out as a
 * fixed listener would. When the test ends the screen uploads the result to the TestHost server,
 * and the tests read the posted JSON, the loss words, the chart and the user's remaining test
 * count.
 */
package lorritro.hearing.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.R;
import lorritro.hearing.core.RecordingAudioTrack;
import lorritro.hearing.core.TestHost;
import lorritro.hearing.core.entity.HearingUser;
import lorritro.hearing.core.testing.chart.ChartProbe;
import lorritro.hearing.core.testing.chart.HearingChart;
import lorritro.hearing.core.util.HearingPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAudioTrack.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HearingTestActivityTest {

    /**
     * Matches the level line "<frequency> Hz, <level> dB HL" and gives frequency and level as
     * groups 1 and 2.
     */
    private static final Pattern LEVEL = Pattern.compile("(\\d+) Hz, (\\d+) dB HL");
    /**
     * Two seven-level rows, the count the wired path sends.
     */
    private static final double[][] THRESHOLD_ROWS = {
            {-106, -100, -97, -94, -88, -93, -106},
            {-107, -100, -97, -93, -87, -87, -105}
    };

    /**
     * Six rows with the first four all zero and calibration4 starting at -78.4, the shape the
     * Bluetooth path sends in HearingHeadsetActivityTest.
     */
    private static final double[][] CURVE_ROWS = {
            {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0},
            {-78.4, -61.5, -42.5, -49.0, -49.1, -42.5, -50.2},
            {-78.4, -61.5, -42.5, -49.0, -49.1, -42.5, -50.2}
    };

    private HearingUser user;

    @Before
    public void registerUser() throws Exception {
        // The track shadow holds its gains, peaks and released flag in static fields, so it is
        // cleared before each test.
        RecordingAudioTrack.reset();
        user = TestHost.initWithUser();
    }

    /** Starts the test, plays the listener to the end and waits for the upload's answer. */
    private HearingTestActivity runTest(ActivityController<HearingTestActivity> controller) throws Exception {
        HearingTestActivity activity = controller.get();
        activity.findViewById(R.id.button_start).performClick();
        listen(activity);
        // Either the loss text after a good upload or a toast after a refused one ends the wait,
        // so one helper serves both outcomes.
        TestHost.await(() -> text(activity, R.id.test_loss).length() > 0 || ShadowToast.getLatestToast() != null);
        return activity;
    }

    /** The screen as the headset screen starts it, with the given test mode saved. */
    private ActivityController<HearingTestActivity> open(int mode, double[][] rows) {
        // The mode is saved in HearingPrefs, and the rows go in as count and
        // calibration0..count-1, the extras HearingHeadsetActivityTest sees the headset screen
        // send.
        HearingPrefs.setTestHeadsetMode(mode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HearingTestActivity.class)
                .putExtra("count", rows.length);
        for (int i = 0; i < rows.length; i++) {
            intent.putExtra("calibration" + i, rows[i]);
        }
        return Robolectric.buildActivity(HearingTestActivity.class, intent).setup();
    }

    private static String text(HearingTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Plays a listener who hears the right ear from 25 dB, the left from 60 dB and nothing at
     * 4000 Hz on the left; a tone left unanswered runs out after the test's delay.
     */
    private static void listen(HearingTestActivity activity) {
        for (int steps = 0; !text(activity, R.id.test_level).equals("Test finished"); steps++) {
            // A cap of 200 tones makes a screen that never reaches "Test finished" fail instead of
            // looping forever.
            assertTrue("the test goes on too long", steps < 200);
            Matcher tone = LEVEL.matcher(text(activity, R.id.test_level));
            assertTrue(tone.matches());
            int frequency = Integer.parseInt(tone.group(1));
            int level = Integer.parseInt(tone.group(2));
            // Any ear text other than "Right ear" counts as the left ear.
            boolean right = text(activity, R.id.test_ear).equals("Right ear");
            // Example: the first tone, right ear at 1000 Hz and 40 dB, is at or above 25 and gets
            // clicked. A left tone at 40 dB is below 60, so 5000 ms pass and it runs out, and the
            // next tone comes 10 dB higher. The threshold of 1000 leaves left 4000 Hz tones
            // unanswered at every level shown.
            int threshold = right ? 25 : frequency == 4000 ? 1000 : 60;
            if (level >= threshold) {
                activity.findViewById(R.id.button_heard).performClick();
            } else {
                // 5000 ms of main looper time is enough for an unanswered tone to run out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            }
        }
    }

    @Test
    public void wholeTestFindsBothEarsThresholdsAndShowsTheUploadedResult() throws Exception {
        HearingTestActivity activity = open(3, THRESHOLD_ROWS).get();
        activity.findViewById(R.id.button_start).performClick();
        // In mode 3 the test opens at 1000 Hz, 40 dB HL on the right ear.
        assertEquals("1000 Hz, 40 dB HL", text(activity, R.id.test_level));
        assertEquals("Right ear", text(activity, R.id.test_ear));
        // the wired player: the right-ear tone on the right channel only
        assertEquals(0, RecordingAudioTrack.leftGain, 0);
        assertTrue(RecordingAudioTrack.rightGain > 0);
        listen(activity);
        TestHost.await(() -> text(activity, R.id.test_loss).length() > 0);
        // The listener's 25 dB right and 60 dB left give these loss words.
        assertEquals("Right: Mild hearing loss, left: Moderately severe hearing loss", text(activity, R.id.test_loss));

        // Mode 3 posts "Standard" as its headset, and thresholds are checked within 5 dB of the
        // listener's levels. Left 4000 Hz, never answered, posts 1090 while the chart draws that
        // point at 90, and left 8000 Hz posts -1.
        JsonObject posted = TestHost.server().results(user.getSdkUseId()).get(0).getAsJsonObject();
        assertEquals("Standard", posted.get("headset").getAsString());
        for (int frequency : new int[]{500, 1000, 2000, 4000}) {
            assertEquals(25, posted.get("right" + frequency + "hz").getAsInt(), 5);
        }
        for (int frequency : new int[]{500, 1000, 2000}) {
            assertEquals(60, posted.get("left" + frequency + "hz").getAsInt(), 5);
        }
        assertEquals(1090, posted.get("left4000hz").getAsInt());
        assertEquals(-1, posted.get("left8000hz").getAsInt());
        // each point on the chart in its ear's colour
        HearingChart chart = activity.findViewById(R.id.test_chart);
        assertTrue(ChartProbe.shows(chart, 1000, posted.get("right1000hz").getAsInt(), Color.RED));
        assertTrue(ChartProbe.shows(chart, 500, posted.get("left500hz").getAsInt(), Color.BLUE));
        assertTrue(ChartProbe.shows(chart, 4000, 90, Color.BLUE));
    }

    @Test
    public void wiredModeConsumesOneTestAfterTheUploadAndModeThreeDoesNot() throws Exception {
        // Two tests are bought first. After the mode 2 run the surplus falls to 1, and the mode 3
        // run uploads a second result without lowering it again.
        TestHost.Answer<Integer> bought = new TestHost.Answer<>();
        Hearing.addHeadsetCount(2, bought);
        TestHost.await(bought::arrived);
        runTest(open(2, THRESHOLD_ROWS));
        TestHost.await(() -> TestHost.server().surplus(user.getSdkUseId()) == 1);
        runTest(open(3, THRESHOLD_ROWS));
        // A second of looper time lets any consumption call from the mode 3 run show before the
        // surplus is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, TestHost.server().results(user.getSdkUseId()).size());
        assertEquals(1, TestHost.server().surplus(user.getSdkUseId()));
    }

    @Test
    public void bluetoothModePlaysTheCurvesAndPostsTheHeadsetMac() throws Exception {
        HearingPrefs.setBluetoothMac("00:11:22:33:44:55");
        HearingTestActivity activity = open(1, CURVE_ROWS).get();
        activity.findViewById(R.id.button_start).performClick();
        // the matrix player scales the samples and leaves both channels open
        assertEquals(1, RecordingAudioTrack.leftGain, 0);
        assertEquals(1, RecordingAudioTrack.rightGain, 0);
        listen(activity);
        TestHost.await(() -> text(activity, R.id.test_loss).length() > 0);
        JsonObject posted = TestHost.server().results(user.getSdkUseId()).get(0).getAsJsonObject();
        // In Bluetooth mode the saved MAC is posted both as headset and as mac.
        assertEquals("00:11:22:33:44:55", posted.get("headset").getAsString());
        assertEquals("00:11:22:33:44:55", posted.get("mac").getAsString());

        // mode 4 plays nothing itself and runs the same test
        runTest(open(4, THRESHOLD_ROWS));
        // Waiting for two stored results confirms that the mode 4 run uploaded too.
        TestHost.await(() -> TestHost.server().results(user.getSdkUseId()).size() == 2);
        posted = TestHost.server().results(user.getSdkUseId()).get(1).getAsJsonObject();
        assertEquals("00:11:22:33:44:55", posted.get("headset").getAsString());
    }

    @Test
    public void refusedUploadShowsTheFailureAndNoResult() throws Exception {
        // An sdkUseId the server does not know gets the upload refused, so the screen shows the
        // failure toast and leaves the loss text empty.
        Hearing.sdkUseId = "nobody";
        HearingTestActivity activity = runTest(open(3, THRESHOLD_ROWS));
        assertEquals("The result could not be uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.test_loss));
    }

    @Test
    public void pauseStopsTheToneAndTheStepAndResumePlaysItAgain() throws Exception {
        ActivityController<HearingTestActivity> controller = open(3, THRESHOLD_ROWS);
        HearingTestActivity activity = controller.get();
        activity.findViewById(R.id.button_start).performClick();
        // lastPeak above zero shows that a tone is actually playing.
        TestHost.await(() -> RecordingAudioTrack.lastPeak() > 0);

        // Pausing silences the track, and 20 s of looper time then leave the level unchanged, so
        // the step timer stops as well.
        controller.pause();
        TestHost.await(() -> RecordingAudioTrack.lastPeak() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("1000 Hz, 40 dB HL", text(activity, R.id.test_level));

        controller.resume();
        TestHost.await(() -> RecordingAudioTrack.lastPeak() > 0);
        // After resume the tone plays again, and 5000 ms unanswered move the level from 40 dB to
        // 50 dB.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // unanswered: 10 dB up
        assertEquals("1000 Hz, 50 dB HL", text(activity, R.id.test_level));

        // Destroying the screen releases the track, and no further step happens afterwards.
        controller.pause().stop().destroy();
        assertTrue(RecordingAudioTrack.released);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("1000 Hz, 50 dB HL", text(activity, R.id.test_level));
    }

    @Test
    public void aFinishedTestStaysFinishedWhenTheScreenComesBack() throws Exception {
        ActivityController<HearingTestActivity> controller = open(3, THRESHOLD_ROWS);
        HearingTestActivity activity = runTest(controller);
        // Pausing and resuming a finished screen neither restarts the tones nor uploads again:
        // after 20 s of looper time there is still one result.
        controller.pause().resume();
        assertEquals("Test finished", text(activity, R.id.test_level));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, TestHost.server().results(user.getSdkUseId()).size());
    }
}
