/*
 * Each heard tone is recorded and moves on a frequency; any miss ends the test as incomplete.
 */
package lorritro.hearing.core.tone;

/**
 * 固定步长
 */
public class FixedStepStrategy extends ToneStrategy {
    @Override
    void onHeard() {
        startRun();
        advanceFrequency();
    }

    @Override
    void onMissed() {
        listener.onComplete(false);
    }
}
