package lorritro.hearing.core.tone;

public interface StepListener {
    void onLevelChanged(float currentFrequency, float currentLevel, int ear);

    /**
     * heard carries the flag that recordStep was given.
     */
    void onResultSaved(float currentFrequency, float currentLevel, int ear, boolean heard);

    /**
     * Receives the new ear from the strategy.
     */
    void onEarChanged(int ear);

    /**
     * 播放结束
     */
    void onFinished(boolean status);

    /**
     * 进度
     *
     * @param progress (0~1)
     */
    void onProgress(float progress);

    /**
     * 测听结束
     *
     * @param complete 是否完成全部测试
     */
    void onComplete(boolean complete);
}
