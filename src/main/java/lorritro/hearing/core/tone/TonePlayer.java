package lorritro.hearing.core.tone;

import lorritro.hearing.core.audio.PcmPlayer;

/**
 * 抽象音频播放器
 */
public abstract class TonePlayer {

    /**
     * PCM音频播放器
     */
    protected PcmPlayer player;

    /**
     * 设置是否使用淡入淡出
     * @param useFaded
     */
    public void setUseFaded(boolean useFaded) {
        // This turns PcmPlayer's periodic fade pattern on or off and restarts it. The subclass
        // constructor must already have set player.
        this.player.setUseFaded(useFaded);
    }

    /**
     * 播放
     * @param Hz    频率
     * @param dbHL  dbHL
     * @param channel 播放到的声道
     */
    protected abstract void play(int Hz, float dbHL, int channel);

    /**
     * 暂停
     */
    protected abstract void pause();

    /**
     * 停止
     */
    protected abstract void stop();
}
