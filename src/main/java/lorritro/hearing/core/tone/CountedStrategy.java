package lorritro.hearing.core.tone;

import lorritro.hearing.core.audiometry.HearingConstants;

/**
 * 相同级别测多次
 */
public class CountedStrategy extends ToneStrategy {
    @Override
    void onHeard() {
        // Repeated records at the same frequency overwrite one entry, so the ear switches only
        // after frequencyCount distinct frequencies.
        startRun();
        if (ear == HearingConstants.LEFT ?
                (leftResponses.size() >= frequencyCount) : (rightResponses.size() >= frequencyCount)) {
            switchEar();
        }
    }

    /**
     * Does nothing, so a timeout replays the same tone.
     */
    @Override
    void onMissed() {

    }
}
