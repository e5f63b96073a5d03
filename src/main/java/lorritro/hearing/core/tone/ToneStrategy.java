/*
 * Holds the shared state of a test run: the rotated frequency list, the current frequency, level
 * and ear, and each ear's results keyed by frequency. Subclasses decide in onHeard and onMissed
 * how the level changes, then call recordStep and advanceFrequency. advanceFrequency hands over to
 * switchEar when an ear is full, and switchEar ends the run once both ears have results.
 * setListener has to come before the first step.
 */
package lorritro.hearing.core.tone;

import android.util.SparseArray;

import lorritro.hearing.core.audiometry.HearingConstants;

import java.util.Arrays;

/**
 * 测听策略
 */
abstract class ToneStrategy {
    /**
     * 404 lies above MAX_LEVEL, so it cannot be mistaken for a played level.
     */
    static final float NO_VALUE = 404;        // 无固定值
    static final float MIN_LEVEL = 15;        // 最小音频dB
    static final float MAX_LEVEL = 90;        // 最大音频dB

    private int[] frequencies;            // 测试频率级别
    private int frequencyIndex = 0;       // 第几频率级别
    /**
     * Each ear's results are compared against this, so an ear is done once it holds this many
     * distinct frequencies.
     */
    int frequencyCount;                   // 测试频率个数
    /**
     * Right-ear results go to rightResponses and left-ear results to leftResponses, keyed by
     * frequency.
     */
    SparseArray<Float> rightResponses = new SparseArray<>();  // 测听结果
    SparseArray<Float> leftResponses = new SparseArray<>();   // 测听结果
    float startLevel;                     // 初始播放音量
    float currentLevel;                   // 上一次播放音量
    int currentFrequency;                 // 当前频率
    int ear;                              // 当前左右耳
    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reads frequencyIndex, so call this before any step advances it.
     */
    void setFrequencies(int[] frequencies) {
        frequencies = reorderFrequencies(frequencies);
        this.frequencies = frequencies;
        currentFrequency = frequencies[frequencyIndex];
        frequencyCount = frequencies.length;
    }

    void setLevel(float level) {
        this.currentLevel = level;
    }

    void setFrequency(int frequency) {
        this.currentFrequency = frequency;
    }

    void setEar(int ear) {
        this.ear = ear;
    }

    /**
     * Also sets currentLevel, the level at which the first tone is played.
     */
    void setStartLevel(float startLevel) {
        this.startLevel = startLevel;
        this.currentLevel = startLevel;
    }

    protected void startRun() {
        recordStep(true);
    }

    /**
     * The listener hears of the result before it is stored, and put replaces an earlier result at
     * the same frequency. Progress counts stored results across both ears: with 4 frequencies, 4
     * right and 2 left give 6 / 2 / 4 = 0.75.
     */
    protected void recordStep(boolean heard) {
        // 纯音听阈
        listener.onResult(currentFrequency, currentLevel, ear, heard);

        if (ear == HearingConstants.RIGHT) {
            rightResponses.put(currentFrequency, currentLevel);
        } else {
            leftResponses.put(currentFrequency, currentLevel);
        }

        int count = rightResponses.size() + leftResponses.size();
        float progress = count / 2f / frequencyCount;
        listener.onProgress(progress);
    }

    /**
     * 将测听频率从1000Hz开始轮转排列
     *
     * @param frequencies 测听频率
     */
    private int[] reorderFrequencies(int[] frequencies) {
        int[] rotated = new int[frequencies.length];
        int index = Arrays.binarySearch(frequencies, HearingConstants.FREQ_1000);
        System.arraycopy(frequencies, index, rotated, 0, frequencies.length - index);
        System.arraycopy(frequencies, 0, rotated, frequencies.length - index, index);
        return rotated;
    }

    void advanceFrequency() {
        // Runs after recordStep, so the count already includes the frequency just finished; while
        // it is below frequencyCount, the next frequency starts again from startLevel.
        if (ear == HearingConstants.RIGHT) {
            if (rightResponses.size() < frequencyCount) {
                currentLevel = startLevel;
                frequencyIndex += 1;
                currentFrequency = frequencies[frequencyIndex];
                return;
            }
        } else if (leftResponses.size() < frequencyCount) {
            currentLevel = startLevel;
            frequencyIndex += 1;
            currentFrequency = frequencies[frequencyIndex];
            return;
        }
        switchEar();
    }

    // 切换耳朵，两耳都测完时结束测试
    void switchEar() {
        // 未测试，默认开始
        if (rightResponses.size() == 0) {
            // Either ear can go first: the ear with no results yet is tested next from the first
            // frequency, and the run is complete only when both ears have results.
            currentLevel = startLevel;
            frequencyIndex = 0;
            currentFrequency = frequencies[frequencyIndex];
            ear = HearingConstants.RIGHT;
            listener.onEarChanged(ear);
        } else if (leftResponses.size() == 0) {
            currentLevel = startLevel;
            frequencyIndex = 0;
            currentFrequency = frequencies[frequencyIndex];
            ear = HearingConstants.LEFT;
            listener.onEarChanged(ear);
        } else {
            listener.onComplete(true);
        }
    }

    abstract void onHeard();

    abstract void onMissed();

    /**
     * 分段更新进度
     */
    void updateProgress() {
        // 先计算基本进度，即找到听力范围后频率完成的进度
        int count = rightResponses.size() + leftResponses.size();
        // 取平均值，从0~1
        float baseProgress = count / 2f / frequencyCount;
        // 当前音量偏离初始音量的比例，最多为1
        float stepCount = Math.abs(currentLevel - startLevel) / 60;
        if (stepCount >= 1) {
            stepCount = 1;
        }
        // The level's distance from the start over 60 dB, capped at 1, adds up to one more
        // frequency's share; e.g. 4 frequencies, 2 results and level 60 from a start of 40 give
        // 0.25 + (20/60)/8, about 0.29.
        baseProgress += stepCount / 2f / frequencyCount;
        listener.onProgress(baseProgress);
    }

    public interface Listener {
        /**
         * 测听结果回调
         *
         * @param currentFrequency {@link HearingConstants#FREQUENCIES}
         * @param currentLevel     音量(dB)
         * @param ear              {@link HearingConstants#RIGHT}、{@link HearingConstants#LEFT}
         * @param heard            是否听到
         */
        void onResult(float currentFrequency, float currentLevel, int ear, boolean heard);

        /**
         * 换耳
         * {@link HearingConstants#RIGHT}、{@link HearingConstants#LEFT}
         */
        void onEarChanged(int ear);

        /**
         * 测试完成
         *
         * @param complete true/false
         */
        void onComplete(boolean complete);

        /**
         * 总体进度
         *
         * @param progress [0, 1]
         */
        void onProgress(float progress);
    }
}
