/*
 * Builds sine tones that loop cleanly, as 16-bit little-endian mono PCM at 48000 Hz. highLevelTone
 * and lowLevelTone take a 1-based index into HearingConstants.FREQUENCIES and produce full scale
 * or one hundredth of it, while ofFrequency takes any frequency in Hz at full scale. All three go
 * through tone, which sizes the buffer to exactly one repeat of the waveform.
 */
package lorritro.hearing.core.audio;

import lorritro.hearing.core.audiometry.HearingConstants;

/**
 * 纯音数据：16 位小端单声道 PCM，48000 Hz
 *
 * Each tone holds a whole number of periods, so PcmPlayer can loop it without a seam.
 */
public class ToneData {

    private static final int SAMPLE_RATE = 48000;
    private static final double FULL_SCALE = Short.MAX_VALUE;
    /**
     * 40 dB below full scale.
     */
    private static final double LOW_LEVEL = FULL_SCALE / 100;

    /**
     * @param index 1 for {@link HearingConstants#FREQUENCIES}[0], and so on
     */
    public static byte[] highLevelTone(int index) {
        // An index of 0 or one past the array's length throws ArrayIndexOutOfBoundsException.
        return tone(HearingConstants.FREQUENCIES[index - 1], FULL_SCALE);
    }

    /**
     * The tone of {@link #highLevelTone(int)}, 40 dB quieter.
     */
    public static byte[] lowLevelTone(int index) {
        return tone(HearingConstants.FREQUENCIES[index - 1], LOW_LEVEL);
    }

    public static byte[] ofFrequency(int hz) {
        return tone(hz, FULL_SCALE);
    }

    private static byte[] tone(int hz, double amplitude) {
        // hz / gcd periods fill exactly SAMPLE_RATE / gcd samples, e.g. 125 Hz: 1 period in 384.
        int gcd = SAMPLE_RATE;
        for (int b = hz; b != 0; ) {
            int r = gcd % b;
            gcd = b;
            b = r;
        }
        // At 0 Hz the loop never runs, so gcd stays 48000 and the result is a single silent
        // sample.
        int samples = SAMPLE_RATE / gcd;
        byte[] data = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short value = (short) Math.round(amplitude * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE));
            // The low byte is written before the high byte, which makes the data little-endian.
            data[i * 2] = (byte) value;
            data[i * 2 + 1] = (byte) (value >> 8);
        }
        return data;
    }
}
