/*
 * Streams looping 16-bit PCM to an AudioTrack while ramping a software gain sample by sample, so
 * changes of tone or volume fade instead of jumping. playResource and playData turn the bytes into
 * a repeated sample buffer held as pending. loadPending swaps it in, and renderBuffer fills each
 * output buffer, which the WriteThread writes before rendering the next. Switching to other data
 * first ramps the current samples to zero, then loads the pending ones and ramps up to their
 * volume. pause ramps to silence with the writer still running, and stop drops the writer, the
 * track and the source.
 */
package lorritro.hearing.core.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.InputStream;
import java.util.Arrays;

public class PcmPlayer {

    public static final int STATE_STOPPED = 0, STATE_PAUSED = 1, STATE_PLAYING = 2;

    private int resId;
    private Context context;
    private AudioTrack track;
    private AudioParam format;
    private byte[] source;  // 原始数据
    private short[] samples, output, fadedOutput, pendingSamples;

    /**
     * volume is the gain applied to the current sample and moves toward targetVolume one step per
     * sample. pendingVolume is the target used once pending samples load, and savedVolume holds
     * the target across a pause.
     */
    private float volume = 0, targetVolume = 0, pendingVolume = 0, savedVolume = 0;
    private float leftVolume = 1f, rightVolume = 1f;

    private int bufferSize = 0;
    private volatile WriteThread writer;
    private volatile boolean stopRequested = false;
    private int state = 0;

    private boolean useFaded = true;
    /**
     * A 1-based position in the FADE_LENGTH cycle of applyFade. It carries over between buffers,
     * so the pattern runs on without restarting at each write.
     */
    private int fadePosition = 1;
    private static final int FADE_LENGTH = 23040;
    /**
     * At one step per sample, a ramp from 0 to 1 takes 10000 samples.
     */
    private static final float FADE_STEP = 0.0001f;

    // 标记是否让当前缓冲区淡净，是否让目标声音淡入完成
    private boolean[] fadeDone = new boolean[]{false, false};

    public PcmPlayer(Context context) {
        this.context = context;
    }

    public PcmPlayer(AudioParam format) {
        createTrack(format);
    }

    private void createTrack(AudioParam format) {
        this.format = format;
        // getMinBufferSize gives a size in bytes, and convertToShorts uses it so that each written
        // buffer is at least this long.
        bufferSize = AudioTrack.getMinBufferSize(format.getFrequency(), format.getChannels(), format.getSampleBits());
        track = new AudioTrack(AudioManager.STREAM_MUSIC, format.getFrequency(), format.getChannels(), format.getSampleBits(), bufferSize, AudioTrack.MODE_STREAM);
    }

    private void setTargetVolume(float target) {
        targetVolume = target;
        // 让当前缓冲区淡净，让目标声音淡入完成
        fadeDone[0] = false;
        fadeDone[1] = false;
    }

    private void applyStereoVolume(float leftVolume, float rightVolume) {
        if (track != null) {
            track.setStereoVolume(leftVolume, rightVolume);
        }
    }

    private void convertToShorts(byte[] source) {
        // The source is repeated a whole number of times to fill at least bufferSize bytes.
        // Example: bufferSize 3840 and a 1000-byte source give (3840 / 1000 + 1) * 1000 / 2 = 2000
        // shorts, which is 4000 bytes, or four copies.
        short[] converted = new short[(bufferSize / source.length + 1) * source.length / 2];
        for (int i = 0; i < converted.length; i++) {
            int os = i * 2;
            // Pairs of bytes are read little-endian; the modulo wraps each index back into the
            // source for every copy after the first.
            converted[i] = (short) (source[os % source.length] & 0xff | source[(os + 1) % source.length] << 8);
        }
        pendingSamples = converted;
    }

