package lorritro.hearing.core.tone;

/**
 * 无声播放器
 */
public class SilentPlayer extends TonePlayer {
    /**
     * Plays nothing, and can fill the player that Builder.build() requires.
     */
    public SilentPlayer() {
    }

    /**
     * There is no PcmPlayer behind it, so there is no fade pattern to set.
     */
    @Override
    public void setUseFaded(boolean useFaded) {
    }

    @Override
    public void play(int frequency, float level, int ear) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }
}
