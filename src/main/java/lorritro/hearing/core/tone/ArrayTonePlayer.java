/*
 * Plays calibrated pure tones through a mono 48 kHz PcmPlayer, using the stereo gains of the track
 * to pick the ear. play looks up the frequency's index, turns the hearing level plus that
 * frequency's calibration into a gain, and picks between low-level and high-level tone data. A new
 * tone or volume then fades in through PcmPlayer.playStereo.
 */
package lorritro.hearing.core.tone;

import lorritro.hearing.core.audio.AudioParam;
import lorritro.hearing.core.audio.PcmPlayer;
import lorritro.hearing.core.audio.ToneData;
import lorritro.hearing.core.audiometry.HearingConstants;

import java.util.Arrays;

/**
 * 根据数组播放音频
 */
public class ArrayTonePlayer extends TonePlayer {

    /** 电平 */
    private double[] levels;

    public ArrayTonePlayer(double[] levels) {
        super.player = new PcmPlayer(new AudioParam(1, 48000, 16, 0));
        this.levels = levels;
    }

    @Override
    public void play(int Hz, float dbHL, int channel) {
        float volume;
        // Binary search needs FREQUENCIES sorted; a frequency not listed gives a negative index,
        // and reading levels with it throws.
        int levelIndex = Arrays.binarySearch(HearingConstants.FREQUENCIES, Hz);
        double calibration = levels[levelIndex];

        double gain;
        // Above 40 dB HL, 40 dB are taken off the gain and the highLevel data is used instead.
        // Example: dbHL 60 with calibration 10 gives 10^(30/20) ≈ 31.6, so volume ≈ 0.000316.
        if (dbHL <= 40F) {
            gain = Math.pow(10, (dbHL + calibration) / 20);
        } else {
            gain = Math.pow(10, (dbHL + calibration - 40F) / 20);
        }

        // The cap keeps volume at most 0.99999, below full scale.
        if (gain > 99999) {
            gain = 99999;
        }

        volume = (float) gain / 100000F;

        // 根据频率获取声音数据
        byte[] bytes;
        if (dbHL <= 40F) {
            // The tone data is numbered from 1, so each frequency index is shifted by one.
            bytes = ToneData.lowLevelTone(levelIndex + 1);
        } else {
            bytes = ToneData.highLevelTone(levelIndex + 1);
        }

        // 0：左声道；1：右声道；其他：双声道
        switch (channel) {
            case 0:
                player.playStereo(bytes, volume, 0);
                break;
            case 1:
                player.playStereo(bytes, 0, volume);
                break;
            default:
                player.playStereo(bytes, volume, volume);
                break;
        }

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
