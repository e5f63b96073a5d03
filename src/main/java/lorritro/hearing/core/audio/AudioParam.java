/*
 * Holds the format of a PCM stream as values ready for AudioTrack. The constructor turns a channel
 * count and a bit depth into AudioFormat constants, and stores frequency and data size as given.
 */
package lorritro.hearing.core.audio;

import android.media.AudioFormat;
import android.util.Log;

/**
 * 声音参数实体类
 */
public class AudioParam {

    private static final String TAG = "AudioParam";

    // 频率、声道、采样精度、数据大小
    public int frequency, channels, sampleBits, dataSize;

    /**
     * Any channel count other than 1 becomes stereo, and any bit depth other than 8 becomes 16-bit
     * PCM. So AudioParam(1, 48000, 16, 0) holds CHANNEL_OUT_MONO and ENCODING_PCM_16BIT, not 1 and
     * 16.
     */
    public AudioParam(int Channels, int Frequency, int SampleBits, int DataSize) {
        if (Channels == 1) {
            this.channels = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            this.channels = AudioFormat.CHANNEL_OUT_STEREO;
        }

        if (SampleBits == 8) {
            this.sampleBits = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            this.sampleBits = AudioFormat.ENCODING_PCM_16BIT;
        }

        this.frequency = Frequency;
        this.dataSize = DataSize;

        // Logs at error level, once for each object built.
        Log.e(TAG, "mChannel = " + channels + "||mFrequency = " + frequency + "||mSampleBit = " + sampleBits + "||mDataSize = " + dataSize);
    }

    //-----------------------------------Get Set Method-----------------------------------


    /*
    frequency
     */
    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /*
    channels
     */
    public int getChannels() {
        return channels;
    }

    /**
     * Unlike the constructor, the setters store the value unchanged, so callers must pass
     * AudioFormat constants here rather than counts.
     */
    public void setChannels(int channels) {
        this.channels = channels;
    }

    /*
    sampleBits
     */
    public int getSampleBits() {
        return sampleBits;
    }

    public void setSampleBits(int sampleBits) {
        this.sampleBits = sampleBits;
    }

    /*
    dataSize
     */
    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }
}
