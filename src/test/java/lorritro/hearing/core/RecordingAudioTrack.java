package lorritro.hearing.core;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;

/**
 * Robolectric's track does not take short samples: this one keeps the last buffer, the rate of
 * the track that took it and the stereo gains it is given, and paces writes as a 48 kHz mono
 * track does.
 */
@Implements(AudioTrack.class)
public class RecordingAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack realTrack;

    public static volatile short[] lastWrite;
    public static volatile int lastRate;
    public static volatile float leftGain = -1;
    public static volatile float rightGain = -1;
    public static volatile boolean released;

    public static void reset() {
        lastWrite = null;
        lastRate = 0;
        leftGain = -1;
        rightGain = -1;
        released = false;
    }

    /** The loudest sample of the last buffer written. */
    public static int lastPeak() {
        short[] data = lastWrite;
        int peak = 0;
        for (int i = 0; data != null && i < data.length; i++) {
            peak = Math.max(peak, Math.abs(data[i]));
        }
        return peak;
    }

    @Implementation
    protected int write(short[] audioData, int offsetInShorts, int sizeInShorts) {
        lastWrite = Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts);
        lastRate = realTrack.getSampleRate();
        try {
            Thread.sleep(Math.max(1, sizeInShorts * 1000L / 48000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }

    @Implementation
    protected int setStereoVolume(float leftGain, float rightGain) {
        RecordingAudioTrack.leftGain = leftGain;
        RecordingAudioTrack.rightGain = rightGain;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected void release() {
        released = true;
    }
}