    private boolean loadPending() {
        if (pendingSamples != null) {
            samples = pendingSamples;
            output = new short[samples.length];
            fadedOutput = new short[samples.length];
            // setTargetVolume clears both fadeDone flags, so the render that follows ramps from
            // the current gain, usually 0 after a fade-out, up to the new target.
            setTargetVolume(pendingVolume);
            pendingSamples = null;
            renderBuffer();
            applyStereoVolume(leftVolume, rightVolume);
            return true;
        }
        return false;
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    private void startWriter() {
        if (writer == null) {
            // stop released the track: a new one in the same format, at the current gains
            if (track == null) {
                createTrack(format);
                applyStereoVolume(leftVolume, rightVolume);
            }
            stopRequested = false;
            writer = new WriteThread();
            writer.start();
        }
    }

    private void stopWriter() {
        if (writer != null) {
            stopRequested = true;
            writer = null;
        }
    }

    private void releaseTrack() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    private void renderBuffer() {
        if (fadeDone[0]) {  // 完成了目标声音淡入
            // With the fade-out done, pending samples are loaded if there are any. Otherwise the
            // gain ramps to its target once, and after that the last rendered output is written
            // again unchanged, which works because the buffer holds whole copies of the source.
            if (!loadPending()) {
                if (!fadeDone[1]) {
                    for (int i = 0; i < output.length; i++) {
                        if (!stepVolume()) {
                            fadeDone[1] = true;
                        }
                        output[i] = (short) (samples[i] * volume);
                    }
                }
            }
        } else {
            // Still ramping toward the target: fadeDone[0] is set once stepVolume reports the
            // target reached, and the next render then checks for pending samples.
            for (int i = 0; i < output.length; i++) {
                if (!stepVolume()) {
                    fadeDone[0] = true;
                }
                output[i] = (short) (samples[i] * volume);
            }
        }
        if (useFaded) {
            applyFade();
        }
    }

    private void applyFade() {
        // 淡入淡出
        for (int i = 0; i < output.length; i++) {
            // One cycle of 23040 samples: 9600 pass through, 1920 fade out linearly, 9600 are
            // silent and 1920 fade in. At 48000 samples per second, 9600 samples last 0.2 s.
            if (fadePosition <= 9600) {             // 直接输出音频
                fadedOutput[i] = output[i];
            } else if (fadePosition <= 11520) {      // 淡出
                fadedOutput[i] = (short) (output[i] * (1 - (fadePosition - 9600) / 1920F));
            } else if (fadePosition <= 21120) {      // 直接输出静音
                fadedOutput[i] = 0;
            } else {                                 // 淡入
                fadedOutput[i] = (short) (output[i] * ((fadePosition - 21120) / 1920F));
            }
            fadePosition++;
            if (fadePosition > FADE_LENGTH) {
                fadePosition = 1;
            }
        }
    }

    /**
     * Returns true while the gain is still moving, including on the step that lands on the target,
     * and false only once volume equals the target.
     */
    private boolean stepVolume() {
        if (volume != targetVolume) {
            if (Math.abs(volume - targetVolume) <= FADE_STEP) {
                volume = targetVolume;
                return true;
            }
            if (volume > targetVolume) {
                volume -= FADE_STEP;
                return true;
            }
            if (volume < targetVolume) {
                volume += FADE_STEP;
                return true;
            }
        }
        return false;
    }

    private InputStream openResource(int resId) {
        return context.getResources().openRawResource(resId);
    }

    // =======给外面提供的API======

    public void playResource(int resId, float vol) throws Exception {
        // resId starts at 0. Asking for the current resource again before a stop only changes the
        // volume target.
        if (this.resId == resId && source != null) {
            setTargetVolume(vol);
        } else {
            this.resId = resId;
            InputStream is = openResource(resId);
            try {
                AudioParam format = WavUtils.readHeader(is);
                // Another rate or channel layout needs a new track, so playback starts over.
                if (track != null && (track.getSampleRate() != format.getFrequency()
                        || track.getChannelConfiguration() != format.getChannels())) {
                    stop();
                }
                if (track == null) {
                    createTrack(format);
                }
                playData(WavUtils.readData(format, is), vol);
            } finally {
                is.close();
            }
        }
    }

    public void playData(byte[] source, float vol) {
        // Arrays.equals compares contents, so passing equal data again only changes the volume
        // target, even if it is a different array.
        if (Arrays.equals(this.source, source)) {
            setTargetVolume(vol);
        } else if (this.source == null) {
            this.source = source;
            pendingVolume = vol;
            convertToShorts(source);
            loadPending();
            renderBuffer();
            startWriter();
        } else {
            // Other data while playing fades the current samples to 0 first. A second switch
            // before that fade ends replaces pendingSamples, so only the latest data is played.
            this.source = source;
            pendingVolume = vol;
            setTargetVolume(0);
            convertToShorts(this.source);
        }
        // The state becomes PLAYING on every call, even from PAUSED, and the volume targets above
        // set the level it fades to.
        setState(STATE_PLAYING);
    }

    public void playStereo(byte[] source, float leftVol, float rightVol) {
        this.leftVolume = leftVol;
        this.rightVolume = rightVol;

        // In playStereo the loudness comes from the track's stereo gains, so the software target
        // is 1, or 0 while fading out for new data.
        if (Arrays.equals(this.source, source)) {
            if (state == STATE_PAUSED) {
                setTargetVolume(1);
            }
            applyStereoVolume(leftVolume, rightVolume);
        } else if (this.source == null) {
            this.source = source;
            pendingVolume = 1;
            convertToShorts(source);
            loadPending();
            renderBuffer();
            startWriter();
        } else {
            this.source = source;
            pendingVolume = 1;
            setTargetVolume(0);
            convertToShorts(this.source);
        }
        setState(STATE_PLAYING);
    }

    public void setUseFaded(boolean useFaded) {
        this.useFaded = useFaded;
        this.fadePosition = 1;
    }

    /**
     * Only a paused player changes: the target saved by pause is restored and faded in again.
     * The writer keeps running while paused, so startWriter only acts if it is missing.
     */
    public boolean resume() {
        if (state == STATE_STOPPED) {
            return false;
        } else if (state == STATE_PAUSED) {
            startWriter();
            setTargetVolume(savedVolume);
            setState(STATE_PLAYING);
        }
        return true;
    }

    public boolean pause() {
        if (state == STATE_STOPPED) {
            return false;
        }
        // The writer goes on running and writing silence once the ramp reaches 0, so resume only
        // has to restore the target.
        savedVolume = targetVolume;
        setTargetVolume(0);
        setState(STATE_PAUSED);
        return true;
    }

    public boolean stop() {
        // The track is released and set to null, and the source is dropped, so the next play
        // starts over on a new track.
        stopWriter();
        releaseTrack();
        source = null;
        setState(STATE_STOPPED);
        return true;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getState() {
        return state;
    }

    /**
     * The writer reads the player's track field, so it uses whatever track is current.
     */
    private class WriteThread extends Thread {
        private WriteThread() { }

        @Override
        public void run() {
            track.play();

            // In stream mode, write blocks until the track accepts the data, so the track's rate
            // paces this loop. The next buffer is rendered while the previous one plays. Any
            // exception ends the thread.
            // A writer that a stop and a new play replaced ends too.
            while (!stopRequested && writer == this) {
                try {
                    if (useFaded) {
                        track.write(fadedOutput, 0, fadedOutput.length);
                    } else {
                        track.write(output, 0, output.length);
                    }
                    renderBuffer();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
