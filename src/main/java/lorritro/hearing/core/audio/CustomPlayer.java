/*
 * Plays a raw WAV resource in a loop on an AudioTrack, tracking one of four states: idle, stopped,
 * playing and paused. play reads the header and the volume-scaled samples through WavUtils,
 * creates the track on first use and marks the player prepared. resume then starts a PlayThread
 * that writes the data in chunks and wraps to the start until asked to stop. pause and stop end
 * that thread through the shared playThread and stopRequested fields, and release also frees the
 * track. resume, pause and stop do nothing until play has succeeded once.
 */
package lorritro.hearing.core.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;

public class CustomPlayer {

    private static final String TAG = "CustomPlayer";

    public static final int STATE_IDLE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    public static final int BITS_16 = 16;

    private Context context;
    private int position;
    private AudioParam params;
    private byte[] data;
    private AudioTrack track;
    private boolean prepared = false;
    private volatile PlayThread playThread;
    private volatile boolean stopRequested = false;
    private int bufferSize = 0;             //audiotrack缓冲区大小
    private int writeOffset = 0;
    private int state = STATE_IDLE;

    public CustomPlayer(Context context) {
        this(context, null);
    }

    public CustomPlayer(Context context, AudioParam params) {
        this.context = context;
        setParams(params);
    }

    /**
     * The writer sends at most bufferSize bytes per write, so this minimum size is also the chunk
     * size.
     */
    private void createTrack() throws Exception {
        bufferSize = AudioTrack.getMinBufferSize(params.frequency, params.channels, params.sampleBits);
        // The track takes its channel and encoding values straight from params, so those must
        // already be AudioFormat constants, as the AudioParam constructor makes them.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, params.frequency, params.channels, params.sampleBits, bufferSize, AudioTrack.MODE_STREAM);
    }

    private void releaseTrack() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    private void startWriter() {
        // Only one writer runs at a time. stopRequested is cleared before the new thread starts so
        // that its loop does not end at once on a flag left over from the last stop.
        if (playThread == null) {
            stopRequested = false;
            playThread = new PlayThread();
            playThread.start();
        }
    }

    private void stopWriter() {
        if (playThread != null) {
            // Setting playThread to null is enough to end the running writer, because its loop
            // also checks that it is still the current thread.
            stopRequested = true;
            playThread = null;
            if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                track.stop();
            }
        }
    }

    private InputStream openResource(int resId) {
        return context.getResources().openRawResource(resId);
    }

    public void setParams(AudioParam params) {
        this.params = params;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private void loadResource(int resId, float volume){
        InputStream is = null;
        try {
            is = openResource(resId);
            AudioParam params = WavUtils.readHeader(is);
            setParams(params);
            // An existing track is kept, so new data is written with the format the track was
            // created with.
            if (track == null) {
                createTrack();
            }
            byte[] bytes = WavUtils.readScaled(params, is, volume);
            setData(bytes);
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setVolume(float leftVolume, float rightVolume){
        if (track != null){
            track.setStereoVolume(leftVolume, rightVolume);
        }
    }

    public int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    public boolean play(int resId, float volume) {
        boolean result = false;
        // While playing or paused, only params and data are replaced; state and the writer are
        // left as they are. loadResource only prints exceptions, so this branch returns true even
        // when loading fails.
        if (state == STATE_PLAYING || state == STATE_PAUSED){
            loadResource(resId, volume);
            result = true;
        } else {
            InputStream is = null;
            try {
                is = openResource(resId);
                AudioParam params = WavUtils.readHeader(is);
                setParams(params);
                if (track == null) {
                    createTrack();
                }
                byte[] bytes = WavUtils.readScaled(params, is, volume);
                setData(bytes);
            } catch(Exception e){
                e.printStackTrace();
                // A failed read returns false before prepared is set, so resume, pause and stop
                // stay no-ops.
                return false;
            } finally{
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if ((data != null) && (params != null)) {
                prepared = true;
                setState(STATE_STOPPED);
                result = true;
            }
        }
        return result;
    }

    public boolean release() {
        stop();
        releaseTrack();
        prepared = false;
        setState(STATE_IDLE);
        return true;
    }

    public boolean resume() {
        boolean result = false;
        if (prepared) {
            result = true;
            switch (state) {
                case STATE_STOPPED:
                    // From STOPPED, playback starts again at the first chunk. From PAUSED,
                    // writeOffset is kept, so the new writer continues from the chunk where the
                    // old one left off.
                    writeOffset = 0;
                    setState(STATE_PLAYING);
                    startWriter();
                    break;
                case STATE_PAUSED:
                    setState(STATE_PLAYING);
                    startWriter();
                    break;	
	            case STATE_PLAYING:
	            default:
	                break;
            }
        }
        return result;
    }

    public boolean pause() {
        boolean result = false;
        if (prepared) {
            result = true;
            switch (state) {
	            // Only a playing player is paused; pausing twice or pausing when stopped still
	            // returns true and changes nothing.
	            case STATE_PLAYING:
	                setState(STATE_PAUSED);
	                stopWriter();
	                break;
	            case STATE_STOPPED:
	            case STATE_PAUSED:
	            default:
		    		break;
            }
        }
        return result;
    }

    public boolean stop() {
        boolean result = false;
        if (prepared) {
            position = 0;
            setState(STATE_STOPPED);
            result = true;
            // The state is set before the writer is stopped, so getState reports STOPPED as soon
            // as stop begins.
            stopWriter();
        }
        return result;
    }

    /**
     * Called by the writer when a write throws. A PAUSED state is kept, so a later resume
     * continues from writeOffset.
     */
    public void onPlaybackEnded() {
        playThread = null;
        if (state != STATE_PAUSED) {
            setState(STATE_STOPPED);
        }
    }

    class PlayThread extends Thread {
        // Taken when the thread is made: release() may set the player's track to null while it runs.
        private final AudioTrack track = CustomPlayer.this.track;

        @Override
        public void run() {
            track.play();
            // A writer that pause and resume replaced ends too, and leaves the track to the new one.
            while (!stopRequested && playThread == this) {
                try {
                    // Example: with 10000 bytes of data and bufferSize 4000, writes start at
                    // offsets 0, 4000 and 8000 (the last of 2000 bytes), then wrap to 0. The data
                    // repeats until a stop is requested.
                    track.write(data, writeOffset, Math.min(bufferSize, data.length - writeOffset));
                    writeOffset += bufferSize;
                } catch (Exception e) {
                    e.printStackTrace();
                    onPlaybackEnded();
                    break;
                }

                if (writeOffset >= data.length) {
                    writeOffset = 0;
                }
            }
            // The track is stopped here only when no newer writer has taken over; if resume
            // already started one, playThread is not null and the track keeps playing.
            if (playThread == null && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                track.stop();
            }
        }
    }
}
