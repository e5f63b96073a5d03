/*
 * Plays calibrated tones for one ear at a time through a mono 48 kHz PcmPlayer. Each frequency has
 * its own tone data, and the level is corrected by three calibration rows chosen by the channel.
 * The resulting gain goes to playData, which fades to it and leaves the track's stereo gains as
 * they are.
 */
package lorritro.hearing.core.tone;

import lorritro.hearing.core.audio.AudioParam;
import lorritro.hearing.core.audio.PcmPlayer;
import lorritro.hearing.core.audio.ToneData;
import lorritro.hearing.core.audiometry.HearingConstants;

import java.util.Arrays;

/**
 * 根据矩阵播放音频
 */
public class MatrixTonePlayer extends TonePlayer{

    /** 矩阵 */
    private double[][] levels;

    public MatrixTonePlayer(double[][] levels) {
        super.player = new PcmPlayer(new AudioParam(1, 48000, 16, 0));
        this.levels = levels;
    }

    @Override
    public void play(int Hz, float dbHL, int channel) {
        // 根据频率获取声音数据
        byte[] bytes = ToneData.ofFrequency(Hz);

        int levelIndex = Arrays.binarySearch(HearingConstants.FREQUENCIES, Hz);
        // The rows are interleaved by channel: channel 0 uses rows 0, 2 and 4, and channel 1 uses
        // rows 1, 3 and 5, so levels needs at least channel + 5 rows.
        double levelV = dbHL - (levels[channel][levelIndex] - levels[channel + 2][levelIndex] + levels[channel + 4][levelIndex]);
        // Example: a levelV of 100 gives 10^5 / 10^7 = 0.01; volume reaches 1 only at levelV 140
        // and above.
        float volume = (float) Math.pow(10, levelV / 20) / 10000000F;
        if (volume >= 1) {
            volume = 0.9999999F;
        }
        player.playData(bytes, volume);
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
