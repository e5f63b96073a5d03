/*
 * Checks tone synthesis and playback. ToneData buffers are compared sample by sample with a
 * full-scale sine at 48 kHz. SoundPlayer runs against the RecordingAudioTrack shadow, which keeps
 * the gain of each channel, the last peak written and whether the track was released. That state
 * is static, so it is reset before every test.
 */
package lorritro.hearing.core.tone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lorritro.hearing.core.RecordingAudioTrack;
import lorritro.hearing.core.TestHost;
import lorritro.hearing.core.audio.ToneData;
import lorritro.hearing.core.audiometry.HearingConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAudioTrack.class)
public class SoundPlayerTest {

    private static final double[][] ROWS = {
            {-106, -100, -97, -94, -88, -93, -106},
            {-107, -100, -97, -93, -87, -87, -105}
    };

    @Before
    public void resetTrack() {
        RecordingAudioTrack.reset();
    }

    private static short sample(byte[] data, int i) {
        // Rebuilds a signed 16-bit little-endian sample: the low byte is masked to 0..255 and the
        // high byte keeps its sign, so the bytes 0x01, 0x80 give -32767.
        return (short) (data[i * 2] & 0xff | data[i * 2 + 1] << 8);
    }

    @Test
    public void toneDataHoldsWholePeriodsAndTheLowToneIs40DbUnder() {
        for (int index = 1; index <= HearingConstants.FREQUENCIES.length; index++) {
            int frequency = HearingConstants.FREQUENCIES[index - 1];
            byte[] high = ToneData.highLevelTone(index);
            byte[] low = ToneData.lowLevelTone(index);
            int samples = high.length / 2;
            // The buffer holds a whole number of periods when samples × frequency is a multiple of
            // 48000.
            assertEquals(0, samples * frequency % 48000);
            assertEquals(low.length, high.length);
            int highPeak = 0;
            int lowPeak = 0;
            for (int i = 0; i < samples; i++) {
                double expected = Short.MAX_VALUE * Math.sin(2 * Math.PI * frequency * i / 48000.0);
                // Each sample must be within 1 of the full-scale sine.
                assertEquals(expected, sample(high, i), 1);
                highPeak = Math.max(highPeak, Math.abs(sample(high, i)));
                lowPeak = Math.max(lowPeak, Math.abs(sample(low, i)));
            }
            // A 40 dB gap means the high peak is 100 times the low one, for example 32767 against
            // about 328.
            assertEquals(40, 20 * Math.log10((double) highPeak / lowPeak), 0.1);
        }
        // The buffer length is the shortest whole-period length. 48000/8000 = 6 samples is one
        // period, and 1100 Hz needs 480 samples, 11 periods, since 1100 × 480 = 528000 = 11 ×
        // 48000.
        assertEquals(6, ToneData.ofFrequency(8000).length / 2);
        assertEquals(480, ToneData.ofFrequency(1100).length / 2);
    }

    @Test
    public void eachEarGoesToItsChannelWithTheCalibratedGain() {
        SoundPlayer player = new SoundPlayer(ROWS);
        player.play(1000, 30, HearingConstants.RIGHT);
        assertEquals(0, RecordingAudioTrack.leftGain, 0);
        // at or below 40 dB HL the low tone gets 40 dB more gain
        assertEquals(Math.pow(10, (30 + 93 + 40) / 20.0) / 1e9, RecordingAudioTrack.rightGain, 1e-6);
        // The low tone's peak, 32767/100 rounded, shows that the low-level buffer is the one being
        // written; await waits for the condition instead of checking it once.
        TestHost.await(() -> RecordingAudioTrack.lastPeak() == 328);

        // a new tone takes its gains once the old one has faded out
        player.play(2000, 60, HearingConstants.LEFT);
        TestHost.await(() -> RecordingAudioTrack.lastPeak() == Short.MAX_VALUE);
        assertEquals(0, RecordingAudioTrack.rightGain, 0);
        // Above 40 dB HL there is no extra 40 dB: 60 + 88 = 148, giving 10^7.4 / 1e9, about
        // 0.0251, and the right channel is back at 0.
        assertEquals(Math.pow(10, (60 + 88) / 20.0) / 1e9, RecordingAudioTrack.leftGain, 1e-6);
        player.stop();
        assertTrue(RecordingAudioTrack.released);
    }
}
