/*
 * Drives SoundController with a SilentPlayer through each ToneStrategy and checks the sequence of
 * levels and results it reports. A Steps listener writes each report into one log string, which
 * the tests compare as a whole. Time is simulated: idling the main looper by DELAY lets an
 * unanswered tone time out as missed, and calling resume() answers it as heard.
 */
package lorritro.hearing.core.tone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import lorritro.hearing.core.audiometry.HearingConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToneRulesTest {

    /**
     * Timeout per tone, in ms; one idleFor of this length lets one unanswered tone time out.
     */
    private static final int DELAY = 3000;

    /** Writes down what the controller reports, one word a call. */
    static class Steps implements StepListener {
        /**
         * Levels appear as their int value followed by a space, results as "-> frequency/level
         * heard" or "missed", and an ear change as "| left" or "| right", so a whole run reads as
         * one string.
         */
        final StringBuilder log = new StringBuilder();
        float level;
        int ear;
        /**
         * Boxed so that null means onComplete has not been called yet; the loops stop once it is
         * set.
         */
        Boolean complete;

        @Override
        public void onLevelChanged(float frequency, float currentLevel, int ear) {
            level = currentLevel;
            this.ear = ear;
            log.append((int) currentLevel).append(' ');
        }

        @Override
        public void onResultSaved(float frequency, float currentLevel, int ear, boolean heard) {
            log.append("-> ").append((int) frequency).append('/').append((int) currentLevel)
                    .append(heard ? " heard" : " missed").append(' ');
        }

        @Override
        public void onEarChanged(int ear) {
            log.append(ear == HearingConstants.LEFT ? "| left " : "| right ");
        }

        @Override
        public void onFinished(boolean status) {
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onComplete(boolean complete) {
            this.complete = complete;
        }
    }

    private static SoundController controller(ToneStrategy strategy, boolean autoRun, Steps steps, int... frequencies) {
        return new SoundController.Builder()
                .setPlayer(new SilentPlayer())
                .setStrategy(strategy)
                .setAutoRun(autoRun)
                .setDelay(DELAY)
                .setFrequencies(frequencies)
                .setListener(steps)
                .build();
    }

    /** A listener hearing from the threshold on, at 1000 Hz in both ears; the right ear's log. */
    private static String search(int threshold) {
        Steps steps = new Steps();
        SoundController controller = controller(new ThresholdSearch(), true, steps, 1000);
        controller.start();
        // start() must already have reported a right-ear level, or the loop ends at once; the loop
        // then stops at completion, at the switch to the left ear, or after 40 rounds.
        for (int i = 0; i < 40 && steps.complete == null && steps.ear == HearingConstants.RIGHT; i++) {
            // A level at or over the threshold is answered as heard through resume(); below it,
            // the tone is left to time out.
            if (steps.level >= threshold) {
                controller.resume();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DELAY));
            }
        }
        // Keeps only the log before the first " | " ear change, which is the right ear's part.
        return steps.log.toString().split(" \\| ")[0];
    }

    @Test
    public void thresholdSearchStepsDownTenWhileHeardAndUpTenWhileMissed() {
        // For 25: 40 is heard, 30 is heard, 20 is missed, then the level goes 5 up to 25, which is
        // heard and saved.
        assertEquals("40 30 20 25 -> 1000/25 heard", search(25));
        // missed 5 dB above a miss: the last level heard
        assertEquals("40 30 20 25 -> 1000/30 heard", search(30));
        // Starting with misses, the level climbs by ten. For 58: 40 and 50 are missed, 60 is
        // heard, 55 is missed, so 60 is saved. For 52, 55 is heard and that is saved.
        assertEquals("40 50 60 55 -> 1000/60 heard", search(58));
        assertEquals("40 50 60 55 -> 1000/55 heard", search(52));
        // never under 15
        assertEquals("40 30 20 15 -> 1000/15 heard", search(0));
        // unheard at 90 is recorded as missed
        assertEquals("40 50 60 70 80 90 -> 1000/90 missed", search(200));
    }

    @Test
    public void thresholdSearchTestsEveryFrequencyOfTheRightEarThenTheLeft() {
        Steps steps = new Steps();
        SoundController controller = controller(new ThresholdSearch(), true, steps, 500, 1000, 2000);
        controller.start();
        // Nobody answers, so each frequency climbs from 40 to 90 in six timeouts; 3 frequencies ×
        // 2 ears is 36 timeouts, inside the 100-round cap.
        for (int i = 0; i < 100 && steps.complete == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DELAY));
        }
        String log = steps.log.toString();
        assertEquals(Boolean.TRUE, steps.complete);
        // Splitting at the left-ear marker gives the right and left parts, and each "->" in a part
        // is one saved result.
        String[] ears = log.split("\\| left ");
        assertEquals(2, ears.length);
        assertEquals(3, ears[0].split("->").length - 1);
        assertEquals(3, ears[1].split("->").length - 1);
        // rotated to start at 1000 Hz
        assertEquals(true, ears[0].indexOf("1000/90") < ears[0].indexOf("2000/90")
                && ears[0].indexOf("2000/90") < ears[0].indexOf("500/90"));
    }

    @Test
    public void fixedStepRecordsWhatIsHeardAndEndsTheTestAtTheFirstMiss() {
        Steps steps = new Steps();
        SoundController controller = controller(new FixedStepStrategy(), true, steps, 1000, 2000);
        controller.start();
        // resume answers the first tone, at 1000 Hz and 40 dB; the next tone is again at 40, and
        // letting it time out ends the run with complete set to false.
        controller.resume();
        assertEquals("40 -> 1000/40 heard 40 ", steps.log.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DELAY));
        assertEquals(Boolean.FALSE, steps.complete);
    }

    @Test
    public void countedStrategyInManualModePlaysWhatItIsToldAndRecordsEachAnswer() {
        Steps steps = new Steps();
        SoundController controller = controller(new CountedStrategy(), false, steps, 1000, 2000);
        controller.start();
        // In manual mode, start() plays nothing; each tone comes from a playTone call.
        assertEquals("", steps.log.toString());
        controller.playTone(1000, 30, HearingConstants.RIGHT);
        controller.resume();
        // no timer in manual mode
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DELAY * 3));
        controller.playTone(2000, 35, HearingConstants.RIGHT);
        controller.resume();
        controller.playTone(1000, 45, HearingConstants.LEFT);
        controller.resume();
        controller.playTone(2000, 50, HearingConstants.LEFT);
        // With two frequencies per ear, the fourth answer completes the run with complete set to
        // true.
        controller.resume();
        assertEquals("30 -> 1000/30 heard 35 -> 2000/35 heard | left "
                + "45 -> 1000/45 heard 50 -> 2000/50 heard ", steps.log.toString());
        assertEquals(Boolean.TRUE, steps.complete);
    }

    @Test
    public void builderNeedsAPlayer() {
        // build() throws IllegalStateException when no player has been set.
        assertThrows(IllegalStateException.class, () -> new SoundController.Builder().build());
    }
}
