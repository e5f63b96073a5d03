/*
 * Plays a pure tone at a hearing level by scaling stored tone data with a gain worked out from
 * per-ear calibration. The tone is routed to the right, left or both channels of a PcmPlayer.
 */
package lorritro.hearing.core.tone;

import lorritro.hearing.core.audiometry.HearingConstants;
import lorritro.hearing.core.audio.AudioParam;
import lorritro.hearing.core.audio.PcmPlayer;
import lorritro.hearing.core.audio.ToneData;

import java.util.Arrays;

/**
 * 匹配基座的pcm参数播放器
 */
public class SoundPlayer extends TonePlayer {
    // 校准数据
    private double[][] levels;

    public SoundPlayer(double[][] levels) {
        player = new PcmPlayer(new AudioParam(1, 48000, 16, 0));
        this.levels = levels;
    }

    @Override
    public void play(int frequency, float level, int ear) {
        // 频率在标准频率表中的下标
        int index = Arrays.binarySearch(HearingConstants.FREQUENCIES, frequency);
        // 左耳或右耳阙预声压级
        double soundLevel = levels[ear][index];
        // frequency has to be one of HearingConstants.FREQUENCIES, or the search gives a negative
        // index, and ear has to be a row of levels. At or below 40 dB the level is raised by 40 dB
        // and paired with the low-level tone data; e.g. level 30 with calibration 50 gives
        // 10^((30-50+40)/20) = 10, a gain of 1e-8.
        double amplitude;
        if (level < 40) {
            amplitude = Math.pow(10, (level - soundLevel + 40) / 20);
        } else if (level == 40) {
            amplitude = Math.pow(10, (level - soundLevel + 40) / 20);
        } else {
            amplitude = Math.pow(10, (level - soundLevel) / 20);
        }
        // The cap keeps the gain below 1.
        if (amplitude > 999999999) {
            amplitude = 999999999;
        }
        float gain = (float) amplitude / 1000000000;
        // 产生声音, 声音频率标志传中心, 例如:125->1, 250->2以此类推
        byte[] toneData = level <= 40 ? ToneData.lowLevelTone(index + 1) : ToneData.highLevelTone(index + 1);
        switch (ear) {
            case HearingConstants.RIGHT:
                // 右耳
                player.playStereo(toneData, 0, gain);
                break;
            case HearingConstants.LEFT:
                // 左耳
                player.playStereo(toneData, gain, 0);
                break;
            default:
                // 双耳
                player.playStereo(toneData, gain, gain);
                break;
        }
        // Playback is resumed if the PcmPlayer was paused or not yet started.
        if (!player.isPlaying()) {
            player.resume();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }
}
