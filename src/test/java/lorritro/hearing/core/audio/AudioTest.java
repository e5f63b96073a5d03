package lorritro.hearing.core.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioTrack;

import lorritro.hearing.core.RecordingAudioTrack;
import lorritro.hearing.core.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAudioTrack.class)
public class AudioTest {

    private static final short[] SAMPLES = {1000, -2000, 3000, -4000, 20000, -20000, 0, 7};

    @Before
    public void resetTrack() {
        RecordingAudioTrack.reset();
    }

    /** A WAV file: the fmt chunk, an optional LIST chunk, then the data. */
    private static byte[] wav(int format, int channels, int rate, int bits, boolean listChunk, short[] samples) {
        ByteBuffer out = ByteBuffer.allocate(80 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(0).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        out.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) format)
                .putShort((short) channels).putInt(rate).putInt(rate * channels * bits / 8)
                .putShort((short) (channels * bits / 8)).putShort((short) bits);
        if (listChunk) {
            out.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(6).put(new byte[6]);
        }
        out.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length * 2);
        for (short sample : samples) {
            out.putShort(sample);
        }
        byte[] bytes = new byte[out.position()];
        out.rewind();
        out.get(bytes);
        return bytes;
    }

    private static byte[] bytes(short... samples) {
        ByteBuffer out = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short sample : samples) {
            out.putShort(sample);
        }
        return out.array();
    }

    /** A context whose raw resources from resId on are the given files. */
    private static Context withRaw(int resId, byte[]... files) {
        Application app = RuntimeEnvironment.getApplication();
        Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                if (id < resId || id >= resId + files.length) {
                    throw new NotFoundException("raw " + id);
                }
                return new ByteArrayInputStream(files[id - resId]);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void readHeaderReadsThePcmFormatAndRefusesOthers() throws Exception {
        AudioParam mono = WavUtils.readHeader(new ByteArrayInputStream(wav(1, 1, 44100, 16, false, SAMPLES)));
        assertEquals(AudioFormat.CHANNEL_OUT_MONO, mono.getChannels());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, mono.getSampleBits());
        assertEquals(44100, mono.getFrequency());
        assertEquals(16, mono.getDataSize());
        // a chunk before the data is skipped
        AudioParam stereo = WavUtils.readHeader(new ByteArrayInputStream(wav(1, 2, 11025, 8, true, SAMPLES)));
        assertEquals(AudioFormat.CHANNEL_OUT_STEREO, stereo.getChannels());
        assertEquals(AudioFormat.ENCODING_PCM_8BIT, stereo.getSampleBits());
        assertEquals(16, stereo.getDataSize());

        int[][] refused = {{3, 1, 44100, 16}, {1, 3, 44100, 16}, {1, 1, 8000, 16}, {1, 1, 96000, 16}, {1, 1, 44100, 24}};
        for (int[] header : refused) {
            assertThrows(Exception.class, () -> WavUtils.readHeader(
                    new ByteArrayInputStream(wav(header[0], header[1], header[2], header[3], false, SAMPLES))));
        }
    }

    @Test
    public void readDataAndTheScaledReadsGiveTheSamples() throws Exception {
        InputStream in = new ByteArrayInputStream(wav(1, 1, 48000, 16, true, SAMPLES));
        assertArrayEquals(bytes(SAMPLES), WavUtils.readData(WavUtils.readHeader(in), in));

        in = new ByteArrayInputStream(wav(1, 1, 48000, 16, false, SAMPLES));
        assertArrayEquals(bytes((short) 500, (short) -1000, (short) 1500, (short) -2000, (short) 10000,
                (short) -10000, (short) 0, (short) 3), WavUtils.readScaled(WavUtils.readHeader(in), in, 0.5f));

        in = new ByteArrayInputStream(bytes(SAMPLES));
        assertArrayEquals(bytes((short) 2000, (short) -4000, (short) 6000), WavUtils.readScaledPcm(3, in, 2f));
    }

    @Test
    public void pcmPlayerPlaysFadesToANewSourcePausesResumesAndStops() {
        PcmPlayer player = new PcmPlayer(new AudioParam(1, 48000, 16, 0));
        player.setUseFaded(false);
        player.playData(ToneData.ofFrequency(1000), 0.5f);
        assertTrue(player.isPlaying());
        TestHost.await(() -> RecordingAudioTrack.lastPeak() == 16383);

        // 2000 Hz peaks at the 7th sample, 1000 Hz does not
        player.playData(ToneData.ofFrequency(2000), 0.5f);
        TestHost.await(() -> RecordingAudioTrack.lastWrite[6] == 16383);

        assertTrue(player.pause());
        assertEquals(PcmPlayer.STATE_PAUSED, player.getState());
        TestHost.await(() -> RecordingAudioTrack.lastPeak() == 0);
        assertTrue(player.resume());
        assertTrue(player.isPlaying());
        TestHost.await(() -> RecordingAudioTrack.lastPeak() == 16383);

        player.stop();
        assertEquals(PcmPlayer.STATE_STOPPED, player.getState());
        assertTrue(RecordingAudioTrack.released);
        assertFalse(player.resume());
        assertFalse(player.pause());

        // played again after the stop
        RecordingAudioTrack.reset();
        player.playData(ToneData.ofFrequency(1000), 0.5f);
        TestHost.await(() -> RecordingAudioTrack.lastPeak() == 16383);
        player.stop();
    }

    @Test
    public void pcmPlayerPlaysAWavResource() throws Exception {
        PcmPlayer player = new PcmPlayer(withRaw(7, wav(1, 1, 48000, 16, false, SAMPLES),
                wav(1, 1, 22050, 16, false, SAMPLES)));
        player.setUseFaded(false);
        player.playResource(7, 1f);
        assertTrue(player.isPlaying());
        TestHost.await(() -> RecordingAudioTrack.lastWrite != null && RecordingAudioTrack.lastWrite[4] == 20000);
        assertEquals(-20000, RecordingAudioTrack.lastWrite[5]);
        // a resource of another rate plays on a track of its own rate
        player.playResource(8, 1f);
        TestHost.await(() -> RecordingAudioTrack.lastRate == 22050);
        player.stop();
    }

    @Test
    public void customPlayerPreparesPlaysPausesStopsAndReleases() {
        CustomPlayer player = new CustomPlayer(withRaw(7, wav(1, 1, 48000, 16, false, SAMPLES)));
        assertTrue(player.play(7, 0.5f));
        assertEquals(CustomPlayer.STATE_STOPPED, player.getState());
        AtomicReference<byte[]> written = new AtomicReference<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.compareAndSet(null, data));
        assertTrue(player.resume());
        assertEquals(CustomPlayer.STATE_PLAYING, player.getState());
        // data shorter than one chunk is written whole
        TestHost.await(() -> written.get() != null);
        assertEquals(SAMPLES.length * 2, written.get().length);
        assertTrue(player.pause());
        assertEquals(CustomPlayer.STATE_PAUSED, player.getState());
        assertTrue(player.stop());
        assertEquals(CustomPlayer.STATE_STOPPED, player.getState());
        assertTrue(player.release());
        assertEquals(CustomPlayer.STATE_IDLE, player.getState());
        assertTrue(RecordingAudioTrack.released);

        CustomPlayer unreadable = new CustomPlayer(withRaw(8, wav(3, 1, 48000, 16, false, SAMPLES)));
        assertFalse(unreadable.play(8, 1f));
        assertFalse(unreadable.resume());
    }

    @Test
    public void customPlayerReleasedWhilePlayingEndsItsThreadWithoutAnError() throws Exception {
        CustomPlayer player = new CustomPlayer(withRaw(7, wav(1, 1, 48000, 16, false, SAMPLES)));
        assertTrue(player.play(7, 1f));
        AtomicReference<Thread> writer = new AtomicReference<>();
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        CountDownLatch released = new CountDownLatch(1);
        // the play thread's first write returns only once the player is released
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (writer.compareAndSet(null, Thread.currentThread())) {
                Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.set(e));
                try {
                    released.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        assertTrue(player.resume());
        TestHost.await(() -> writer.get() != null);
        assertTrue(player.release());
        released.countDown();
        writer.get().join(5000);
        assertFalse(writer.get().isAlive());
        assertNull(thrown.get());
        assertTrue(RecordingAudioTrack.released);
    }

    @Test
    public void customPlayerPausedAndResumedAtOnceKeepsOneWriter() throws Exception {
        CustomPlayer player = new CustomPlayer(withRaw(7, wav(1, 1, 48000, 16, false, SAMPLES)));
        assertTrue(player.play(7, 1f));
        AtomicReference<Thread> first = new AtomicReference<>();
        AtomicReference<AudioTrack> played = new AtomicReference<>();
        CountDownLatch replaced = new CountDownLatch(1);
        // the first writer's first write returns only once another writer has written
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.set(track);
            if (first.compareAndSet(null, Thread.currentThread())) {
                try {
                    replaced.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else if (first.get() != Thread.currentThread()) {
                replaced.countDown();
            }
        });
        assertTrue(player.resume());
        TestHost.await(() -> first.get() != null);
        assertTrue(player.pause());
        assertTrue(player.resume());
        first.get().join(2000);
        assertFalse(first.get().isAlive());
        // the writer that ended leaves the track to the one that took over
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, played.get().getPlayState());
        assertTrue(player.release());
    }
}
