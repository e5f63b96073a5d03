/*
 * Runs a ToneStrategy in real time. Each tone is played and a delayed step message is queued; if
 * that message fires before a response, the strategy gets onMissed and the next tone follows. A
 * response comes in through resume, which drops the queued step and calls onHeard. Results, ear
 * changes, progress and completion come back from the strategy and are passed on to the
 * StepListener, with completion first cancelling playback.
 */
package lorritro.hearing.core.tone;

import android.os.Handler;
import android.os.Message;

import lorritro.hearing.core.audiometry.HearingConstants;

import java.lang.ref.WeakReference;

public class SoundController implements ToneStrategy.Listener {
    private static final int MSG_STEP = 0x1F5;
    private static final int MSG_NEXT = MSG_STEP + 1;

    private ToneStrategy strategy;
    private TonePlayer player;

    private boolean running = false;
    private boolean autoRun;
    private int delay;

    private StepListener listener;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, so the controller
     * has to be built on a thread that has one, such as the main thread.
     */
    private final MessageHandler handler = new MessageHandler(this);

    private static class MessageHandler extends Handler {
        /**
         * A weak reference means a queued step does not keep the controller reachable; once the
         * controller is collected, the message is ignored.
         */
        private final WeakReference<SoundController> controllerRef;

        private MessageHandler(SoundController controller) {
            super();
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            SoundController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case MSG_STEP:
                    controller.step();
                    break;
                default:
                    break;
            }
        }
    }

    private SoundController(Builder builder) {
        strategy = builder.strategy;
        strategy.setListener(this);
        strategy.setStartLevel(builder.startLevel);
        strategy.setFrequencies(builder.frequencies);
        strategy.setEar(builder.ear);

        player = builder.player;
        player.setUseFaded(builder.repeat);

        autoRun = builder.autoRun;
        delay = builder.delay;
        listener = builder.listener;
    }

    private void step() {
        // A step fires only after delay ms with no resume, so it counts the tone as missed.
        // onMissed may finish the test; its onComplete calls cancel and clears running, so no
        // further tone is played or queued.
        strategy.onMissed();
        if (running) {
            player.play(strategy.currentFrequency, strategy.currentLevel, strategy.ear);
            if (listener != null) {
                listener.onLevelChanged(strategy.currentFrequency, strategy.currentLevel, strategy.ear);
            }
            handler.sendEmptyMessageDelayed(MSG_STEP, delay);
        }
    }

    public void start() {
        // Only auto-run mode starts itself; manual runs go through playTone.
        if (!autoRun) {
            return;
        }
        running = true;
        // Plays whatever frequency, level and ear the strategy holds, so calling start after stop
        // repeats the tone in progress rather than advancing.
        player.play(strategy.currentFrequency, strategy.currentLevel, strategy.ear);
        if (listener != null) {
            listener.onLevelChanged(strategy.currentFrequency, strategy.currentLevel, strategy.ear);
        }
        handler.sendEmptyMessageDelayed(MSG_STEP, delay);
    }

    public void playAtCurrentEar(int frequency, float level) {
        playTone(frequency, level, strategy.ear);
    }

    public void playTone(int frequency, float level, int ear) {
        // Manual tones are refused in auto-run mode. The strategy's level, frequency and ear are
        // overwritten so that a later resume judges onHeard against this tone.
        if (autoRun) {
            return;
        }
        running = true;
        strategy.setLevel(level);
        strategy.setFrequency(frequency);
        strategy.setEar(ear);
        player.play(frequency, level, ear);
        if (listener != null) {
            listener.onLevelChanged(frequency, level, ear);
        }
    }

    public void stop() {
        running = false;
        // Unlike cancel, this pauses the player instead of stopping it, and it keeps the
        // strategy's state so that start can pick up again.
        handler.removeMessages(MSG_STEP);
        player.pause();
    }

    public void resume() {
        // The queued step is removed first so that the tone just answered is not also counted as
        // missed.
        handler.removeMessages(MSG_STEP);
        strategy.onHeard();
        if (autoRun) {
            // onHeard may have completed the test, which cancels and clears running, so this check
            // keeps a tone from playing after the end.
            if (running) {
                player.play(strategy.currentFrequency, strategy.currentLevel, strategy.ear);
                if (listener != null) {
                    listener.onLevelChanged(strategy.currentFrequency, strategy.currentLevel, strategy.ear);
                }
                handler.sendEmptyMessageDelayed(MSG_STEP, delay);
            }
        } else {
            // Manual mode plays one tone per playTone, so a response just silences it.
            running = false;
            player.pause();
        }
    }

    public void cancel() {
        running = false;
        handler.removeMessages(MSG_STEP);
        player.stop();
    }

    @Override
    public void onResult(float currentFrequency, float currentLevel, int ear, boolean heard) {
        if (listener != null) {
            listener.onResultSaved(currentFrequency, currentLevel, ear, heard);
        }
    }

    @Override
    public void onEarChanged(int ear) {
        if (listener != null) {
            listener.onEarChanged(ear);
        }
    }

    @Override
    public void onComplete(boolean complete) {
        // Playback and the queued step are stopped before the listener hears of completion.
        cancel();
        if (listener != null) {
            listener.onComplete(complete);
        }
    }

    @Override
    public void onProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    public static final class Builder {
        private ToneStrategy strategy = new ThresholdSearch();
        private TonePlayer player;
        private boolean autoRun = false;
        private boolean repeat = false;
        private int delay = 4000;
        private float startLevel = 40;
        /**
         * The defaults are in ascending order and include 1000, which the strategy's frequency
         * rotation needs.
         */
        private int[] frequencies = {500, 1000, 2000, 4000};
        private StepListener listener;

        private int ear = HearingConstants.RIGHT;

        public Builder() {
        }

        public Builder setPlayer(TonePlayer player) {
            this.player = player;
            return this;
        }

        public Builder setStrategy(ToneStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setAutoRun(boolean autoRun) {
            this.autoRun = autoRun;
            return this;
        }

        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder setStartLevel(float startLevel) {
            this.startLevel = startLevel;
            return this;
        }

        public Builder setFrequencies(int[] frequencies) {
            this.frequencies = frequencies;
            return this;
        }

        public Builder setEar(int ear) {
            this.ear = ear;
            return this;
        }

        public Builder setRepeat(boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public Builder setListener(StepListener listener) {
            this.listener = listener;
            return this;
        }

        public SoundController build() {
            // A player is the one required setting; the strategy defaults to ThresholdSearch.
            if (player != null) {
                return new SoundController(this);
            } else {
                throw new IllegalStateException("SoundPlay required.");
            }
        }
    }
}
