package lorritro.hearing.core.tone;

import android.util.SparseArray;

import lorritro.hearing.core.audiometry.HearingConstants;

import java.util.Arrays;

/**
 * 测听策略
 */
abstract class ToneStrategy {
    /**
     * Must stay above MAX_LEVEL, because ThresholdSearch treats an unset bound as higher than
     * every level.
     */
    static final float NO_VALUE = 404;        // 无固定值
    static final float MIN_LEVEL = 15;        // 最小音频dB
    static final float MAX_LEVEL = 90;        // 最大音频dB

    private int[] levels;                 // 测试频率级别
    private int levelIndex = 0;           // 第几频率级别
    int levelCount;                       // 测试频率个数
    /**
     * Right-ear results go to upResponses and left-ear results to downResponses, keyed by
     * frequency.
     */
    SparseArray<Float> upResponses = new SparseArray<>();     // 测听结果
    SparseArray<Float> downResponses = new SparseArray<>();     // 测听结果
    float startLevel;                     // 初始播放音量
    float currentLevel;                   // 上一次播放音量
    int currentFrequency;                 // 当前频率
    int ear;                              // 当前左右耳
    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reads levelIndex, so call this before any step advances it.
     */
    void setLevels(int[] fL) {
        fL = reorderLevels(fL);
        levels = fL;
        currentFrequency = fL[levelIndex];
        levelCount = fL.length;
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

    void setStartLevel(float startLevel) {
        this.startLevel = startLevel;
        this.currentLevel = startLevel;
    }

    protected void startRun() {
        recordStep(true);
    }

    /**
     * Progress counts both ears, e.g. 3 records out of 7 frequencies gives 3 / 2 / 7 ≈ 0.21.
     * Recording the same frequency again overwrites its entry and does not raise the count.
     */
    protected void recordStep(boolean zoom) {
        // 纯音听阈
        listener.onResult(currentFrequency, currentLevel, ear, zoom);

        if (ear == HearingConstants.RIGHT) {
            upResponses.put(currentFrequency, currentLevel);
        } else {
            downResponses.put(currentFrequency, currentLevel);
        }

        int count = upResponses.size() + downResponses.size();
        float progress = count / 2f / levelCount;
        listener.onProgress(progress);
    }

    /**
     * 将测听频率从1000Hz开始轮转排列
     *
     * @param l 测听频率
     */
    private int[] reorderLevels(int[] l) {
        // Input must be ascending and contain 1000, or binarySearch returns a negative index.
        // Example: {125,250,500,1000,2000,4000,8000} becomes {1000,2000,4000,8000,125,250,500}.
        int[] levels = new int[l.length];
        int index = Arrays.binarySearch(l, HearingConstants.FREQ_1000);
        System.arraycopy(l, index, levels, 0, l.length - index);
        System.arraycopy(l, 0, levels, l.length - index, index);
        return levels;
    }

    /**
     * Assumes each frequency was recorded exactly once before this call, so the record count
     * equals the next index, e.g. after 3 records the index is 3.
     */
    void advanceLevel() {
        if (ear == HearingConstants.RIGHT) {
            if (upResponses.size() < levelCount) {
                currentLevel = startLevel;
                levelIndex += 1;
                currentFrequency = levels[levelIndex];
                return;
            }
        } else if (downResponses.size() < levelCount) {
            currentLevel = startLevel;
            levelIndex += 1;
            currentFrequency = levels[levelIndex];
            return;
        }
        switchEar();
    }

    // 切换耳朵，两耳都测完时结束测试
    void switchEar() {
        // 未测试，默认开始
        if (upResponses.size() == 0) {
            currentLevel = startLevel;
            levelIndex = 0;
            currentFrequency = levels[levelIndex];
            ear = HearingConstants.RIGHT;
            listener.onFrequency(ear);
        } else if (downResponses.size() == 0) {
            currentLevel = startLevel;
            levelIndex = 0;
            currentFrequency = levels[levelIndex];
            ear = HearingConstants.LEFT;
            listener.onFrequency(ear);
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
        int count = upResponses.size() + downResponses.size();
        // 取平均值，从0~1
        float baseProgress = count / 2f / levelCount;
        // 当前音量偏离初始音量的比例，最多为1
        float stepCount = Math.abs(currentLevel - startLevel) / 60;
        if (stepCount >= 1) {
            stepCount = 1;
        }
        baseProgress += stepCount / 2f / levelCount;
        listener.onProgress(baseProgress);
    }

    public interface Listener {
        /**
         * 测听结果回调
         *
         * @param currentFrequency {@link HearingConstants#FREQUENCIES}
         * @param currentLevel     音量(dB)
         * @param ear              {@link HearingConstants#RIGHT}、{@link HearingConstants#LEFT}
         * @param zoom             是否听到
         */
        void onResult(float currentFrequency, float currentLevel, int ear, boolean zoom);

        /**
         * 换耳
         * {@link HearingConstants#RIGHT}、{@link HearingConstants#LEFT}
         */
        void onFrequency(int ear);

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
